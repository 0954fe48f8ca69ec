/*
 * Fingerprint login screen for a user already held in UserModel. It shows the user's name and
 * number. The avatar is fetched over HTTP, and the decoded bitmap is passed to a Handler that
 * makes it round and sets it. The fingerprint prompt starts when the data loads and again whenever
 * the fingerprint image is tapped; on success it calls AuthActivity.login with no credentials and
 * opens WebActivity. A bottom popup offers two other screens, AuthUnlockFragment or the password
 * fragment. While the popup is open the window is dimmed to 0.6 alpha, and dismissing it restores
 * 1.
 */
package cn.com.raldato.mlearning.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.activity.AuthActivity;
import cn.com.raldato.mlearning.activity.WebActivity;
import cn.com.raldato.mlearning.common.ConstantUtils;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.data.model.UserModel;
import cn.com.raldato.mlearning.util.helper.FingerprintAuthenticator;
import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.http.HttpUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AuthTouchFragment extends BaseFragment {

    private ImageView mUserHeaderImg;
    private TextView userName, userCode;
    private TextView mTextView;
    private TextView finger_moreTv;
    private ImageView mButtonImg;

    private UserModel uModel;
    private SystemInfo mModel;
    private FingerprintAuthenticator mManager;
    private RelativeLayout moreRelative;
    private RelativeLayout fingerRelative;
    private RelativeLayout pwdRelative;
    private PopupWindow mPopWindow;
    /**
     * This label is put in front of the user id when it is shown.
     */
    public final static String USERCODE = "工号：";

    /**
     * This holds the popup's content view, not the fragment's root. It is inflated once and reused
     * if initPopWindowup runs again.
     */
    private View view;

    public static AuthTouchFragment newInstance() {
        AuthTouchFragment fragment = new AuthTouchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_auth_touch, container, false);
        // initFragmentView must run first, because initFragmentDatas writes to its text views and
        // calls verifTouch, which needs mManager.
        initFragmentView(mView);
        initFragmentDatas();
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initFragmentView(View view) {
        mTextView = (TextView) view.findViewById(R.id.finger_tv);
        finger_moreTv = (TextView) view.findViewById(R.id.finger_more_tv);
        mButtonImg = (ImageView) view.findViewById(R.id.finger_img);
        mUserHeaderImg = (ImageView) view.findViewById(R.id.loginuserhead_img);
        userName = (TextView) view.findViewById(R.id.pat_username_tv);
        userCode = (TextView) view.findViewById(R.id.pat_pwd_tv);

        finger_moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPopWindow is created at the end of initFragmentView, so it exists before any
                // tap on this link can reach here.
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                } else {
                    // The popup is shown at the bottom and the rest of the window is dimmed; its
                    // dismiss listener sets the alpha back to 1.
                    mPopWindow.showAtLocation(finger_moreTv, Gravity.BOTTOM, 0, 0);
                    // 设置背景颜色
                    backgroundAlpha(0.6f);
                }
            }
        });

        mButtonImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifTouch();
            }
        });

        mManager = FingerprintAuthenticator.getInstance(getActivity(), this);
        initPopWindowup();
    }

    private void initFragmentDatas() {
        uModel = UserModel.get(getContext());
        mModel = SystemInfo.getInstance();

        userName.setText(uModel.getUser().getmUserName());
        userCode.setText(USERCODE + uModel.getUser().getmUserId());
       // The avatar is requested only when the user has a header path; otherwise the image from
       // the layout stays.
       if(!TextUtils.isEmpty(uModel.getUser().getmHeader())){
        HttpUtils.getRelative(uModel.getUser().getmHeader(), uModel.getUser().getmToken(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread, so the view is not touched here. The
                // bitmap goes to the handler instead, and decodeStream gives null when the body is
                // not a decodable image.
                InputStream inputStream=response.body().byteStream();
                Bitmap bitmap=BitmapFactory.decodeStream(inputStream);
                Message message=new Message();
                message.obj=bitmap;
                handler.sendMessage(message);
            }
        });}
        // The prompt opens on its own as soon as the screen's data is loaded.
        verifTouch();
    }
    private void verifTouch() {
        // With no fingerprints enrolled on the device, the user only gets a toast asking them to
        // enroll one, and no prompt opens.
        if (mManager.hasEnrolledFingerprints()) {
            // Only onSucceeded acts. Failure, error, cancel and use-password do nothing, and the
            // user can retry by tapping the fingerprint image or open the popup.
            mManager.authenticate(new FingerprintAuthenticator.AuthCallback() {
                @Override
                public void onUsePassword() {

                }

                @Override
                public void onSucceeded() {
                    showLoading(getContext());

                    AuthActivity auth = (AuthActivity) getActivity();
                    // Unlike the password screen, this passes null for both name and password to
                    // AuthActivity.login.
                    auth.login(null, null, UserManager.getInstance(getContext()), mModel, getContext(), new WebConstants.ResultCallback<Boolean>() {
                        @Override
                        public void accept(Boolean canLaunch) {
                            hideLoading();
                            // When login does not allow launch, only the loading indicator is
                            // hidden.
                            if (canLaunch) {
                                WebActivity.start(getContext(), getActivity());
                            }
                        }
                    });
                }
                @Override
                public void onFailed() {

                }

                @Override
                public void onError(int code, String reason) {

                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            ToastUtil.showShort(getContext(), "请先录入指纹");
        }
    }

    private void initPopWindowup() {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(inflater);
        // Because of this guard, the content is inflated and its listeners are attached only once.
        // The PopupWindow itself is rebuilt on each call.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.finger_popup_layout, null);
            moreRelative = (RelativeLayout) view.findViewById(R.id.finger_relative_more);
            fingerRelative = (RelativeLayout) view.findViewById(R.id.finger_relative_login);
            pwdRelative = (RelativeLayout) view.findViewById(R.id.password_relative_login);
            fingerRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    }

                    // The unlock screen opens only for a user who has an unlock password;
                    // otherwise a toast is shown and this screen stays.
                    if (TextUtils.isEmpty(uModel.getUser().getmUnlockPwd())) {
                        ToastUtil.showShort(getContext(), "尚未录入指纹，请选择其他方式！");
                    } else {
                        Fragment fragment = AuthUnlockFragment.newInstance(2, 1);
                        getFragmentManager().beginTransaction().addToBackStack(null)
                                .replace(R.id.fragment_container, fragment).commit();
                    }
                }
            });
            pwdRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    }

                    // Switches to the password login screen, and the back stack entry lets the
                    // user come back to the fingerprint screen.
                    Fragment fragment = AuthPwdFragment.newInstance();
                    getFragmentManager().beginTransaction().addToBackStack(null)
                            .replace(R.id.fragment_container, fragment).commit();
                }
            });
        }
        // 创建PopupWindow实例
        mPopWindow = new PopupWindow(view,
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(false);
        // Every dismissal runs this listener, whether from the toggle link or an option tap, so
        // the dimming is always undone.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    private void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window, so 0.6 fades the screen behind the
        // popup. setAttributes has to be called for the change to take effect.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * receives the avatar bitmaps sent from the HTTP callback.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap=(Bitmap) msg.obj;
            // If the rounded bitmap comes back null, the current image is left unchanged.
            Bitmap resultBmp=HttpUtils.toCircleBitmap(bitmap);
            if (resultBmp != null) {
                mUserHeaderImg.setImageBitmap(resultBmp);
            }
        }
    };
}
