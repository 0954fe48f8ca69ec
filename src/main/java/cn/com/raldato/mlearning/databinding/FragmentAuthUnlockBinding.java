/*
 * Wraps the fragment_auth_unlock layout, which is exposed as a RelativeLayout root plus one
 * RelativeLayout child, patterkeyRelat. inflate creates the tree and hands it to bind, which
 * throws if that child is missing.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;

public final class FragmentAuthUnlockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout patterkeyRelat;

  private FragmentAuthUnlockBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout patterkeyRelat) {
    this.rootView = rootView;
    this.patterkeyRelat = patterkeyRelat;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that the layout's own root comes back, then attaches it by hand when
    // asked. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_auth_unlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthUnlockBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a break can only mean patterkey_relat is missing, so the message
    // always names that ID.
    missingId: {
      id = R.id.patterkey_relat;
      RelativeLayout patterkeyRelat = rootView.findViewById(id);
      if (patterkeyRelat == null) {
        break missingId;
      }

      return new FragmentAuthUnlockBinding((RelativeLayout) rootView, patterkeyRelat);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
