/*
 * View binding for a popup layout with volume, close, play/pause and seek controls and three text
 * views. inflate builds the layout and passes its root to bind. bind looks up ten views by id in a
 * fixed order and either returns a binding or throws an exception naming the first id it could not
 * find. The background image and the bottom background are looked up and passed to the
 * constructor, but no field keeps them.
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

import cn.com.raldato.mlearning.R;

public final class DmcPopupWindowBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addVolumeButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final Button lessVolumeButton;

  @NonNull
  public final ImageView startButton;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView currentTimeText;

  @NonNull
  public final TextView deviceNameText;

  @NonNull
  public final TextView totalTimeText;

  /**
   * Takes all ten views in lookup order; backgroundImage and bottomBg are accepted but not
   * assigned to any field.
   */
  private DmcPopupWindowBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button addVolumeButton, @NonNull ImageButton closeButton,
      @NonNull Button lessVolumeButton, @NonNull ImageView backgroundImage,
      @NonNull ImageView startButton, @NonNull SeekBar seekBar,
      @NonNull TextView currentTimeText, @NonNull TextView deviceNameText,
      @NonNull TextView totalTimeText, @NonNull View bottomBg) {
    this.rootView = rootView;
    this.addVolumeButton = addVolumeButton;
    this.closeButton = closeButton;
    this.lessVolumeButton = lessVolumeButton;
    this.startButton = startButton;
    this.seekBar = seekBar;
    this.currentTimeText = currentTimeText;
    this.deviceNameText = deviceNameText;
    this.totalTimeText = totalTimeText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DmcPopupWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DmcPopupWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so bind always gets the popup's own
    // root. Passing attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.widget_dmc_popup_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DmcPopupWindowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported by name.
    int id;
    // Labelled block: each failed lookup breaks out past the return and leaves id set to the
    // missing view's id, so the code after the block runs only on failure.
    missingId: {
      // The order of the lookups decides which id is reported when several are missing; for
      // example, if btn_close and seekbar are both absent, the loop stops at btn_close and names
      // only that one.
      id = R.id.btn_add_volume;
      Button addVolumeButton = rootView.findViewById(id);
      if (addVolumeButton == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btn_less_volume;
      Button lessVolumeButton = rootView.findViewById(id);
      if (lessVolumeButton == null) {
        break missingId;
      }

      // Looked up even though no field keeps it, so a layout without this view still fails to
      // bind.
      id = R.id.iv_bg_image;
      ImageView backgroundImage = rootView.findViewById(id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.iv_play_pause;
      ImageView startButton = rootView.findViewById(id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView currentTimeText = rootView.findViewById(id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView deviceNameText = rootView.findViewById(id);
      if (deviceNameText == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView totalTimeText = rootView.findViewById(id);
      if (totalTimeText == null) {
        break missingId;
      }

      // Last required view; once it is found, all ten lookups have succeeded.
      id = R.id.v_bottom_bg;
      View bottomBg = rootView.findViewById(id);
      if (bottomBg == null) {
        break missingId;
      }

      // Every view passed here is non-null. The root cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new DmcPopupWindowBinding((ConstraintLayout) rootView, addVolumeButton, closeButton,
          lessVolumeButton, backgroundImage, startButton, seekBar, currentTimeText, deviceNameText,
          totalTimeText, bottomBg);
    }
    // getResourceName gives the full name, e.g. "cn.com.raldato.mlearning:id/btn_close", for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, with the resource name added after the fixed message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
