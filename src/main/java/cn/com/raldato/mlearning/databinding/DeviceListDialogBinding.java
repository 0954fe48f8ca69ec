/*
 * Binds the device list dialog: a LinearLayout root holding a close button, the deviceListSearch
 * and textView2 texts, a plain lineView and the rvDeviceList RecyclerView. inflate creates the
 * tree and hands its root to bind, which resolves the five children by id or throws, naming the
 * first one missing.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class DeviceListDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeBtn;

  @NonNull
  public final TextView deviceListSearch;

  @NonNull
  public final View lineView;

  @NonNull
  public final RecyclerView rvDeviceList;

  @NonNull
  public final TextView textView2;

  private DeviceListDialogBinding(@NonNull LinearLayout rootView, @NonNull Button closeBtn,
      @NonNull TextView deviceListSearch, @NonNull View lineView,
      @NonNull RecyclerView rvDeviceList, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.deviceListSearch = deviceListSearch;
    this.lineView = lineView;
    this.rvDeviceList = rvDeviceList;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that attachment is a separate step; when attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.device_list_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run close_btn, device_list_search, line_view, rv_device_list, textView2; if both
    // line_view and textView2 are absent, the message names line_view, since the block exits at
    // the first failure.
    missingId: {
      id = R.id.close_btn;
      Button closeBtn = rootView.findViewById(id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.device_list_search;
      TextView deviceListSearch = rootView.findViewById(id);
      if (deviceListSearch == null) {
        break missingId;
      }

      id = R.id.line_view;
      View lineView = rootView.findViewById(id);
      if (lineView == null) {
        break missingId;
      }

      id = R.id.rv_device_list;
      RecyclerView rvDeviceList = rootView.findViewById(id);
      if (rvDeviceList == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      // The LinearLayout cast comes last, so a wrong root type surfaces only when every child id
      // was found.
      return new DeviceListDialogBinding((LinearLayout) rootView, closeBtn, deviceListSearch,
          lineView, rvDeviceList, textView2);
    }
    // Reaching this line means a break ran; the exception carries the resource name, not the
    // numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
