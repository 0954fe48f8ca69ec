/*
 * Binds the image-selection fragment layout: a FrameLayout root holding a button, a bottom
 * RelativeLayout, a RecyclerView and a CustomViewPager. Both inflate overloads inflate
 * tools_fragment_img_sel and hand the tree to bind. bind resolves each child by id and only then
 * builds the binding, so every public field on a returned object is non-null. A missing child
 * stops binding with an exception that names its resource.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.utils.camera.widget.CustomViewPager;

public final class ToolsFragmentImgSelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnAlbumSelected;

  @NonNull
  public final RelativeLayout rlBottom;

  @NonNull
  public final RecyclerView rvImageList;

  /**
   * Typed as CustomViewPager, so the view with id viewPager must be that class or a subclass. Any
   * other type throws ClassCastException when the findViewById result is assigned.
   */
  @NonNull
  public final CustomViewPager viewPager;

  private ToolsFragmentImgSelBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnAlbumSelected, @NonNull RelativeLayout rlBottom,
      @NonNull RecyclerView rvImageList, @NonNull CustomViewPager viewPager) {
    this.rootView = rootView;
    this.btnAlbumSelected = btnAlbumSelected;
    this.rlBottom = rlBottom;
    this.rvImageList = rvImageList;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolsFragmentImgSelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolsFragmentImgSelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root that parent's layout params.
    // addView then attaches it only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.tools_fragment_img_sel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolsFragmentImgSelBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the first one not found.
    int id;
    missingId: {
      // The checks run in declaration order. If rlBottom and viewPager are both absent, id still
      // holds R.id.rlBottom when the block is left, so only that name is reported.
      id = R.id.btnAlbumSelected;
      Button btnAlbumSelected = rootView.findViewById(id);
      if (btnAlbumSelected == null) {
        break missingId;
      }

      id = R.id.rlBottom;
      RelativeLayout rlBottom = rootView.findViewById(id);
      if (rlBottom == null) {
        break missingId;
      }

      id = R.id.rvImageList;
      RecyclerView rvImageList = rootView.findViewById(id);
      if (rvImageList == null) {
        break missingId;
      }

      id = R.id.viewPager;
      CustomViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. The root must be a FrameLayout or this cast
      // throws.
      return new ToolsFragmentImgSelBinding((FrameLayout) rootView, btnAlbumSelected, rlBottom,
          rvImageList, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
