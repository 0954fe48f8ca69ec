/*
 * Static helpers for the web bridge. One builds a JSON snapshot of the logged-in user and the app
 * environment for the page, and caches the encrypted user id and token on the application
 * instance. Another runs a fingerprint check and reports the outcome as a small JSON string with a
 * msg field. A third shows a masked text input dialog whose text goes to a callback.
 */
package cn.com.raldato.mlearning.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.raldato.mlearning.BuildConfig;
import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.common.ConstantUtils;
import cn.com.raldato.mlearning.util.Logger;
import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.data.model.UserInfo;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.util.biometric.BiometricSupport;
import cn.com.raldato.mlearning.util.helper.FingerprintAuthenticator;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;

public class JSBridgeUtil {

    public static String nativeDataForWebView(){
        // User data comes from UserManager through the application context, so this works without
        // an Activity.
        UserInfo user = UserManager.getInstance(MLearning.getAppContext()).getUserInfo();

        // The user id is SM4-encrypted in ECB mode with the configured key; the cached copy is
        // updated only for a non-empty result, but the JSON below receives whatever value came
        // back.
        String sm4UserId = SM4Utils.encryptEcb(ConstantUtils.getSM4Key(), user.getUserId(), "UTF-8");
        if (sm4UserId != null && sm4UserId.length() > 0) {
            MLearning.getInstance().sm4UserId = sm4UserId;
        }
        // The token is cached on the application instance on every call, whether or not encryption
        // succeeded.
        MLearning.getInstance().accessToken = user.getToken();
        // fastjson JSONObject serialises these key-value pairs into the string that is returned to
        // the page.
        JSONObject j = new JSONObject();
        j.put("userid", user.getUserId());
        j.put("username", user.getUserName());
        j.put("img_URL", user.getHeader());
        j.put("host", ConstantUtils.getHttpHost());
        j.put("version", BuildConfig.VERSION_NAME);
        j.put("buildVersion", Integer.valueOf(260115));
        j.put("isFaceIDAvailable", "");
        j.put("osname", "Android");
        j.put("sm4UserID", sm4UserId);
        j.put("systemVersion", Build.VERSION.RELEASE);
        return j.toJSONString();
    }

    /**
     * Each branch reports exactly one result through callBack, as JSON whose msg is "fail",
     * "cancel" or "success"; an unavailable biometric setup fails at once with a toast.
     */
    public static void biometricAuth(Activity context, ConstantUtils.ICallBack<String> callBack) {
        if (!BiometricSupport.isAvailable(context)) {
            ToastUtil.showShort(context, "当前设备不支持指纹，或未录入指纹！");
            callBack.onResult("{\"msg\":\"fail\"}");
            return;
        }
        FingerprintAuthenticator mManager = null;
        if (mManager == null) {
            try {
                // An authenticator is obtained only on API 28 and above; below that mManager stays
                // null and falls into the fail branch. An exception from getInstance is also
                // reported as fail.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    //支持指纹
                    mManager = FingerprintAuthenticator.getInstance(context, null);
                }
            } catch ( java.lang.Exception e) {
                ToastUtil.showShort(context, "当前设备不支持指纹，或未录入指纹！");
                callBack.onResult("{\"msg\":\"fail\"}");
                return;
            }
        }
        // A device with no enrolled fingerprints is treated the same as one with no support.
        if (mManager == null || !mManager.hasEnrolledFingerprints()) {
            ToastUtil.showShort(context, "当前设备不支持指纹，或未录入指纹！");
            callBack.onResult("{\"msg\":\"fail\"}");
        } else {
            // onUsePassword and onCancel map to "cancel"; onFailed and onError map to "fail".
            mManager.authenticate(new FingerprintAuthenticator.AuthCallback() {
                @Override
                public void onUsePassword() {
                    callBack.onResult("{\"msg\":\"cancel\"}");
                }

                @Override
                public void onSucceeded() {
                    callBack.onResult("{\"msg\":\"success\"}");
                }

                @Override
                public void onFailed() {
                    callBack.onResult("{\"msg\":\"fail\"}");
                }

                @Override
                public void onError(int code, String reason) {
                    callBack.onResult("{\"msg\":\"fail\"}");
                }

                @Override
                public void onCancel() {
                    callBack.onResult("{\"msg\":\"cancel\"}");
                }
            });
        }
    }

    public static void showInputDialog(Activity context, String title, ConstantUtils.ICallBack<String> callBack) {
        final EditText input = new EditText(context);
        // The password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setTextAppearance(R.style.PPTextInputLayoutTheme);
        // 设置光标
        try {
            // Reflection sets TextView's private mCursorDrawableRes field to a custom cursor; if
            // the field is not found, the exception is only logged and the dialog keeps the
            // default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(input, R.drawable.custom_cursor);
        } catch (Exception e) {
            Logger.debug("==========mCursorDrawableRes", "");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        builder.setView(input);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirm button passes the raw text, which may be empty; cancel closes the
                // dialog without calling callBack.
                String inputText = input.getText().toString();
                callBack.onResult(inputText);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // The button colours are set in onShow because AlertDialog.getButton returns the buttons
        // only after the dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#419BF9"));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#419BF9"));
            }
        });
        dialog.show();
    }

}
