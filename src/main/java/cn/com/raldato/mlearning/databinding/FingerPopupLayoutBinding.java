/*
 * Gives typed access to the six views of the finger_popup_layout resource: three RelativeLayout
 * rows, each with a TextView inside, under a RelativeLayout root. inflate builds the views and
 * hands the top one to bind, and bind can also wrap a copy of the layout that was already
 * inflated. An object is only built once every lookup has succeeded, so each field is non-null.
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

public final class FingerPopupLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout fingerRelativeLogin;

  @NonNull
  public final TextView fingerRelativeLoginTv;

  @NonNull
  public final RelativeLayout fingerRelativeMore;

  @NonNull
  public final TextView fingerRelativeMoreTv;

  @NonNull
  public final RelativeLayout passwordRelativeLogin;

  @NonNull
  public final TextView passwordRelativeLoginTv;

  private FingerPopupLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout fingerRelativeLogin, @NonNull TextView fingerRelativeLoginTv,
      @NonNull RelativeLayout fingerRelativeMore, @NonNull TextView fingerRelativeMoreTv,
      @NonNull RelativeLayout passwordRelativeLogin, @NonNull TextView passwordRelativeLoginTv) {
    this.rootView = rootView;
    this.fingerRelativeLogin = fingerRelativeLogin;
    this.fingerRelativeLoginTv = fingerRelativeLoginTv;
    this.fingerRelativeMore = fingerRelativeMore;
    this.fingerRelativeMoreTv = fingerRelativeMoreTv;
    this.passwordRelativeLogin = passwordRelativeLogin;
    this.passwordRelativeLoginTv = passwordRelativeLoginTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerPopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and stays detached until the
    // caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerPopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that inflate returns the layout's own top view, which bind needs;
    // with true it would return the parent instead. The parent still supplies layout params.
    // attachToParent true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.finger_popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerPopupLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each findViewById, so a null result breaks out with id naming the missing
    // view. Lookups run in a fixed order, so only the first missing one is reported.
    missingId: {
      id = R.id.finger_relative_login;
      RelativeLayout fingerRelativeLogin = rootView.findViewById(id);
      if (fingerRelativeLogin == null) {
        break missingId;
      }

      id = R.id.finger_relative_login_tv;
      TextView fingerRelativeLoginTv = rootView.findViewById(id);
      if (fingerRelativeLoginTv == null) {
        break missingId;
      }

      id = R.id.finger_relative_more;
      RelativeLayout fingerRelativeMore = rootView.findViewById(id);
      if (fingerRelativeMore == null) {
        break missingId;
      }

      id = R.id.finger_relative_more_tv;
      TextView fingerRelativeMoreTv = rootView.findViewById(id);
      if (fingerRelativeMoreTv == null) {
        break missingId;
      }

      id = R.id.password_relative_login;
      RelativeLayout passwordRelativeLogin = rootView.findViewById(id);
      if (passwordRelativeLogin == null) {
        break missingId;
      }

      id = R.id.password_relative_login_tv;
      TextView passwordRelativeLoginTv = rootView.findViewById(id);
      if (passwordRelativeLoginTv == null) {
        break missingId;
      }

      // rootView must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new FingerPopupLayoutBinding((RelativeLayout) rootView, fingerRelativeLogin,
          fingerRelativeLoginTv, fingerRelativeMore, fingerRelativeMoreTv, passwordRelativeLogin,
          passwordRelativeLoginTv);
    }
    // Reached only by a break. getResourceName gives the ID's full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
