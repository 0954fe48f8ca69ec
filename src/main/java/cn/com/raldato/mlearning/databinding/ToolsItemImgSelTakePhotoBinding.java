/*
 * Binds the take-photo cell layout: a SquareRelativeLayout root holding a single ImageView.
 * inflate loads tools_item_img_sel_take_photo and routes through bind. bind looks up ivTakePhoto
 * and either returns a binding or throws with that view's resource name.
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

public final class ToolsItemImgSelTakePhotoBinding implements ViewBinding {
  @NonNull
  private final SquareRelativeLayout rootView;

  @NonNull
  public final ImageView ivTakePhoto;

  private ToolsItemImgSelTakePhotoBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull ImageView ivTakePhoto) {
    this.rootView = rootView;
    this.ivTakePhoto = ivTakePhoto;
  }

  @Override
  @NonNull
  public SquareRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolsItemImgSelTakePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolsItemImgSelTakePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for layout params only; the explicit addView attaches it when
    // requested.
    View root = inflater.inflate(R.layout.tools_item_img_sel_take_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolsItemImgSelTakePhotoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names it.
    int id;
    missingId: {
      // findViewById also checks the view it is called on. A root that itself carried this id
      // would satisfy the lookup and be bound as the ImageView.
      id = R.id.ivTakePhoto;
      ImageView ivTakePhoto = rootView.findViewById(id);
      if (ivTakePhoto == null) {
        break missingId;
      }

      // Reached only when the ImageView exists. The root must be a SquareRelativeLayout, otherwise
      // the cast throws.
      return new ToolsItemImgSelTakePhotoBinding((SquareRelativeLayout) rootView, ivTakePhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
