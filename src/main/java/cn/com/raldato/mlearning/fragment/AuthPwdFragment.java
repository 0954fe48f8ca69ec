/*
 * Username and password login screen. When the view is built, it fills in a remembered username
 * and password from preferences, and turns the remember toggle on if a stored password decrypts to
 * a non-empty value. Both the preference key and the stored value are SM4-ECB encrypted with the
 * app key. Login checks the trimmed fields and calls AuthActivity.login on a new thread. On
 * success it saves the credentials, or empty strings when remember is off. It then opens
 * AuthUnlockFragment if the user has no unlock password, and WebActivity otherwise. onPause blanks
 * both fields.
 */
package cn.com.raldato.mlearning.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.raldato.mlearning.BuildConfig;
import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.activity.AuthActivity;
import cn.com.raldato.mlearning.activity.WebActivity;
import cn.com.raldato.mlearning.common.ConstantUtils;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.data.model.UserModel;
import cn.com.raldato.mlearning.util.prefs.SpPrefs;
import cn.com.raldato.mlearning.util.DialogHelper;
import cn.com.raldato.mlearning.utils.SM4Utils;
import cn.com.raldato.mlearning.view.RoundedCornerView;

import com.google.android.material.textfield.TextInputEditText;

public class AuthPwdFragment extends BaseFragment {

    private TextInputEditText mLoginName, mPassWord;
    private TextView mForgetPassWord;
    private UserModel uModel;
    private SystemInfo mModel;
    private ImageButton rememberPasswordBtn;
    private ImageButton showPassword;
    /**
     * This flag decides whether a successful login saves the real credentials; it starts false and
     * the restore step or the toggle can turn it on.
     */
    private Boolean rememberPassword = false;
    private Boolean isPasswordVisible = false;

    private Boolean isSPDBProject;

    private Button mLoginBtn;

