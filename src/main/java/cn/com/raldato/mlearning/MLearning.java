/*
 * Keeps one static reference to the running application so other code can reach it and its
 * context, and starts the app's services once at process start: logging, crash handling with
 * upload of pending crash logs, the HTTP client, web view script-interface defense, and the push
 * service. When biometrics are unavailable it clears the stored biometric-login setting. A
 * lifecycle callback counts started activities to detect moves between foreground and background.
 * On a return to the foreground it tells a WebActivity how long the app was away, measured with
 * elapsedRealtime.
 */
package cn.com.raldato.mlearning;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import cn.com.raldato.mlearning.activity.WebActivity;
import cn.com.raldato.mlearning.http.HttpUtils;
import cn.com.raldato.mlearning.util.CrashHandler;
import cn.com.raldato.mlearning.util.Logger;
import cn.com.raldato.mlearning.util.PrefsHelper;
import cn.com.raldato.mlearning.utils.SecurityUtils;
import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.util.biometric.BiometricSupport;
import com.lorneno.tool.SPDBPushReceiver;
import com.raldato.push.MixPushManager;

public class MLearning extends Application {
    /**
     * Set in onCreate. Before that, getInstance returns null and getAppContext throws a
     * NullPointerException.
     */
    private static MLearning instance;


    /**
     * Number of activities that have started and not yet stopped. 0 means no activity is visible,
     * so the app is in the background.
     */
    private int activeCount = 0;

    public String[] domainWhiteList;
    public String sm4UserId = "";
    public String accessToken = "";
    /**
     * 切换至前台的时间
     */
    private long foregroundTime;
    /**
     * 切换至后台的时间
     */
    private long backgroundTime;
    public long localServerPort;


    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before initSdk, because initSdk calls getAppContext, which reads instance.
        instance = this;


        initSdk();


    }


    private void initSdk() {

        Logger.init(this);

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this.getApplicationContext());
        crashHandler.uploadPendingCrashLogs();

        HttpUtils.initOkGo(this);
        SecurityUtils.webViewJsInterfaceDefense(this);
        // When biometric hardware or enrolment is unavailable, the stored bio-auth flag is
        // overwritten with null.
        if (!BiometricSupport.isAvailable(this)) {
            PrefsHelper.putSecureString(this.getAppContext(), "PYPX_ENABLE_BIO_AUTH", null);
        }
        MixPushManager.startPushService(this, SPDBPushReceiver.class);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activeCount++;
                // Only the change from 0 to 1 counts as coming to the foreground, and only when
                // the started activity is a WebActivity. Example: background at 10000 ms and
                // foreground at 25000 ms gives notifyForeground(1, 15000). With no background time
                // recorded yet, backgroundTime is 0 and the delta equals foregroundTime.
                if (activeCount == 1 && WebActivity.class.isInstance(activity)) {
                    //切换至前台
                    foregroundTime = SystemClock.elapsedRealtime();
                    ((WebActivity) activity).notifyForeground(1, foregroundTime - backgroundTime);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activeCount--;
                // The toast shows whenever the last started activity stops, whatever its type.
                // backgroundTime is recorded only when that activity is a WebActivity, so
                // otherwise the next foreground delta is measured from the earlier value.
                if (activeCount < 1) {
                    ToastUtil.showShort(getApplicationContext(), "切换至后台");
                    if (WebActivity.class.isInstance(activity)) {
                        //切换至后台
                        backgroundTime = SystemClock.elapsedRealtime();
                        ((WebActivity) activity).notifyForeground(0, 0L);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static MLearning getInstance() {
        return instance;
    }
}
