/*
 * View binding for a list row layout whose root is itself a TextView. inflate builds the layout,
 * adds it to the parent when asked, and passes the root to bind, which wraps it. getRoot and
 * deviceName return that same view.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.raldato.mlearning.R;

public final class DeviceListItemBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView deviceName;

  private DeviceListItemBinding(@NonNull TextView rootView, @NonNull TextView deviceName) {
    this.rootView = rootView;
    this.deviceName = deviceName;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so the root passed to bind is the
    // row, not the parent. Passing attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.view_item_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListItemBinding bind(@NonNull View rootView) {
    // Checked by hand, because @NonNull is not enforced at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the given view is not a TextView.
    TextView deviceName = (TextView) rootView;

    return new DeviceListItemBinding((TextView) rootView, deviceName);
  }
}
