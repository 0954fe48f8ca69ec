/*
 * Binds the widget_dmc_popup_window layout: a ConstraintLayout root with ten required children.
 * These are two Buttons, an ImageButton, two ImageViews, a SeekBar, three TextViews and a plain
 * View. inflate loads the layout and hands it to bind. bind looks up each child by its snake_case
 * id in field order and returns a binding only when all ten are present. Callers wire behaviour
 * through the public fields; the binding itself adds no listeners and holds no state beyond the
 * view references.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class WidgetDmcPopupWindowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAddVolume;

  /**
   * btnClose is an ImageButton, unlike the two volume Buttons. ImageButton is not a subclass of
   * Button, so each element type in the layout must match its declaration here.
   */
  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final Button btnLessVolume;

  @NonNull
  public final ImageView ivBgImage;

  @NonNull
  public final ImageView ivPlayPause;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Declared as a plain View, so any view type with id v_bottom_bg satisfies the lookup.
   */
  @NonNull
  public final View vBottomBg;

  private WidgetDmcPopupWindowBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnAddVolume, @NonNull ImageButton btnClose, @NonNull Button btnLessVolume,
      @NonNull ImageView ivBgImage, @NonNull ImageView ivPlayPause, @NonNull SeekBar seekbar,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvDeviceName,
      @NonNull TextView tvTotalTime, @NonNull View vBottomBg) {
    this.rootView = rootView;
    this.btnAddVolume = btnAddVolume;
    this.btnClose = btnClose;
    this.btnLessVolume = btnLessVolume;
    this.ivBgImage = ivBgImage;
    this.ivPlayPause = ivPlayPause;
    this.seekbar = seekbar;
    this.tvCurrentTime = tvCurrentTime;
    this.tvDeviceName = tvDeviceName;
    this.tvTotalTime = tvTotalTime;
    this.vBottomBg = vBottomBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDmcPopupWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDmcPopupWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root that parent's layout params.
    // addView attaches it only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_dmc_popup_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDmcPopupWindowBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the first one not found.
    int id;
    missingId: {
      // Layout ids are snake_case while fields are camelCase. The error names the resource, for
      // example "cn.com.raldato.mlearning:id/btn_add_volume", not the field.
      id = R.id.btn_add_volume;
      Button btnAddVolume = rootView.findViewById(id);
      if (btnAddVolume == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_less_volume;
      Button btnLessVolume = rootView.findViewById(id);
      if (btnLessVolume == null) {
        break missingId;
      }

      id = R.id.iv_bg_image;
      ImageView ivBgImage = rootView.findViewById(id);
      if (ivBgImage == null) {
        break missingId;
      }

      id = R.id.iv_play_pause;
      ImageView ivPlayPause = rootView.findViewById(id);
      if (ivPlayPause == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = rootView.findViewById(id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = rootView.findViewById(id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = rootView.findViewById(id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = rootView.findViewById(id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = R.id.v_bottom_bg;
      // Last of ten checks. If only this one fails, the nine views already found are discarded and
      // the exception is thrown instead.
      View vBottomBg = rootView.findViewById(id);
      if (vBottomBg == null) {
        break missingId;
      }

      // All ten lookups passed. The root must be a ConstraintLayout for this cast to succeed.
      return new WidgetDmcPopupWindowBinding((ConstraintLayout) rootView, btnAddVolume, btnClose,
          btnLessVolume, ivBgImage, ivPlayPause, seekbar, tvCurrentTime, tvDeviceName, tvTotalTime,
          vBottomBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With tv_current_time absent, id holds R.id.tv_current_time at the break. The message then
    // reads "Missing required view with ID: cn.com.raldato.mlearning:id/tv_current_time".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
