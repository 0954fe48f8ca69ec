/*
 * Binds one grid cell layout: a SquareRelativeLayout root holding two ImageViews, ivImage and
 * ivPhotoCheaked. inflate loads tools_item_img_sel and defers to bind. bind resolves both views by
 * id, so a returned binding always has both fields set. If one is missing, bind throws with that
 * view's resource name. The three-argument inflate lets a caller supply a parent for layout params
 * while leaving the cell detached.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.utils.camera.widget.SquareRelativeLayout;

public final class ToolsItemImgSelBinding implements ViewBinding {
  @NonNull
  private final SquareRelativeLayout rootView;

  @NonNull
  public final ImageView ivImage;

  /**
   * Both fields are ImageViews, so only their ids tell them apart in the layout; swapping the two
   * ids would bind each field to the other view without any error.
   */
  @NonNull
  public final ImageView ivPhotoCheaked;

  private ToolsItemImgSelBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull ImageView ivImage, @NonNull ImageView ivPhotoCheaked) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.ivPhotoCheaked = ivPhotoCheaked;
  }

  @Override
  @NonNull
  public SquareRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolsItemImgSelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolsItemImgSelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the parent only supplies layout params and the root stays
    // detached.
    View root = inflater.inflate(R.layout.tools_item_img_sel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolsItemImgSelBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the first one not found.
    int id;
    missingId: {
      id = R.id.ivImage;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.ivPhotoCheaked;
      ImageView ivPhotoCheaked = rootView.findViewById(id);
      if (ivPhotoCheaked == null) {
        break missingId;
      }

      // The root must be a SquareRelativeLayout. A layout whose root is a plain RelativeLayout
      // would throw ClassCastException here.
      return new ToolsItemImgSelBinding((SquareRelativeLayout) rootView, ivImage, ivPhotoCheaked);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
