/*
 * Binds the agentweb error page layout, whose LinearLayout root is the only view this binding
 * exposes.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class AgentwebErrorPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private AgentwebErrorPageBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AgentwebErrorPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AgentwebErrorPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout parameters; the view is attached by addView below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.agentweb_error_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgentwebErrorPageBinding bind(@NonNull View rootView) {
    // No child lookups run, so the null check and the LinearLayout cast are the only checks made
    // on rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AgentwebErrorPageBinding((LinearLayout) rootView);
  }
}
