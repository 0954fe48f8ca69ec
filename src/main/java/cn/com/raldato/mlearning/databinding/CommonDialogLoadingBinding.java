/*
 * Binds the loading dialog layout: its LinearLayout root, a SpinKitView spinner and a tips
 * TextView. bind uses the root itself as progressLoadings, so only the spinner and the text are
 * looked up by id.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

import com.github.ybq.android.spinkit.SpinKitView;

public final class CommonDialogLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout progressLoadings;

  @NonNull
  public final SpinKitView spinKit;

  @NonNull
  public final TextView tvLoadingTips;

  private CommonDialogLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout progressLoadings, @NonNull SpinKitView spinKit,
      @NonNull TextView tvLoadingTips) {
    this.rootView = rootView;
    this.progressLoadings = progressLoadings;
    this.spinKit = spinKit;
    this.tvLoadingTips = tvLoadingTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_dialog_loading, parent, false);
    // Attaching needs a non-null parent; the inflate call above uses parent only for layout
    // parameters.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogLoadingBinding bind(@NonNull View rootView) {
    // progressLoadings and rootView end up as the same object; this cast runs first, so a root
    // that is not a LinearLayout throws a ClassCastException before any id lookup.
    LinearLayout progressLoadings = (LinearLayout) rootView;

    int id;
    // id is assigned before each findViewById, so breaking out leaves the id of the first missing
    // view, checked as spin_kit before tv_loading_tips.
    missingId: {
      id = R.id.spin_kit;
      SpinKitView spinKit = rootView.findViewById(id);
      if (spinKit == null) {
        break missingId;
      }

      id = R.id.tv_loading_tips;
      TextView tvLoadingTips = rootView.findViewById(id);
      if (tvLoadingTips == null) {
        break missingId;
      }

      return new CommonDialogLoadingBinding((LinearLayout) rootView, progressLoadings, spinKit,
          tvLoadingTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
