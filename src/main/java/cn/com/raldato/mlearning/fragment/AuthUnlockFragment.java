/*
 * Shows a nine-point gesture lock screen that either creates a new unlock pattern, drawn twice and
 * matched, or checks a drawn pattern against the one stored on the current user. The arguments
 * given at construction pick the mode (createType) and the entry point (from). The entry point
 * decides which buttons refresh() shows and what happens after a success. Each drawn path becomes
 * a digit string, which create mode saves through UserModel.updateUser and validate mode compares
 * while counting down the allowed attempts. The avatar is fetched on an OkHttp worker thread and
 * passed as a Bitmap to the handler.
 */
package cn.com.raldato.mlearning.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.activity.AuthActivity;
import cn.com.raldato.mlearning.activity.WebActivity;
import cn.com.raldato.mlearning.common.ConstantUtils;
import cn.com.raldato.mlearning.data.entity.User;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.data.model.UserModel;
import cn.com.raldato.mlearning.http.HttpUtils;
import cn.com.raldato.mlearning.view.NinePointLockView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AuthUnlockFragment extends BaseFragment {
    /**
     * Entry-point codes kept in from; they decide the button visibility in refresh() and what
     * follows a successful create or validate.
     */
    public static final int FROM_LOGIN = 0;
    public static final int FROM_WEBVIEW = 1;
    public static final int FROM_WELCOME = 2;

    private static final String PARAM_FROM = "from";
    private static final String PARAM_TYPE = "createType";
    /**
     * Mode codes kept in createType; the path listener and refresh() treat any value above zero as
     * validate, not only CREATETYPE_VALIDATE.
     */
    public static final int CREATETYPE_CREATE = 0;
    public static final int CREATETYPE_VALIDATE = 1;

    private int from;//0登陆解锁，1webview解锁，2welcome解锁
    private int createType;//0-create; >=1-validate

    private NinePointLockView lockView;
    private TextView tipsMsg;
    private TextView next;
    private TextView reset;
    private TextView back;
    private TextView userName;
    private TextView userCode;
    private ImageView userHead;
    private TextView forget;
    /**
     * Remaining validation attempts, decremented before each comparison, so the first wrong
     * pattern shows 4 left; it returns to 5 only when the login after a correct pattern fails.
     */
    private int validateTime = 5;

    /**
     * First drawing in create mode, held until the second drawing is compared with it; null means
     * the next drawing counts as the first.
     */
    private String lastGesturePwd;
    private String tempGesturePwd;

    private UserModel uModel;
    private SystemInfo mModel;

    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * constructs the fragment, so the bitmap decoded on the OkHttp thread is applied to the
     * ImageView there; a null circle bitmap leaves the current image.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            Bitmap circleBitmap = HttpUtils.toCircleBitmap(bitmap);
            if (circleBitmap != null) {
                userHead.setImageBitmap(circleBitmap);
            }
        }
    };

    /**
     * The arguments go into a Bundle so they survive fragment recreation; onCreate reads them
     * back.
     */
    public static AuthUnlockFragment newInstance(int lockParam, int typeParam) {
        AuthUnlockFragment fragment = new AuthUnlockFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_FROM, lockParam);
        args.putInt(PARAM_TYPE, typeParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay 0, which means FROM_LOGIN in create mode.
        if (getArguments() != null) {
            from = getArguments().getInt(PARAM_FROM);
            createType = getArguments().getInt(PARAM_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_unlock1, container, false);

        // Views must be looked up first, because initFragmentDatas sets their text and calls
        // refresh(), and initFragmentEvents attaches listeners to them.
        initFragmentView(view);
        initFragmentDatas();
        initFragmentEvents();
        return view;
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
        next = (TextView) view.findViewById(R.id.pat_turn_tv);
        next.setVisibility(View.GONE);

        reset = (TextView) view.findViewById(R.id.pat_turn_reset);
        back = (TextView) view.findViewById(R.id.pat_turn_back);
        lockView = (NinePointLockView) view.findViewById(R.id.nplv_lock_view);
        tipsMsg = (TextView) view.findViewById(R.id.pat_tips_msg);
        userName = (TextView) view.findViewById(R.id.pat_username_tv);
        userCode = (TextView) view.findViewById(R.id.pat_usercode_tv);
        userHead = (ImageView) view.findViewById(R.id.loginuserhead_img);
        forget = (TextView) view.findViewById(R.id.pat_forget);
    }

    private void initFragmentDatas() {
        uModel = UserModel.get(getContext());
        mModel = SystemInfo.getInstance();

        User user = uModel.getUser();
        if (user != null) {
            userName.setText(user.getmUserName());
            userCode.setText("工号：" + user.getmUserId());

            // The avatar is requested only for a non-empty header path, with the user's token; on
            // failure nothing happens and the layout's default image stays.
            if (!TextUtils.isEmpty(user.getmHeader())) {
                HttpUtils.getRelative(user.getmHeader(), user.getmToken(), new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // This runs on OkHttp's worker thread, so the bitmap is posted to the
                        // handler instead of being set on the view; decodeStream yields null if
                        // the bytes are not an image, and the response is closed once the body has
                        // been read.
                        InputStream inputStream = response.body().byteStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        response.close();
                        Message msg = new Message();
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                    }
                });
            }
        }
        // refresh() runs even when there is no user, setting the tip text and buttons for the
        // current mode and entry point.
        refresh();
    }

    private void initFragmentEvents() {
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.start(getContext(), getActivity());
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the first drawing restarts create mode from the beginning.
                lastGesturePwd = null;
                reset.setVisibility(View.INVISIBLE);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the stored user with an empty User before going back to AuthActivity.
                uModel.saveUser(new User());
                AuthActivity.start2(getActivity(), 0);
            }
        });
        lockView.setOnDrawLickPathListener(new NinePointLockView.OnLockPathListener() {
            @Override
            public boolean onPathDrawn(List<Integer> pathList) {
                // Null paths or paths of fewer than four points are rejected before any mode
                // logic, so they never use up an attempt or count as the first drawing.
                if (pathList == null || pathList.size() < 4) {
                    tipsMsg.setText(R.string.gesture_tips_create_less);
                    return false;
                } else {
                    // Point indices are joined without separators; for example, the path [0, 4, 8,
                    // 5] becomes "0485", the string that is stored and compared.
                    StringBuilder builder = new StringBuilder();
                    for (Integer integer : pathList) {
                        builder.append(integer);
                    }
                    tempGesturePwd = builder.toString();
                    if (createType > 0) {//验证
                        // Trace: attempts start at 5, and the fifth wrong drawing brings the count
                        // to 0; together with the mismatch this finishes the activity when entered
                        // from the webview, and exits the process otherwise.
                        validateTime = validateTime - 1;
                        if (validateTime < 1 && !tempGesturePwd.equals(uModel.getUser().getmUnlockPwd())) {
                            if (from == FROM_WEBVIEW) {
                                getActivity().finish();
                            } else {
                                System.exit(0);
                            }
                        }
                        // On a match the mode switches to create, so a later refresh() shows the
                        // create tips; the cast below requires the host activity to be
                        // AuthActivity.
                        if (tempGesturePwd != null && tempGesturePwd.equals(uModel.getUser().getmUnlockPwd())) {
                            createType = CREATETYPE_CREATE;
                            if (from == FROM_WEBVIEW) {
                                refresh();
                            } else {
                                showLoading(getContext());
                                AuthActivity activity = (AuthActivity) getActivity();
                                activity.login(null, null, UserManager.getInstance(getContext()), mModel, getContext(), new WebConstants.ResultCallback<Boolean>() {
                                    @Override
                                    public void accept(Boolean data) {
                                        hideLoading();
                                        if (data) {
                                            WebActivity.start(getContext(), getActivity());
                                        } else {
                                            // If the login fails, the screen goes back to validate
                                            // mode with all 5 attempts.
                                            createType = CREATETYPE_VALIDATE;
                                            validateTime = 5;
                                        }
                                    }
                                });
                            }
                        } else {
                            // The tip appends the remaining count; for example, after the second
                            // wrong drawing it ends in 3.
                            tipsMsg.setText(getContext().getString(R.string.gesture_tips_validate_err) + validateTime + "次");
                        }
                    } else {//创建
                        // The first drawing is kept and reset is shown; the next drawing must
                        // equal it.
                        if (lastGesturePwd == null) {
                            lastGesturePwd = tempGesturePwd;
                            tipsMsg.setText(R.string.gesture_tips_create_second);
                            reset.setVisibility(View.VISIBLE);
                        } else {
                            if (lastGesturePwd.equals(tempGesturePwd)) {
                                // The matching pattern is set on the user and saved before any
                                // navigation.
                                uModel.getUser().setmUnlockPwd(tempGesturePwd);
                                uModel.updateUser();
                                // Login entry opens the web activity; welcome entry logs in with
                                // the saved account and then opens it; webview entry just
                                // finishes.
                                switch (from) {
                                    case FROM_LOGIN:
                                        WebActivity.start(getContext(), getActivity());
                                        break;
                                    case FROM_WELCOME:
                                        showLoading(getContext());
                                        AuthActivity activity = (AuthActivity) getActivity();
                                        //welcome进入，直接用保存的账号登录
                                        activity.login(null, null, UserManager.getInstance(getContext()), mModel, getContext(), new WebConstants.ResultCallback<Boolean>() {
                                            @Override
                                            public void accept(Boolean data) {
                                                hideLoading();
                                                if (data) {
                                                    WebActivity.start(getContext(), getActivity());
                                                }
                                            }
                                        });
                                        break;
                                    case FROM_WEBVIEW:
                                        getActivity().finish();
                                        break;
                                    default:
                                        break;
                                }

                            } else {
                                // On a mismatch lastGesturePwd is kept, so the user can redraw the
                                // second pattern or press reset.
                                tipsMsg.setText(R.string.gesture_tips_create_second_err);
                            }
                        }
                    }
                    return true;
                }
            }
        });
    }

    /**
     * All four buttons are hidden first; then webview entry shows back (and reset only while a
     * first drawing is pending), welcome entry shows forget, and login entry shows none.
     */
    private void refresh() {
        if (createType > 0) {
            tipsMsg.setText(R.string.gesture_tips_validate);
        } else {
            tipsMsg.setText(R.string.gesture_tips_create);
        }

        back.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        reset.setVisibility(View.INVISIBLE);
        forget.setVisibility(View.INVISIBLE);

        switch (from) {
            case FROM_WEBVIEW:
                back.setVisibility(View.VISIBLE);
                if (lastGesturePwd != null) {
                    reset.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.INVISIBLE);
                }
                break;
            case FROM_LOGIN:
                break;
            case FROM_WELCOME:
                forget.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
