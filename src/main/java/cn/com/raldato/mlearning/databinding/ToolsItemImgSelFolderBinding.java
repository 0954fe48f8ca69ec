/*
 * Binds a folder row layout: a LinearLayout root with two ImageViews, indicator and ivFolder, and
 * two TextViews, tvFolderName and tvImageNum. inflate loads tools_item_img_sel_folder, attaches it
 * if asked, and passes it to bind. bind looks up the four children in a fixed order and builds the
 * binding only when all of them exist. The first absent child ends binding with a
 * NullPointerException carrying its resource name.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class ToolsItemImgSelFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView indicator;

  @NonNull
  public final ImageView ivFolder;

  @NonNull
  public final TextView tvFolderName;

  @NonNull
  public final TextView tvImageNum;

  private ToolsItemImgSelFolderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView indicator, @NonNull ImageView ivFolder,
      @NonNull TextView tvFolderName, @NonNull TextView tvImageNum) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.ivFolder = ivFolder;
    this.tvFolderName = tvFolderName;
    this.tvImageNum = tvImageNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolsItemImgSelFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolsItemImgSelFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching happens through addView below, and only
    // when attachToParent is true with a non-null parent.
    View root = inflater.inflate(R.layout.tools_item_img_sel_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolsItemImgSelFolderBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the first one not found.
    int id;
    missingId: {
      // If indicator and tvImageNum are both missing, the block is left at this first check. The
      // message then ends in ":id/indicator", and the three later lookups never run.
      id = R.id.indicator;
      ImageView indicator = rootView.findViewById(id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.ivFolder;
      ImageView ivFolder = rootView.findViewById(id);
      if (ivFolder == null) {
        break missingId;
      }

      id = R.id.tvFolderName;
      TextView tvFolderName = rootView.findViewById(id);
      if (tvFolderName == null) {
        break missingId;
      }

      id = R.id.tvImageNum;
      TextView tvImageNum = rootView.findViewById(id);
      if (tvImageNum == null) {
        break missingId;
      }

      // All four children were found. The root must be a LinearLayout for this cast to succeed.
      return new ToolsItemImgSelFolderBinding((LinearLayout) rootView, indicator, ivFolder,
          tvFolderName, tvImageNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the int id into its "package:type/entry" name for the message text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
