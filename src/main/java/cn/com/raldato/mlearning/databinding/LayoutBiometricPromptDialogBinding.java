/*
 * Wraps the layout_biometric_prompt_dialog layout: a RelativeLayout root holding a cancelBtn
 * TextView and a stateTv TextView. inflate creates the views and passes the top one to bind. bind
 * looks up the two TextViews and throws, naming the first one that is missing.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class LayoutBiometricPromptDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot(). It holds the same object as the public rootView field.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final TextView cancelBtn;

  /**
   * Not looked up by ID: bind fills it with the root view itself, cast to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView stateTv;

  private LayoutBiometricPromptDialogBinding(@NonNull RelativeLayout root,
      @NonNull TextView cancelBtn, @NonNull RelativeLayout rootView, @NonNull TextView stateTv) {
    this.root = root;
    this.cancelBtn = cancelBtn;
    this.rootView = rootView;
    this.stateTv = stateTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutBiometricPromptDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBiometricPromptDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_biometric_prompt_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBiometricPromptDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancel_btn;
      TextView cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      // The root is reused rather than searched for, so this step needs no null check. A root that
      // is not a RelativeLayout throws ClassCastException here, before stateTv is checked.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      id = R.id.state_tv;
      TextView stateTv = rootView.findViewById(id);
      if (stateTv == null) {
        break missingId;
      }

      return new LayoutBiometricPromptDialogBinding((RelativeLayout) rootView, cancelBtn, rootView_,
          stateTv);
    }
    // id holds cancel_btn or state_tv, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
