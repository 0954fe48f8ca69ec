/*
 * Binds the image-selection screen layout: it takes a view tree, either freshly inflated or
 * supplied by the caller, looks up five child views by id, and holds them as final fields beside a
 * LinearLayout root. Both inflate overloads end in bind, so every path runs the same lookups. A
 * binding object only exists once every view has been found. Callers read the public fields
 * directly and hand getRoot() to whatever hosts the layout.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class ToolsActivityImgSelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final FrameLayout fmImageList;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout rlTitleBar;

  @NonNull
  public final TextView tvTitle;

  private ToolsActivityImgSelBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirm,
      @NonNull FrameLayout fmImageList, @NonNull ImageView ivBack,
      @NonNull RelativeLayout rlTitleBar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.fmImageList = fmImageList;
    this.ivBack = ivBack;
    this.rlTitleBar = rlTitleBar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolsActivityImgSelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolsActivityImgSelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater with attach false, so it only supplies layout params.
    // addView then attaches the root only when asked. attachToParent may be true only with a
    // non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.tools_activity_img_sel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolsActivityImgSelBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the first one not found.
    int id;
    missingId: {
      // Lookups run in field order. With ivBack and tvTitle both absent, the block is left at
      // ivBack, and the message ends in ":id/ivBack". The tvTitle lookup never runs.
      id = R.id.btnConfirm;
      Button btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.fmImageList;
      FrameLayout fmImageList = rootView.findViewById(id);
      if (fmImageList == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rlTitleBar;
      RelativeLayout rlTitleBar = rootView.findViewById(id);
      if (rlTitleBar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout. Any other root type throws
      // ClassCastException here, even after all lookups succeeded.
      return new ToolsActivityImgSelBinding((LinearLayout) rootView, btnConfirm, fmImageList,
          ivBack, rlTitleBar, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as this exception carrying the resource name, never as a null field
    // on a returned binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
