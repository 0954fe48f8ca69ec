/*
 * Binds a device list row whose whole layout is a single TextView. bind does no id lookup: the
 * root view itself becomes the deviceName field, so both fields refer to the same object.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class ViewItemDeviceListBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView, so text set here is what getRoot() displays.
   */
  @NonNull
  public final TextView deviceName;

  private ViewItemDeviceListBinding(@NonNull TextView rootView, @NonNull TextView deviceName) {
    this.rootView = rootView;
    this.deviceName = deviceName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_item_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemDeviceListBinding bind(@NonNull View rootView) {
    // No findViewById call runs here to dereference the root. Without this check, a null root
    // would pass both casts and be stored, since casting null does not throw.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the row's text view. A layout whose root is not a TextView throws
    // ClassCastException here.
    TextView deviceName = (TextView) rootView;

    return new ViewItemDeviceListBinding((TextView) rootView, deviceName);
  }
}
