/*
 * Gives typed access to ten views of the fragment_auth_touch layout under a RelativeLayout root:
 * three ImageViews, five TextViews and two RelativeLayouts. inflate creates the tree and passes
 * its top view to bind. bind checks every ID before it constructs the object, so callers can use
 * each field without null checks. A layout that lacks any of these views makes bind throw.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class FragmentAuthTouchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView fingerImg;

  @NonNull
  public final TextView fingerMoreTv;

  @NonNull
  public final RelativeLayout fingerRelative;

  @NonNull
  public final ImageView fingerStockeImg;

  @NonNull
  public final TextView fingerTv;

  @NonNull
  public final ImageView loginuserheadImg;

  @NonNull
  public final TextView patPwdTv;

  @NonNull
  public final TextView patUsernameTv;

  @NonNull
  public final RelativeLayout patterkeyRelat;

  @NonNull
  public final TextView textView;

  /**
   * Only bind calls this, after every view below was found, so the fields are set once and are
   * never null.
   */
  private FragmentAuthTouchBinding(@NonNull RelativeLayout rootView, @NonNull ImageView fingerImg,
      @NonNull TextView fingerMoreTv, @NonNull RelativeLayout fingerRelative,
      @NonNull ImageView fingerStockeImg, @NonNull TextView fingerTv,
      @NonNull ImageView loginuserheadImg, @NonNull TextView patPwdTv,
      @NonNull TextView patUsernameTv, @NonNull RelativeLayout patterkeyRelat,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.fingerImg = fingerImg;
    this.fingerMoreTv = fingerMoreTv;
    this.fingerRelative = fingerRelative;
    this.fingerStockeImg = fingerStockeImg;
    this.fingerTv = fingerTv;
    this.loginuserheadImg = loginuserheadImg;
    this.patPwdTv = patPwdTv;
    this.patUsernameTv = patUsernameTv;
    this.patterkeyRelat = patterkeyRelat;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthTouchBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root comes back detached, with no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthTouchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so its result is the inflated top view. Attaching is done by
    // hand below when requested, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_auth_touch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthTouchBinding bind(@NonNull View rootView) {
    int id;
    // Ten lookups run in a fixed order. Before each one, id is updated, so a break leaves it on
    // the view that was not found, and the first gap ends the search.
    missingId: {
      id = R.id.finger_img;
      ImageView fingerImg = rootView.findViewById(id);
      if (fingerImg == null) {
        break missingId;
      }

      id = R.id.finger_more_tv;
      TextView fingerMoreTv = rootView.findViewById(id);
      if (fingerMoreTv == null) {
        break missingId;
      }

      id = R.id.finger_relative;
      RelativeLayout fingerRelative = rootView.findViewById(id);
      if (fingerRelative == null) {
        break missingId;
      }

      id = R.id.finger_stocke_img;
      ImageView fingerStockeImg = rootView.findViewById(id);
      if (fingerStockeImg == null) {
        break missingId;
      }

      id = R.id.finger_tv;
      TextView fingerTv = rootView.findViewById(id);
      if (fingerTv == null) {
        break missingId;
      }

      id = R.id.loginuserhead_img;
      ImageView loginuserheadImg = rootView.findViewById(id);
      if (loginuserheadImg == null) {
        break missingId;
      }

      id = R.id.pat_pwd_tv;
      TextView patPwdTv = rootView.findViewById(id);
      if (patPwdTv == null) {
        break missingId;
      }

      id = R.id.pat_username_tv;
      TextView patUsernameTv = rootView.findViewById(id);
      if (patUsernameTv == null) {
        break missingId;
      }

      id = R.id.patterkey_relat;
      RelativeLayout patterkeyRelat = rootView.findViewById(id);
      if (patterkeyRelat == null) {
        break missingId;
      }

      // The textView ID is also used by the password layout. Each binding searches only its own
      // tree, so the shared name causes no clash.
      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The cast assumes rootView is a RelativeLayout, the type getRoot() returns.
      return new FragmentAuthTouchBinding((RelativeLayout) rootView, fingerImg, fingerMoreTv,
          fingerRelative, fingerStockeImg, fingerTv, loginuserheadImg, patPwdTv, patUsernameTv,
          patterkeyRelat, textView);
    }
    // Only the break path arrives here. The message carries the resource name, not the bare int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
