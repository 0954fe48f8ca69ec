/*
 * Runs a nine-point gesture lock that either records a new unlock pattern (createType 0) or checks
 * a drawing against the stored user's pattern (createType above 0). onCreate reads both modes from
 * the arguments written by newInstance; onCreateView then binds views, loads the user and prompts,
 * and attaches listeners in that order, since each step uses views or the userManager set by the
 * one before. Each drawing is turned into a digit string and compared as a string with the pattern
 * saved in UserInfo. fromType picks what follows success: opening WebActivity, finishing the
 * activity, or logging in through the hosting activity, which that path casts to AuthActivity.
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
import cn.com.raldato.mlearning.data.model.UserInfo;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.http.HttpUtils;
import cn.com.raldato.mlearning.view.NinePointLockView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GestureLockFragment extends BaseFragment {
    private NinePointLockView lockView;
    private TextView tipsText, resetText, forgetText, backText, turnTv, usernameText, usercodeText;
    private ImageView headImage;
    /**
     * pattern holds the latest drawing as a string; firstPattern holds the first drawing in create
     * mode until it is confirmed or the reset link clears it.
     */
    private String pattern, firstPattern;
    /**
     * Chosen by the caller; refreshViews shows the back link for 1 and the forget link for 2, and
     * the listeners use it to pick what follows a match.
     */
    private int fromType;
    /**
     * Above 0 means validate mode; a successful check sets it to 0 and a failed login after that
     * check sets it back to 1.
     */
    private int createType;
    /**
     * Attempts left in validate mode, starting at 5 and restored to 5 when the login after a
     * correct drawing fails.
     */
    private int remainingAttempts = 5;
    private UserManager userManager;
    private SystemInfo systemInfo;

    /**
     * Built without a looper argument, so it binds to the looper of the thread that creates the
     * fragment; it receives the bitmap decoded in the download callback and sets its circle crop
     * on headImage, because views are touched only on their own thread.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = HttpUtils.toCircleBitmap((Bitmap) msg.obj);
            if (bitmap != null) {
                headImage.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Must run after bindViews. It also sets userManager and systemInfo, which the listeners
     * use later. With no user, only the prompts are refreshed. Avatar download failures are
     * ignored.
     */
    private void loadUserInfo() {
        userManager = UserManager.getInstance(getContext());
        systemInfo = SystemInfo.getInstance();
        UserInfo user = userManager.getUserInfo();
        if (user != null) {
            usernameText.setText(user.getUserName());
            usercodeText.setText("工号：" + user.getUserId());
            if (!TextUtils.isEmpty(user.getHeader())) {
                HttpUtils.getRelative(user.getHeader(), user.getToken(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The stream is decoded before the response is closed; closing first would
                        // cut off the body.
                        InputStream inputStream = response.body().byteStream();
                        //使用BitmapFactory工厂，把流转化成bitmap对象
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        response.close();
                        Message msg = new Message();
                        msg.obj = bitmap;
                        imageHandler.sendMessage(msg);
                    }
                });
            }
        }
        // Runs whether or not a user exists, so the prompt and link visibility match createType
        // and fromType.
        refreshViews();
    }

    private void bindListeners() {
        turnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(getContext(), getActivity());
            }
        });

        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the pending first drawing so the next one starts a new pattern; the prompt
                // text is left as it was.
                firstPattern = null;
                resetText.setVisibility(View.INVISIBLE);
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the manager's user with an empty UserInfo before opening the auth
                // screen, so the saved user details are not reused.
                userManager.setUserInfo(new UserInfo());
                AuthActivity.start2(getActivity(), 0);
            }
        });

        // Returns false only when fewer than four points were drawn; every other outcome, match or
        // not, returns true.
        lockView.setOnDrawLickPathListener(new NinePointLockView.OnLockPathListener() {
            @Override
            public boolean onPathDrawn(List<Integer> selectedPoint) {
                if (selectedPoint == null || selectedPoint.size() < 4) {
                    tipsText.setText(R.string.gesture_tips_create_less);
                    return false;
                }
                // Indices are joined with no separator, so points [0, 4, 8, 5] become "0485".
                StringBuilder patternBuilder = new StringBuilder();
                for (Integer index : selectedPoint) {
                    patternBuilder.append(index);
                }
                pattern = patternBuilder.toString();
                // Validation mode. Each drawing uses up one attempt, counted before the
                // comparison; the last one ends the screen only when it is wrong.
                if (createType > 0) {
                    // Example: with 1 attempt left, a wrong drawing drops the count to 0 and
                    // closes the screen (finish when fromType is 1, otherwise the process exits);
                    // a correct drawing at 0 still passes because both conditions must hold.
                    remainingAttempts--;
                    if (remainingAttempts < 1 && !pattern.equals(userManager.getUserInfo().getUnlock())) {
                        if (fromType == 1) {
                            getActivity().finish();
                        } else {
                            System.exit(0);
                        }
                    }
                    // Relies on userManager holding a user here.
                    if (pattern != null && pattern.equals(userManager.getUserInfo().getUnlock())) {
                        // Switching to create mode means the next drawings go through the create
                        // branch below; with fromType 1 refreshViews then shows the create prompt
                        // for a new pattern.
                        createType = 0;
                        if (fromType == 1) {
                            refreshViews();
                        } else {
                            showLoading(getContext());
                            ((AuthActivity) getActivity()).login(null, null, userManager, systemInfo, getContext(),
                                    new WebConstants.ResultCallback<Boolean>() {
                                        @Override
                                        public void accept(Boolean success) {
                                            hideLoading();
                                            if (success) {
                                                WebActivity.start(getContext(), getActivity());
                                            } else {
                                                // A failed login returns to validate mode with a
                                                // fresh 5 attempts; the prompt is not refreshed
                                                // here.
                                                createType = 1;
                                                remainingAttempts = 5;
                                            }
                                        }
                                    });
                        }
                        return true;
                    } else {
                        // The error prompt ends with the remaining count and "次", so after two
                        // wrong drawings it ends with "3次".
                        tipsText.setText(getContext().getString(R.string.gesture_tips_validate_err) + remainingAttempts + "次");
                        return true;
                    }
                }
                // Create mode: the first drawing is held, and only a second identical drawing is
                // saved.
                if (firstPattern == null) {
                    firstPattern = pattern;
                    tipsText.setText(R.string.gesture_tips_create_second);
                    resetText.setVisibility(View.VISIBLE);
                    return true;
                } else if (firstPattern.equals(pattern)) {
                    // Saving assumes the manager holds a user; the confirmed pattern becomes the
                    // value validate mode compares against.
                    userManager.getUserInfo().setUnlock(pattern);
                    userManager.save();
                    // Values other than 0, 1 and 2 only save the pattern and stay on this screen.
                    switch (fromType) {
                        case 0:
                            WebActivity.start(getContext(), getActivity());
                            break;
                        case 1:
                            getActivity().finish();
                            break;
                        case 2:
                            showLoading(getContext());
                            ((AuthActivity) getActivity()).login(null, null, userManager, systemInfo, getContext(),
                                    new WebConstants.ResultCallback<Boolean>() {
                                        @Override
                                        public void accept(Boolean success) {
                                            hideLoading();
                                            if (success) {
                                                WebActivity.start(getContext(), getActivity());
                                            }
                                        }
                                    });
                            break;
                    }
                    return true;
                } else {
                    // firstPattern is kept on a mismatch, so the user can draw the confirmation
                    // again or tap reset.
                    tipsText.setText(R.string.gesture_tips_create_second_err);
                    return true;
                }
            }
        });
    }

    private void bindViews(View rootView) {
        // The turn link is hidden as soon as it is found; refreshViews later sets it to INVISIBLE.
        turnTv = rootView.findViewById(R.id.pat_turn_tv);
        turnTv.setVisibility(View.GONE);
        resetText = rootView.findViewById(R.id.pat_turn_reset);
        backText = rootView.findViewById(R.id.pat_turn_back);
        lockView = rootView.findViewById(R.id.nplv_lock_view);
        tipsText = rootView.findViewById(R.id.pat_tips_msg);
        usernameText = rootView.findViewById(R.id.pat_username_tv);
        usercodeText = rootView.findViewById(R.id.pat_usercode_tv);
        headImage = rootView.findViewById(R.id.loginuserhead_img);
        forgetText = rootView.findViewById(R.id.pat_forget);
    }

    /**
     * The keys "from" and "createType" must match the ones onCreate reads back.
     */
    public static GestureLockFragment newInstance(int fromType, int createType) {
        GestureLockFragment fragment = new GestureLockFragment();
        Bundle args = new Bundle();
        args.putInt("from", fromType);
        args.putInt("createType", createType);
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshViews() {
        // All four links are hidden first, then shown by fromType: 1 shows back and, if a first
        // drawing is pending, reset; 2 shows forget; any other value leaves them hidden.
        tipsText.setText(createType > 0 ? R.string.gesture_tips_validate : R.string.gesture_tips_create);
        backText.setVisibility(View.INVISIBLE);
        turnTv.setVisibility(View.INVISIBLE);
        resetText.setVisibility(View.INVISIBLE);
        forgetText.setVisibility(View.INVISIBLE);
        switch (fromType) {
            case 1:
                backText.setVisibility(View.VISIBLE);
                if (firstPattern == null) {
                    resetText.setVisibility(View.INVISIBLE);
                } else {
                    resetText.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                forgetText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay 0: create mode with fromType 0.
        if (getArguments() != null) {
            fromType = getArguments().getInt("from");
            createType = getArguments().getInt("createType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auth_unlock1, container, false);
        bindViews(rootView);
        loadUserInfo();
        bindListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
