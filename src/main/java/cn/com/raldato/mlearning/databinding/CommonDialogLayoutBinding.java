/*
 * Binds the common dialog layout: a LinearLayout root with title and message texts, an image
 * container and its icon, a plain View at columnLine, and the positive and negtive buttons.
 * inflate builds the view tree and passes its root to bind, which looks up all seven children by
 * id and throws, naming the first one that is missing.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class CommonDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View columnLine;

  @NonNull
  public final RelativeLayout image;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button negtive;

  @NonNull
  public final Button positive;

  @NonNull
  public final TextView title;

  private CommonDialogLayoutBinding(@NonNull LinearLayout rootView, @NonNull View columnLine,
      @NonNull RelativeLayout image, @NonNull ImageView imageIcon, @NonNull TextView message,
      @NonNull Button negtive, @NonNull Button positive, @NonNull TextView title) {
    this.rootView = rootView;
    this.columnLine = columnLine;
    this.image = image;
    this.imageIcon = imageIcon;
    this.message = message;
    this.negtive = negtive;
    this.positive = positive;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false leaves attachment to the next step; with attachToParent
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.common_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the labeled block lets any failed lookup jump to the shared
    // error path with id still set, so a missing image_icon is reported as image_icon even though
    // column_line and image were found.
    missingId: {
      id = R.id.column_line;
      View columnLine = rootView.findViewById(id);
      if (columnLine == null) {
        break missingId;
      }

      id = R.id.image;
      RelativeLayout image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_icon;
      ImageView imageIcon = rootView.findViewById(id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.negtive;
      Button negtive = rootView.findViewById(id);
      if (negtive == null) {
        break missingId;
      }

      id = R.id.positive;
      Button positive = rootView.findViewById(id);
      if (positive == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all seven lookups succeed.
      return new CommonDialogLayoutBinding((LinearLayout) rootView, columnLine, image, imageIcon,
          message, negtive, positive, title);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
