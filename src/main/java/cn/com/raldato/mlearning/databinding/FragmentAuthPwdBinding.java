/*
 * Gives typed access to the eighteen views of the fragment_auth_pwd layout under a RelativeLayout
 * root: two TextInputEditText fields, two Buttons, two ImageButtons, three ImageViews, three
 * TextViews, four RelativeLayouts, a RoundedCornerView and a plain View. inflate creates the view
 * tree and delegates to bind. bind resolves every ID in turn and builds the object only when all
 * are present, and otherwise throws. No partial binding is ever returned, so every field is
 * non-null.
 */
package cn.com.raldato.mlearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.view.RoundedCornerView;

import com.google.android.material.textfield.TextInputEditText;

public final class FragmentAuthPwdBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and exposed through getRoot(). It is the very object
   * passed to bind, not the result of a lookup.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final ImageButton buttonRememberPsw;

  @NonNull
  public final ImageButton buttonShowPassword;

  /**
   * findViewById's result takes the type of the variable it is assigned to, so the view at
   * center_container must really be a RoundedCornerView or the implicit cast throws.
   */
  @NonNull
  public final RoundedCornerView centerContainer;

  /**
   * Declared as a plain View, so a view of any type with this ID is accepted.
   */
  @NonNull
  public final View centerContainerBottom;

  /**
   * Typed as TextView, so any TextView subclass placed at this ID also satisfies the lookup.
   */
  @NonNull
  public final TextView checkBoxPassword;

  @NonNull
  public final TextInputEditText etAccount;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final ImageView imgAccount;

  @NonNull
  public final ImageView imgPw;

  @NonNull
  public final RelativeLayout loginBottom;

  @NonNull
  public final TextView loginWelcome;

  @NonNull
  public final ImageView loginlogoImg;

  @NonNull
  public final RelativeLayout nameEditRelative;

  @NonNull
  public final RelativeLayout orgEditRelative;

  @NonNull
  public final RelativeLayout pwdEditRelative;

  @NonNull
  public final Button rememberText;

  @NonNull
  public final TextView textView;

  private FragmentAuthPwdBinding(@NonNull RelativeLayout rootView, @NonNull Button btnLogin,
      @NonNull ImageButton buttonRememberPsw, @NonNull ImageButton buttonShowPassword,
      @NonNull RoundedCornerView centerContainer, @NonNull View centerContainerBottom,
      @NonNull TextView checkBoxPassword, @NonNull TextInputEditText etAccount,
      @NonNull TextInputEditText etPassword, @NonNull ImageView imgAccount, @NonNull ImageView imgPw,
      @NonNull RelativeLayout loginBottom, @NonNull TextView loginWelcome,
      @NonNull ImageView loginlogoImg, @NonNull RelativeLayout nameEditRelative,
      @NonNull RelativeLayout orgEditRelative, @NonNull RelativeLayout pwdEditRelative,
      @NonNull Button rememberText, @NonNull TextView textView) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.buttonRememberPsw = buttonRememberPsw;
    this.buttonShowPassword = buttonShowPassword;
    this.centerContainer = centerContainer;
    this.centerContainerBottom = centerContainerBottom;
    this.checkBoxPassword = checkBoxPassword;
    this.etAccount = etAccount;
    this.etPassword = etPassword;
    this.imgAccount = imgAccount;
    this.imgPw = imgPw;
    this.loginBottom = loginBottom;
    this.loginWelcome = loginWelcome;
    this.loginlogoImg = loginlogoImg;
    this.nameEditRelative = nameEditRelative;
    this.orgEditRelative = orgEditRelative;
    this.pwdEditRelative = pwdEditRelative;
    this.rememberText = rememberText;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate's return value as the layout's top view rather than the parent, while
    // the parent, if any, still provides layout params. A true attachToParent with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.fragment_auth_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthPwdBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup in this labeled block jumps past the return to the error path, leaving id on
    // the failing ID. The first missing ID in this order is the one reported: if both et_account
    // and textView are absent, the message names et_account.
    missingId: {
      id = R.id.btn_login;
      Button btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.button_remember_psw;
      ImageButton buttonRememberPsw = rootView.findViewById(id);
      if (buttonRememberPsw == null) {
        break missingId;
      }

      id = R.id.button_show_password;
      ImageButton buttonShowPassword = rootView.findViewById(id);
      if (buttonShowPassword == null) {
        break missingId;
      }

      id = R.id.center_container;
      RoundedCornerView centerContainer = rootView.findViewById(id);
      if (centerContainer == null) {
        break missingId;
      }

      id = R.id.center_container_bottom;
      View centerContainerBottom = rootView.findViewById(id);
      if (centerContainerBottom == null) {
        break missingId;
      }

      id = R.id.checkBox_password;
      TextView checkBoxPassword = rootView.findViewById(id);
      if (checkBoxPassword == null) {
        break missingId;
      }

      id = R.id.et_account;
      TextInputEditText etAccount = rootView.findViewById(id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.img_account;
      ImageView imgAccount = rootView.findViewById(id);
      if (imgAccount == null) {
        break missingId;
      }

      id = R.id.img_pw;
      ImageView imgPw = rootView.findViewById(id);
      if (imgPw == null) {
        break missingId;
      }

      id = R.id.login_bottom;
      RelativeLayout loginBottom = rootView.findViewById(id);
      if (loginBottom == null) {
        break missingId;
      }

      id = R.id.login_welcome;
      TextView loginWelcome = rootView.findViewById(id);
      if (loginWelcome == null) {
        break missingId;
      }

      id = R.id.loginlogo_img;
      ImageView loginlogoImg = rootView.findViewById(id);
      if (loginlogoImg == null) {
        break missingId;
      }

      id = R.id.name_edit_relative;
      RelativeLayout nameEditRelative = rootView.findViewById(id);
      if (nameEditRelative == null) {
        break missingId;
      }

      id = R.id.org_edit_relative;
      RelativeLayout orgEditRelative = rootView.findViewById(id);
      if (orgEditRelative == null) {
        break missingId;
      }

      id = R.id.pwd_edit_relative;
      RelativeLayout pwdEditRelative = rootView.findViewById(id);
      if (pwdEditRelative == null) {
        break missingId;
      }

      id = R.id.remember_text;
      Button rememberText = rootView.findViewById(id);
      if (rememberText == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups have passed. The cast requires a RelativeLayout
      // root.
      return new FragmentAuthPwdBinding((RelativeLayout) rootView, btnLogin, buttonRememberPsw,
          buttonShowPassword, centerContainer, centerContainerBottom, checkBoxPassword, etAccount,
          etPassword, imgAccount, imgPw, loginBottom, loginWelcome, loginlogoImg, nameEditRelative,
          orgEditRelative, pwdEditRelative, rememberText, textView);
    }
    // getResourceName maps the int ID back to its resource name, so the message says which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
