/*
 * Base activity that runs device checks when each subclass is created. On an emulator or a rooted
 * device it shows a dialog whose confirmation kills the process after 1.5 s. Otherwise it attaches
 * a screen-capture guard that warns by toast on screenshots, and stores the URI of a VIEW intent
 * as the deep link in shared SystemInfo. The back key is swallowed. On API level 21 and lower,
 * pausing while another package's activity is on top shows a warning dialog.
 */
package cn.com.raldato.mlearning.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.data.model.MediaState;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.util.DeviceUtil;
import cn.com.raldato.mlearning.util.DialogHelper;
import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.util.screen.ScreenCaptureGuard;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    private ScreenCaptureGuard screenGuard;

    /**
     * Waits 1.5 s on the calling thread, then kills this process. System.exit(1) follows as a
     * second way out.
     */
    private void exitApp() {
        try {
            Thread.sleep(1500);
        } catch (InterruptedException ignored) {
        }
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

    private void checkSecurity() {
        // An emulator stops setup here, so no capture guard is attached and no deep link is read.
        if (DeviceUtil.isEmulator()) {
            DialogHelper.showCancelableDialog(this, "禁止在模拟器运行", "提示信息", null, null, new WebConstants.ResultCallback() {
                @Override
                public void accept(Object o) {
                    exitApp();
                }
            }, null, false);
            return;
        }
        // A rooted device gets the dialog but does not return, so setup continues below.
        if (DeviceUtil.isRooted()) {


            DialogHelper.showCancelableDialog(this, "请在未ROOT的手机上运行", "提示信息", null, null, new WebConstants.ResultCallback() {
                @Override
                public void accept(Object o) {
                    exitApp();
                }
            }, null, false);

        }


        // Stored so onDestroy can stop it. It stays null when the emulator branch returned early,
        // which is why onDestroy checks for null.
        screenGuard = ScreenCaptureGuard.attach(this);
        screenGuard.setCaptureListener(new ScreenCaptureGuard.CaptureListener() {
            @Override
            public void onCapture(String path) {
                ToastUtil.showShort(BaseActivity.this, "您正在使用截屏功能，请确保数据安全");
            }
        });
        screenGuard.start();

        this.handleViewIntent();
    }

    public void handleViewIntent() {
        Intent intent = this.getIntent();
        // Only ACTION_VIEW intents are recorded. Their data URI, which may be null, is written
        // into the shared state.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            SystemInfo info = SystemInfo.getInstance();
            MediaState mobileInfo = info.getState();
            mobileInfo.setDeepLink(uri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.checkSecurity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.screenGuard != null)
            this.screenGuard.stop();
        DialogHelper.dismissDialog();
    }

    /**
     * Back is consumed for every subclass that does not override this. Other keys return false
     * without passing through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only on API level 21 or lower. The first entry of getRunningTasks is taken as the top
        // task, and its package is compared with the app id case-insensitively.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) MLearning.getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List task = am.getRunningTasks(1);
            if (task != null) {
                String packageName = ((ActivityManager.RunningTaskInfo) task.get(0)).topActivity.getPackageName();
                if (!packageName.equalsIgnoreCase("cn.com.raldato.mlearning")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("警告");
                    builder.setPositiveButton("检测到窗口被劫持", null);
                    builder.show();
                }
            }
        }

    }

}