    public static AuthPwdFragment newInstance() {
        AuthPwdFragment fragment = new AuthPwdFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSPDBProject = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_pwd, container, false);
        // The order matters: the listeners attach to views found in initFragmentView, and login
        // later uses the uModel and mModel set by initFragmentDatas.
        initFragmentView(view);
        initFragmentEvents(view);
        initFragmentDatas();
        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fields are filled again only when onCreateView rebuilds the view, for example on
        // returning through the back stack.
        mLoginName.setText("");
        mPassWord.setText("");
    }

    private void initFragmentView(View view) {
        RoundedCornerView relativeLayout = view.findViewById(R.id.center_container);
        relativeLayout.setCornerRadius(55);
        mLoginName = (TextInputEditText) view.findViewById(R.id.et_account);
        mPassWord = (TextInputEditText) view.findViewById(R.id.et_password);
        mForgetPassWord = (TextView) view.findViewById(R.id.checkBox_password);
        mLoginBtn = (Button) view.findViewById(R.id.btn_login);
        if (BuildConfig.DEBUG) {
            mLoginName.setText("");
            mPassWord.setText("");
        }

        rememberPasswordBtn = view.findViewById(R.id.button_remember_psw);
        showPassword = view.findViewById(R.id.button_show_password);

        // ECB encryption gives the same output for the same input, so encrypting the fixed key
        // name always gives the same preference key that login writes under.
        String passKeyEnc = SM4Utils.encryptEcb(ConstantUtils.getSM4Key(), "PYPX_LOGIN_PSW");
        String localEncryptPSW = SpPrefs.getString(MLearning.getAppContext(), passKeyEnc, "");
        String currentPSW = SM4Utils.decryptEcb(ConstantUtils.getSM4Key(), localEncryptPSW, "UTF-8");

        String namekeyEnc = SM4Utils.encryptEcb(ConstantUtils.getSM4Key(), "PYPX_LOGIN_USERNAME");
        String encryptUserName = SpPrefs.getString(MLearning.getAppContext(), namekeyEnc, "");
        String currentUserName = SM4Utils.decryptEcb(ConstantUtils.getSM4Key(), encryptUserName, "UTF-8");

        // The username is restored only together with a non-empty password. A login with remember
        // off stores empty values, so the next visit shows blank fields with the toggle off.
        if (currentPSW != null && currentPSW.length() > 0) {
            rememberPassword = true;

            // The icon must match rememberPassword, because the click handler flips the flag and
            // then redraws from it.
            rememberPasswordBtn.setBackgroundResource(R.drawable.login_remember);

            mPassWord.setText(currentPSW);
            mLoginName.setText(currentUserName);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initFragmentEvents(View view) {
        mForgetPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password link only shows an information dialog. Its icon is passed as
                // an android.resource URI built from the package name and the resource id.
                DialogHelper.showDialog(getContext(),getString(R.string.tips_message_content), getString(R.string.tips_message), null,"android.resource://cn.com.raldato.mlearning/" + R.mipmap.ic_dialog_tips,null,null);
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // The saved org list selection goes back to index 0 each time the view's events are wired,
        // which happens on every view creation.
        SpPrefs.put(getContext(),"spdb_org_list_selected_index",0);

        // The button and its label share this listener, so a tap on either flips the flag and then
        // updates the icon.
        View.OnClickListener clickRememberBtn = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rememberPassword = !rememberPassword;

                if(rememberPassword == false){
                    rememberPasswordBtn.setBackgroundResource(R.drawable.login_remember_no);
                }else{
                    rememberPasswordBtn.setBackgroundResource(R.drawable.login_remember);
                }

           }
        };
        rememberPasswordBtn.setOnClickListener(clickRememberBtn);
        view.findViewById(R.id.remember_text).setOnClickListener(clickRememberBtn);

        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPasswordVisible = !isPasswordVisible;
                if(isPasswordVisible){
                    // A null transformation shows the password as plain text, and setting
                    // PasswordTransformationMethod masks it again. isPasswordVisible starts false,
                    // which matches the field's masked default.
                    mPassWord.setTransformationMethod(null);
                    showPassword.setBackgroundResource(R.drawable.login_eye_open);
                }else{
                    mPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPassword.setBackgroundResource(R.drawable.login_eye_close);
                }
            }
        });
    }

    private void initFragmentDatas() {
        uModel = UserModel.get(getContext());
        mModel = SystemInfo.getInstance();
    }

    private void login() {
        // Both values are trimmed. A field of only spaces counts as empty, and outer spaces in the
        // password are never sent.
        final String loginName = mLoginName.getText().toString().trim();
        final String passWord = mPassWord.getText().toString().trim();

        if (loginName.isEmpty()) {
            DialogHelper.showDialog(getContext(),getString(R.string.tips_message_loginname), getString(R.string.tips_message), null,null,null,null);
            return;
        }
        if (passWord.isEmpty()) {
            DialogHelper.showDialog(getContext(),getString(R.string.tips_message_pwd), getString(R.string.tips_message), null,null,null,null);
            return;
        }
        showLoading(getContext());
        // The login call runs off the UI thread, and the loading indicator stays up until the
        // callback hides it.
        new Thread() {
            @Override
            public void run() {
                super.run();

                AuthActivity auth = (AuthActivity) getActivity();
                auth.login(loginName, passWord, UserManager.getInstance(getContext()), mModel, getContext(), new WebConstants.ResultCallback<Boolean>() {
                    @Override
                    public void accept(Boolean canLaunch) {
                        // The loading indicator is hidden whatever the result. When canLaunch is
                        // false, this fragment does nothing more.
                        hideLoading();
                        if (canLaunch) {
                            String namekeyEnc = SM4Utils.encryptEcb(ConstantUtils.getSM4Key(), "PYPX_LOGIN_USERNAME");
                            // With remember off, the encrypted empty strings overwrite any earlier
                            // credentials, so the restore in initFragmentView finds nothing to
                            // fill in.
                            String namevalueEnc = SM4Utils.encryptEcb(ConstantUtils.getSM4Key(), rememberPassword ? loginName : "");
                            SpPrefs.put(MLearning.getAppContext(), namekeyEnc, namevalueEnc);
                            String keyEnc = SM4Utils.encryptEcb(ConstantUtils.getSM4Key(), "PYPX_LOGIN_PSW");
                            String valueEnc = SM4Utils.encryptEcb(ConstantUtils.getSM4Key(), rememberPassword ? passWord : "");
                            SpPrefs.put(MLearning.getAppContext(), keyEnc, valueEnc);

                            // The screen was left while the request ran: nothing to show.
                            if (!isAdded()) return;
                            // A user with no unlock password is sent to set one up first, and the
                            // back stack entry lets them return here. commitAllowingStateLoss
                            // avoids the exception a plain commit throws if the activity state was
                            // saved while the request was running.
                            if (TextUtils.isEmpty(uModel.getUser().getmUnlockPwd())) {
                                Fragment fragment = AuthUnlockFragment.newInstance(0, 0);
                                getFragmentManager().beginTransaction().addToBackStack(null)
                                        .replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
                            } else {
                                // A user who already has an unlock password goes straight to the
                                // web screen.
                                WebActivity.start(getContext(), getActivity());
                            }
                        }
                    }
                });
            }
        }.start();
    }
}
