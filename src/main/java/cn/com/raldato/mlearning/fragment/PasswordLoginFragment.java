/*
 * Username and password login screen. onCreateView runs initViews, which fills the fields from
 * remembered credentials, then bindListeners and initManagers; the managers are read only later
 * from click handlers, so setting them up last is enough. login checks the input and calls the
 * hosting AuthActivity's login on a new thread. On success it stores the credentials, or blanks
 * them, depending on the remember flag, then opens gesture lock setup or WebActivity. Stored keys
 * and values are both SM4-encrypted in SpPrefs, and onPause clears the visible fields.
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

import androidx.fragment.app.FragmentTransaction;

import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.activity.AuthActivity;
import cn.com.raldato.mlearning.activity.WebActivity;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.util.DialogHelper;
import cn.com.raldato.mlearning.utils.SM4Utils;
import cn.com.raldato.mlearning.util.prefs.SpPrefs;
import cn.com.raldato.mlearning.view.RoundedCornerView;

import com.google.android.material.textfield.TextInputEditText;

public class PasswordLoginFragment extends BaseFragment {

    /**
     * Flipped by the remember button and its label; read when login succeeds to decide whether the
     * entered credentials or empty strings are saved.
     */
    private Boolean rememberChecked = false;
    /**
     * Starts false to match the masked password field; each tap on the eye button flips it.
     */
    private Boolean passwordVisible = false;
    private UserManager userManager;
    private SystemInfo systemInfo;
    private TextInputEditText usernameInput;
    private TextInputEditText passwordInput;
    private Button loginButton;
    private ImageButton rememberButton;
    private ImageButton showPasswordButton;
    private TextView passwordCheckText;

    private void initManagers() {
        userManager = UserManager.getInstance(getContext());
        systemInfo = SystemInfo.getInstance();
    }

    private void bindListeners(View parent) {
        passwordCheckText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog icon is given as an android.resource URI built from the
                        // package name and the mipmap id.
                        DialogHelper.showDialog(
                                getContext(),
                                getString(R.string.tips_message_content),
                                getString(R.string.tips_message),
                                null,
                                "android.resource://cn.com.raldato.mlearning/" + R.mipmap.ic_dialog_tips,
                                null,
                                null);
                    }
                });

        loginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        login();
                    }
                });

        // Resets the value under this key to 0 every time the view is built.
        SpPrefs.put(getContext(), "spdb_org_list_selected_index", 0);

        // One listener serves both the button and the remember_text label, so they toggle the same
        // flag and image.
        View.OnClickListener remeberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberChecked = !rememberChecked;
                if (rememberChecked == false) {
                    rememberButton.setBackgroundResource(R.drawable.login_remember_no);
                } else {
                    rememberButton.setBackgroundResource(R.drawable.login_remember);
                }
            }
        };

        rememberButton.setOnClickListener(remeberClickListener);
        parent.findViewById(R.id.remember_text).setOnClickListener(remeberClickListener);

        showPasswordButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        passwordVisible = !passwordVisible;
                        if (passwordVisible) {
                            // A null transformation shows the password as typed; the password
                            // transformation masks it again.
                            passwordInput.setTransformationMethod(null);
                            showPasswordButton.setBackgroundResource(R.drawable.login_eye_open);
                        } else {
                            passwordInput.setTransformationMethod(
                                    PasswordTransformationMethod.getInstance());
                            showPasswordButton.setBackgroundResource(R.drawable.login_eye_close);
                        }
                    }
                });
    }

    private void initViews(View parent) {
        ((RoundedCornerView) parent.findViewById(R.id.center_container)).setCornerRadius(55);
        usernameInput = (TextInputEditText) parent.findViewById(R.id.et_account);
        passwordInput = (TextInputEditText) parent.findViewById(R.id.et_password);
        passwordCheckText = (TextView) parent.findViewById(R.id.checkBox_password);
        loginButton = (Button) parent.findViewById(R.id.btn_login);
        rememberButton = (ImageButton) parent.findViewById(R.id.button_remember_psw);
        showPasswordButton = (ImageButton) parent.findViewById(R.id.button_show_password);
        // The preference key is itself the encrypted constant name, so the lookup relies on ECB
        // giving the same output for the same key and text; login writes under a key built the
        // same way.
        String storeKey = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), "PYPX_LOGIN_PSW");
        String storePassword = SpPrefs.getString(MLearning.getAppContext(), storeKey, "");
        // With no stored entry the default empty string is decrypted; the check below fills the
        // fields only if the decrypted password is non-null and non-empty.
        String password = SM4Utils.decryptEcb(WebConstants.getLongEncodedValue(), storePassword, "UTF-8");

        String usernameKey = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), "PYPX_LOGIN_USERNAME");
        String storeUsername = SpPrefs.getString(MLearning.getAppContext(), usernameKey, "");
        String username = SM4Utils.decryptEcb(WebConstants.getLongEncodedValue(), storeUsername, "UTF-8");

        // Only the password decides: when it is present, the username is restored with it and the
        // remember box starts checked.
        if (password != null && password.length() > 0) {
            rememberChecked = true;
            rememberButton.setBackgroundResource(R.drawable.login_remember);
            passwordInput.setText(password);
            usernameInput.setText(username);
        }
    }

    private void login() {
        // Both values are trimmed, so input of spaces only counts as empty; the username is
        // checked first, and each failure shows a dialog and stops.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        if (username.isEmpty()) {
            DialogHelper.showDialog(getContext(), getString(R.string.tips_message_loginname), getString(R.string.tips_message), null, null,
                    null, null);
            return;
        }

        if (password.isEmpty()) {
            DialogHelper.showDialog(getContext(), getString(R.string.tips_message_pwd), getString(R.string.tips_message), null, null,
                    null, null);
            return;
        }

        showLoading(getContext());

        // The login call runs off the UI thread, and the host must be an AuthActivity for the cast
        // inside.
        new Thread() {
            @Override
            public void run() {
                super.run();

                ((AuthActivity) getActivity()).login(username, password, userManager, systemInfo, getContext(),
                        new WebConstants.ResultCallback<Boolean>() {
                            @Override
                            public void accept(Boolean success) {
                                // On failure only the loading view is hidden, with no message from
                                // this fragment.
                                hideLoading();
                                if (success) {
                                    String usernameKey = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), "PYPX_LOGIN_USERNAME");
                                    // rememberChecked is read when the answer arrives, so a toggle
                                    // during the request changes what is saved; when unchecked,
                                    // both entries are overwritten with encrypted empty strings
                                    // rather than removed.
                                    String storeUsername = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), rememberChecked ? username : "");
                                    SpPrefs.put(MLearning.getAppContext(), usernameKey, storeUsername);

                                    // Credentials are saved before the isAdded check so they
                                    // persist even if the screen was left during the request.
                                    String storeKey = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), "PYPX_LOGIN_PSW");
                                    String storePassword = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), rememberChecked ? password : "");
                                    SpPrefs.put(
                                            MLearning.getAppContext(),
                                            storeKey,
                                            storePassword);

                                    // The screen was left while the request ran: nothing to show.
                                    if (!isAdded()) return;
                                    // An empty unlock value leads to the gesture lock screen,
                                    // added to the back stack; otherwise the web screen opens
                                    // directly.
                                    if (TextUtils.isEmpty(userManager.getUserInfo().getUnlock())) {
                                        final GestureLockFragment gesWebFragment = GestureLockFragment.newInstance(0, 0);
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        transaction.addToBackStack(null);
                                        transaction.replace(R.id.fragment_container, gesWebFragment);
                                        // The answer may come after the screen went to the background.
                                        transaction.commitAllowingStateLoss();
                                    } else {
                                        WebActivity.start(getContext(), getActivity());
                                    }
                                }
                            }
                        });
            }
        }.start();
    }

    public static PasswordLoginFragment newInstance() {
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_pwd, container, false);
        initViews(view);
        bindListeners(view);
        initManagers();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears both fields whenever the screen pauses; remembered values come back only when
        // initViews runs on the next view creation.
        usernameInput.setText("");
        passwordInput.setText("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
