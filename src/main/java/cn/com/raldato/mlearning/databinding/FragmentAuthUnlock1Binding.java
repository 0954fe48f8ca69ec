/*
 * Gives typed access to the eleven views of the fragment_auth_unlock1 layout, whose root is a
 * ConstraintLayout rather than a RelativeLayout: an ImageView, a NinePointLockView, eight
 * TextViews and one plain View. inflate creates the tree and passes it to bind. bind resolves each
 * ID in order and returns a binding only when every one is present; otherwise it throws with the
 * name of the first missing ID.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.view.NinePointLockView;

public final class FragmentAuthUnlock1Binding implements ViewBinding {
  /**
   * This root is a ConstraintLayout, so getRoot() returns that type and bind's cast expects it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView loginuserheadImg;

  /**
   * NinePointLockView is an app view class. The lookup result is cast to it on assignment, so the
   * view at nplv_lock_view must be of that class.
   */
  @NonNull
  public final NinePointLockView nplvLockView;

  @NonNull
  public final TextView patForget;

  @NonNull
  public final TextView patTipsMsg;

  @NonNull
  public final TextView patTurnBack;

  @NonNull
  public final TextView patTurnReset;

  @NonNull
  public final TextView patTurnTv;

  @NonNull
  public final TextView patUsercodeTv;

  @NonNull
  public final TextView patUsernameTv;

  @NonNull
  public final TextView textView;

  /**
   * Plain View type: a widget of any kind at view2 is accepted.
   */
  @NonNull
  public final View view2;

  /**
   * Reachable only from bind, which passes views it has already found to be non-null.
   */
  private FragmentAuthUnlock1Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView loginuserheadImg, @NonNull NinePointLockView nplvLockView,
      @NonNull TextView patForget, @NonNull TextView patTipsMsg, @NonNull TextView patTurnBack,
      @NonNull TextView patTurnReset, @NonNull TextView patTurnTv, @NonNull TextView patUsercodeTv,
      @NonNull TextView patUsernameTv, @NonNull TextView textView, @NonNull View view2) {
    this.rootView = rootView;
    this.loginuserheadImg = loginuserheadImg;
    this.nplvLockView = nplvLockView;
    this.patForget = patForget;
    this.patTipsMsg = patTipsMsg;
    this.patTurnBack = patTurnBack;
    this.patTurnReset = patTurnReset;
    this.patTurnTv = patTurnTv;
    this.patUsercodeTv = patUsercodeTv;
    this.patUsernameTv = patUsernameTv;
    this.textView = textView;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthUnlock1Binding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthUnlock1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for its layout params. Attachment stays false so the returned view
    // is the layout root; addView then attaches it if asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_auth_unlock1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthUnlock1Binding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any null lookup skip straight to the error path. id is reassigned
    // before each lookup, so a missing pat_tips_msg, for example, leaves id at R.id.pat_tips_msg.
    missingId: {
      id = R.id.loginuserhead_img;
      ImageView loginuserheadImg = rootView.findViewById(id);
      if (loginuserheadImg == null) {
        break missingId;
      }

      id = R.id.nplv_lock_view;
      NinePointLockView nplvLockView = rootView.findViewById(id);
      if (nplvLockView == null) {
        break missingId;
      }

      id = R.id.pat_forget;
      TextView patForget = rootView.findViewById(id);
      if (patForget == null) {
        break missingId;
      }

      id = R.id.pat_tips_msg;
      TextView patTipsMsg = rootView.findViewById(id);
      if (patTipsMsg == null) {
        break missingId;
      }

      id = R.id.pat_turn_back;
      TextView patTurnBack = rootView.findViewById(id);
      if (patTurnBack == null) {
        break missingId;
      }

      id = R.id.pat_turn_reset;
      TextView patTurnReset = rootView.findViewById(id);
      if (patTurnReset == null) {
        break missingId;
      }

      id = R.id.pat_turn_tv;
      TextView patTurnTv = rootView.findViewById(id);
      if (patTurnTv == null) {
        break missingId;
      }

      id = R.id.pat_usercode_tv;
      TextView patUsercodeTv = rootView.findViewById(id);
      if (patUsercodeTv == null) {
        break missingId;
      }

      id = R.id.pat_username_tv;
      TextView patUsernameTv = rootView.findViewById(id);
      if (patUsernameTv == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = rootView.findViewById(id);
      if (view2 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new FragmentAuthUnlock1Binding((ConstraintLayout) rootView, loginuserheadImg,
          nplvLockView, patForget, patTipsMsg, patTurnBack, patTurnReset, patTurnTv, patUsercodeTv,
          patUsernameTv, textView, view2);
    }
    // Converts the ID back to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
