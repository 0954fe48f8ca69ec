/*
 * Fingerprint login screen for the stored user. onCreateView first runs initViews, which binds the
 * views, gets the fingerprint authenticator and builds the popup. It then runs initData, which
 * loads user and system state, fills in the name and id, starts the avatar fetch and prompts for a
 * fingerprint at once. fingerLogin needs fingerManager from initViews, so that order must stay. A
 * successful scan calls the hosting AuthActivity's login and opens WebActivity, and the popup
 * offers a switch to a gesture lock screen or to PasswordLoginFragment by replacing
 * fragment_container.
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

import androidx.fragment.app.FragmentTransaction;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.activity.AuthActivity;
import cn.com.raldato.mlearning.activity.WebActivity;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.util.helper.FingerprintAuthenticator;
import cn.com.raldato.mlearning.http.HttpUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;

public class FingerLoginFragment extends BaseFragment {

  /**
   * Recreated on every initPopup call, while popupView below is inflated once and reused.
   */
  private PopupWindow morePopup;
  private View popupView;

  private FingerprintAuthenticator fingerManager;
  private UserManager userManager;
  private SystemInfo systemInfo;
  private RelativeLayout fingerLoginLayout;
  private RelativeLayout passwordLoginLayout;

  private ImageView headimageView;
  private TextView usernameTextview;
  private TextView patPwdTextview;
  private TextView fingerMoreTextview;
  private ImageView fingerImgView;

  public static FingerLoginFragment newInstance() {
    FingerLoginFragment fragment = new FingerLoginFragment();
    return fragment;
  }

  /**
   * Bound to the looper of the thread that constructs the fragment; the avatar callback posts the
   * decoded bitmap here so the ImageView is set on that thread, not inside the network callback.
   */
  private Handler imageHandler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          Bitmap avatar = (Bitmap) msg.obj;
          // A null result from toCircleBitmap leaves the current image in place.
          Bitmap bitmap = HttpUtils.toCircleBitmap(avatar);
          if (bitmap != null) {
            headimageView.setImageBitmap(bitmap);
          }
        }
      };

  /**
   * Dims the whole activity window behind the popup: 0.6 when it opens, and back to 1.0 from the
   * popup's dismiss listener.
   */
  private void setWindowAlpha(float bgAlpha) {
    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
    lp.alpha = bgAlpha;
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    getActivity().getWindow().setAttributes(lp);
  }

  private void initData() {
    userManager = UserManager.getInstance(getContext());
    systemInfo = SystemInfo.getInstance();
    usernameTextview.setText(userManager.getUserInfo().getUserName());
    patPwdTextview.setText("工号：" + userManager.getUserInfo().getUserId());

    // The avatar is requested only when the user has a header value, and it is sent with the
    // user's token; failures are ignored and keep the default image.
    if (!TextUtils.isEmpty(userManager.getUserInfo().getHeader())) {
      HttpUtils.getRelative(
          userManager.getUserInfo().getHeader(),
          userManager.getUserInfo().getToken(),
          new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) {

              // decodeStream returns null for data it cannot decode; the response is closed only
              // after decoding because the stream reads from it.
              InputStream ins = response.body().byteStream();
              Bitmap avatar = BitmapFactory.decodeStream(ins);
              response.close();
              Message message = new Message();
              message.obj = avatar;
              imageHandler.sendMessage(message);
            }
          });
    }
    fingerLogin();
  }

  private void initViews(View parent) {

    TextView fingerTv = (TextView) parent.findViewById(R.id.finger_tv);
    fingerMoreTextview = (TextView) parent.findViewById(R.id.finger_more_tv);
    fingerImgView = (ImageView) parent.findViewById(R.id.finger_img);

    headimageView = (ImageView) parent.findViewById(R.id.loginuserhead_img);
    usernameTextview = (TextView) parent.findViewById(R.id.pat_username_tv);
    patPwdTextview = (TextView) parent.findViewById(R.id.pat_pwd_tv);

    fingerMoreTextview.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The more text toggles the popup and dims the window only when it opens; closing goes
            // through the dismiss listener, which restores full opacity.
            if (morePopup.isShowing()) {
              morePopup.dismiss();
            } else {
              morePopup.showAtLocation(fingerMoreTextview, Gravity.BOTTOM, 0, 0);
              setWindowAlpha(0.6f);
            }
          }
        });

    fingerImgView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            fingerLogin();
          }
        });

    // Must be set before initData runs fingerLogin.
    fingerManager = FingerprintAuthenticator.getInstance(getActivity(), this);
    initPopup();
  }

  private void initPopup() {
    LayoutInflater inflater =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Fields survive when the fragment's view is rebuilt, such as on return from the back stack,
    // so the popup layout and its listeners are made only the first time.
    if (null == popupView) {

      popupView = inflater.inflate(R.layout.finger_popup_layout, null);

      RelativeLayout fingerRel = (RelativeLayout) popupView.findViewById(R.id.finger_relative_more);
      fingerLoginLayout = (RelativeLayout) popupView.findViewById(R.id.finger_relative_login);
      passwordLoginLayout = (RelativeLayout) popupView.findViewById(R.id.password_relative_login);
      fingerLoginLayout.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              if (morePopup.isShowing()) {
                morePopup.dismiss();
              }
              // With an empty unlock value only a toast is shown; otherwise the gesture screen
              // replaces this one, and back returns here through the back stack.
              if (TextUtils.isEmpty(userManager.getUserInfo().getUnlock())) {
                ToastUtil.showShort(getContext(), "尚未录入指纹，请选择其他方式！");
              } else {

                final GestureLockFragment gesWebFragment =
                    GestureLockFragment.newInstance(2, 1);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment_container, gesWebFragment);
                transaction.commit();
              }
            }
          });

      passwordLoginLayout.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (morePopup.isShowing()) {
                morePopup.dismiss();
              }

              PasswordLoginFragment pwdFragment = PasswordLoginFragment.newInstance();
              FragmentTransaction transaction = getFragmentManager().beginTransaction();
              transaction.addToBackStack(null);
              transaction.replace(R.id.fragment_container, pwdFragment);
              transaction.commit();
            }
          });
    }

    morePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    morePopup.setFocusable(true);
    morePopup.setOutsideTouchable(false);
    morePopup.setOnDismissListener(
        new PopupWindow.OnDismissListener() {
          @Override
          public void onDismiss() {
            setWindowAlpha(1.0f);
          }
        });
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_auth_touch, container, false);
    initViews(view);
    initData();

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  private void fingerLogin() {
    // Without an enrolled fingerprint only a toast is shown and no scan starts.
    if (fingerManager.hasEnrolledFingerprints()) {
      fingerManager.authenticate(
          new FingerprintAuthenticator.AuthCallback() {
            @Override
            public void onSucceeded() {
              // Nulls are passed for username and password along with userManager and systemInfo;
              // what login does with them is decided in AuthActivity. The cast requires this
              // fragment to be hosted by an AuthActivity.
              showLoading(getContext());
              ((AuthActivity) getActivity())
                  .login(
                      null,
                      null,
                      userManager,
                      systemInfo,
                      getContext(),
                      new WebConstants.ResultCallback<Boolean>() {
                        @Override
                        public void accept(Boolean success) {
                          hideLoading();
                          // On a failed login only the loading view is hidden, and this screen
                          // stays.
                          if (success) {
                            WebActivity.start(getContext(), getActivity());
                          }
                        }
                      });
            }

            // Cancel, error, lockout and a non-matching finger are all ignored here, leaving the
            // user on this screen to tap the fingerprint image and try again.
            @Override
            public void onCancel() {}

            @Override
            public void onError(int code, String reason) {}

            @Override
            public void onLockout() {}

            @Override
            public void onFailed() {}
          });
    } else {

      ToastUtil.showShort(getContext(), "请先录入指纹");
    }
  }
}
