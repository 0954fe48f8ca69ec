/*
 * Binds a pager page layout: a RelativeLayout root with two ImageViews, ivImage and
 * ivPhotoCheaked. These are the same ids as the grid cell binding, but this root is a plain
 * RelativeLayout. inflate loads tools_item_pager_img_sel and passes it to bind. bind finds both
 * views in order and throws naming the first one missing.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class ToolsItemPagerImgSelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivPhotoCheaked;

  private ToolsItemPagerImgSelBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivImage, @NonNull ImageView ivPhotoCheaked) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.ivPhotoCheaked = ivPhotoCheaked;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolsItemPagerImgSelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolsItemPagerImgSelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The root is added to it below only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.tools_item_pager_img_sel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolsItemPagerImgSelBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the first one not found.
    int id;
    missingId: {
      id = R.id.ivImage;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      // Reached only once ivImage was found. If this view is missing, the message ends in
      // ":id/ivPhotoCheaked".
      id = R.id.ivPhotoCheaked;
      ImageView ivPhotoCheaked = rootView.findViewById(id);
      if (ivPhotoCheaked == null) {
        break missingId;
      }

      // Unlike the grid cell binding, the root here must be a plain RelativeLayout for the cast to
      // succeed.
      return new ToolsItemPagerImgSelBinding((RelativeLayout) rootView, ivImage, ivPhotoCheaked);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
