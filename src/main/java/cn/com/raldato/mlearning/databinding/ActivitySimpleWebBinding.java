/*
 * Binds the simple web layout: a ConstraintLayout root holding the webBack button and the
 * webContainer LinearLayout. Callers either inflate the layout or wrap an existing view with bind,
 * then reach the children through the public fields.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class ActivitySimpleWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button webBack;

  @NonNull
  public final LinearLayout webContainer;

  private ActivitySimpleWebBinding(@NonNull ConstraintLayout rootView, @NonNull Button webBack,
      @NonNull LinearLayout webContainer) {
    this.rootView = rootView;
    this.webBack = webBack;
    this.webContainer = webContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySimpleWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySimpleWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view by hand, so parent still supplies layout
    // parameters; attachToParent true needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_simple_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySimpleWebBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a failed lookup leaves the missing view's id for the error
    // message.
    missingId: {
      id = R.id.web_back;
      Button webBack = rootView.findViewById(id);
      if (webBack == null) {
        break missingId;
      }

      id = R.id.web_container;
      LinearLayout webContainer = rootView.findViewById(id);
      if (webContainer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type fails this cast with a
      // ClassCastException.
      return new ActivitySimpleWebBinding((ConstraintLayout) rootView, webBack, webContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
