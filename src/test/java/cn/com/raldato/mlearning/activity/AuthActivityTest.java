/*
 * Drives AuthActivity under Robolectric against one local BackendServer that all tests share. The
 * "type" extra chooses the screen. Helpers click views, draw lock patterns and wait using the
 * await and idle helpers shared from SimpleWebActivityTest. Assertions read the shown fragment,
 * view texts, toasts and dialogs, the stored user, and the login the server received. Before each
 * test the server root property is set again and the UserManager singleton field is nulled through
 * reflection.
 */
package cn.com.raldato.mlearning.activity;

import static cn.com.raldato.mlearning.activity.SimpleWebActivityTest.await;
import static cn.com.raldato.mlearning.activity.SimpleWebActivityTest.canAuthenticate;
import static cn.com.raldato.mlearning.activity.SimpleWebActivityTest.idle;
import static cn.com.raldato.mlearning.activity.SimpleWebActivityTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.data.model.UserInfo;
import cn.com.raldato.mlearning.fragment.GestureLockFragment;
import cn.com.raldato.mlearning.fragment.PasswordLoginFragment;
import cn.com.raldato.mlearning.http.HttpUtils;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.util.CryptoUtil;
import cn.com.raldato.mlearning.util.prefs.SpPrefs;
import cn.com.raldato.mlearning.utils.SM4Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

/** Native login through AuthActivity as start2 opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    private static BackendServer server;
    private AuthActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; its directory is also where the finger test puts the
        // user image.
        server = new BackendServer(Files.createTempDirectory("backend").toFile()).start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshUser() throws Exception {
        // Set again before every test because one test points it at a closed loopback port.
        System.setProperty("mlearning.server.root", server.root());
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field means state stored by one test is not read back through the
        // same instance in the next.
        instance.set(null, null);
    }

    private static UserInfo user() {
        return UserManager.getInstance(RuntimeEnvironment.getApplication()).getUserInfo();
    }

    private void open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class).putExtra("type", type);
        // setup runs create, start and resume, and the type extra chooses which login screen
        // AuthActivity shows.
        activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    private Fragment shown() {
        // Idles first so a queued fragment switch has happened before the container is read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Draws the points (0..8, row by row) on the 3x3 view with the finger. */
    private void draw(int... points) {
        // A cell is a third of the view's width, and both axes use that width. Point p is at the
        // centre of column p % 3 and row p / 3; for example, point 5 on a 300 px view lands at
        // (250, 150).
        View view = activity.findViewById(R.id.nplv_lock_view);
        float cell = view.getWidth() / 3f;
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last UP and the rest MOVE; a one-point pattern gets
            // only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, (points[i] % 3 + 0.5f) * cell, (points[i] / 3 + 0.5f) * cell, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** FingerLoginFragment's "more" popup, then one of its choices. */
    private void more(int choice) {
        click(R.id.finger_more_tv);
        // There is no idle after this click; callers check the result through shown(), which
        // idles.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    private static JSONObject lastLogin() {
        // Takes the newest POST to auth/login, whose JSON body has a para field that
        // CryptoUtil.decrypt turns back into the login JSON. This throws if no login was posted.
        List<BackendServer.Posted> logins = server.getPosted("auth/login");
        return JSON.parseObject(CryptoUtil.decrypt(JSON.parseObject(logins.get(logins.size() - 1).body).getString("para")));
    }

    private static String dialogMessage() {
        // The message view is read before the dialog is dismissed, so it does not stay on top
        // during the next step.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        ShadowDialog.getLatestDialog().dismiss();
        return message.getText().toString();
    }

    private Intent awaitStarted(Class<?> cls) throws InterruptedException {
        AtomicReference<Intent> found = new AtomicReference<>();
        // Once started has returned an intent it is kept, so later polls by await return that same
        // intent instead of calling started again.
        return await(() -> found.get() != null ? found.get() : found.updateAndGet(none -> started(activity, cls)));
    }

    @Test
    public void orgListFromTheStandInAndItsFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        open(0);
        // Waits until the organisation list has been stored; the pattern requires orgId 9002 to
        // appear before 9101 in the stored JSON.
        String stored = await(() -> SpPrefs.getString(context, "spdb_org_list_json", null));
        assertTrue(stored, stored.matches(".*\"orgId\":\"9002\".*\"orgId\":\"9101\".*"));

        SpPrefs.putString(context, "spdb_org_list_json", null);
        System.setProperty("mlearning.server.root", "http://127.0.0.1:1/"); // nothing listens there
        open(0);
        // The failed request shows the timeout toast and leaves the stored list null.
        assertEquals("请求超时，请检查网络设置", await(ShadowToast::getTextOfLatestToast));
        assertNull(SpPrefs.getString(context, "spdb_org_list_json", null));

        // the network monitor tells the screen the network is gone: the next failure says so
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is reported and CONNECTIVITY_ACTION is broadcast, then
        // loadOrgList is called directly. The next failure must show the offline text instead of
        // the timeout text.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.loadOrgList();
        String offline = "当前网络不可用，请检查你的网络设置";
        // Polls until the latest toast is the offline text rather than asserting at once.
        await(() -> offline.equals(ShadowToast.getTextOfLatestToast()) ? offline : null);
    }

    @Test
    public void passwordLoginChecksFieldsThenRemembersAndCreatesGesture() throws Exception {
        open(0);
        assertTrue(shown() instanceof PasswordLoginFragment);
        // With an empty account the dialog asks for the user name; with an account but no password
        // it asks for the password.
        click(R.id.btn_login);
        assertEquals("请输入用户名", dialogMessage());
        ((EditText) activity.findViewById(R.id.et_account)).setText("test");
        EditText password = activity.findViewById(R.id.et_password);
        click(R.id.btn_login);
        assertEquals("请输入密码", dialogMessage());

        // Showing the password clears the transformation method, and hiding it restores a
        // PasswordTransformationMethod.
        click(R.id.button_show_password);
        assertNull(password.getTransformationMethod());
        click(R.id.button_show_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        password.setText("wrong");
        click(R.id.btn_login);
        assertEquals("用户名或密码错误", await(ShadowToast::getTextOfLatestToast));

        password.setText("Passw0rd");
        // Remember is ticked before the successful login, so the password gets stored and the
        // reopened screen fills in both fields.
        click(R.id.button_remember_psw);
        click(R.id.btn_login);
        await(() -> shown() instanceof GestureLockFragment ? true : null);
        assertEquals("10001", user().getUserId());
        // The stored password is kept under a key that is itself SM4-ECB encrypted from
        // PYPX_LOGIN_PSW with this key, and the value is encrypted with the same key.
        String key = WebConstants.getLongEncodedValue();
        String storedPassword = SpPrefs.getString(activity, SM4Utils.encryptEcb(key, "PYPX_LOGIN_PSW"), "");
        assertEquals("Passw0rd", SM4Utils.decryptEcb(key, storedPassword, "UTF-8"));
        assertEquals("9002", lastLogin().getString("orgId"));

        open(0);
        assertEquals("test", text(R.id.et_account));
        assertEquals("Passw0rd", text(R.id.et_password));
    }

    @Test
    public void gestureCreatedFromTwoMatchingDrawings() {
        // Type 1 creates a gesture. Fewer than four points is refused and the second drawing must
        // match the first. A match stores the points as the digit string 0125 and finishes the
        // activity.
        open(1);
        assertEquals("请绘制解锁图案", text(R.id.pat_tips_msg));
        draw(0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(R.id.pat_tips_msg));
        draw(0, 1, 2, 5);
        assertEquals("请再次绘制解锁图案", text(R.id.pat_tips_msg));
        draw(0, 1, 2, 4);
        assertEquals("与上次绘制不一致，请重新绘制", text(R.id.pat_tips_msg));
        draw(0, 1, 2, 5);
        assertEquals("0125", user().getUnlock());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordLoginAnsweredInTheBackgroundShowsGestureOnReturn() throws Exception {
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup();
        activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_account)).setText("test");
        ((EditText) activity.findViewById(R.id.et_password)).setText("Passw0rd");
        activity.findViewById(R.id.btn_login).performClick();
        // The login reply arrives while the activity is stopped with its state saved. The gesture
        // screen must still appear after start and resume.
        controller.pause().saveInstanceState(new Bundle()).stop();
        await(() -> shown() instanceof GestureLockFragment ? true : null);
        controller.start().resume();
        assertEquals("请绘制解锁图案", text(R.id.pat_tips_msg));
    }

    @Test
    public void gestureRightOnTheLastTryIsTaken() {
        user().setUnlock("0125");
        open(2);
        // Type 2 checks against the stored 0125, and four wrong drawings leave one try. The right
        // drawing on that last try is accepted: the activity does not finish and the prompt goes
        // back to its first text.
        for (int i = 0; i < 4; i++) draw(6, 7, 8, 5);
        assertEquals("图案错误，还可以尝试1次", text(R.id.pat_tips_msg));
        draw(0, 1, 2, 5);
        assertFalse(activity.isFinishing());
        assertEquals("请绘制解锁图案", text(R.id.pat_tips_msg));
    }

    @Test
    public void gestureVerifyCountsDownAndExpiredTokenGoesBackToLogin() throws Exception {
        user().setUserId("10001");
        user().setToken("unknown-token");
        user().setUnlock("0125");
        // A stored user id, token and gesture make type 0 open the gesture screen, and one wrong
        // drawing leaves four tries.
        open(0);
        assertTrue(shown() instanceof GestureLockFragment);
        draw(6, 7, 8, 5);
        assertEquals("图案错误，还可以尝试4次", text(R.id.pat_tips_msg));

        // The right gesture logs in with the unknown token. The activity then starts AuthActivity
        // with type 3, shows the expiry toast and clears the stored gesture.
        draw(0, 1, 2, 5);
        assertEquals(3, awaitStarted(AuthActivity.class).getIntExtra("type", -1));
        assertEquals("手势登录失效，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertNull(user().getUnlock());

        // Forgetting the gesture starts AuthActivity with type 0 and clears the stored user id.
        click(R.id.pat_forget);
        assertEquals(0, started(activity, AuthActivity.class).getIntExtra("type", -1));
        assertNull(user().getUserId());
    }

    @Test
    public void fingerLoginShowsStoredUserAndLogsInWithItsToken() throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        // One login through HttpUtils stores a user and token before the screen opens; await just
        // waits for the reply.
        HttpUtils.login(JSON.parseObject("{\"loginname\":\"test\",\"pwd\":\"Passw0rd\"}"), reply::set);
        await(reply::get);
        File images = new File(server.getFilesDir(), "userimage");
        images.mkdirs();
        // A 40x40 PNG named after user id 10001. The head-image check waits for a bitmap 40 px
        // wide, which shows the image came from this file.
        try (FileOutputStream out = new FileOutputStream(new File(images, "10001.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Touch enabled plus available biometrics make type 0 open the fingerprint screen, showing
        // the stored name and id.
        user().setTouch(true);
        canAuthenticate(true);
        open(0);
        assertEquals("测试用户", text(R.id.pat_username_tv));
        assertEquals("工号：10001", text(R.id.pat_pwd_tv));
        ImageView head = activity.findViewById(R.id.loginuserhead_img);
        await(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40 ? true : null);

        // The token is read before the biometric success and compared with the token sent in the
        // next auth/login.
        String token = user().getToken();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        awaitStarted(WebActivity.class);
        assertEquals(token, lastLogin().getString("token"));
    }

    @Test
    public void fingerMorePopupSwitchesToGestureOrPassword() {
        user().setTouch(true);
        user().setUnlock("0125");
        // Touch enabled while biometrics are unavailable shows the enrol toast first; the more
        // popup still offers gesture and password login.
        canAuthenticate(false);
        open(0);
        shown();
        assertEquals("请先录入指纹", ShadowToast.getTextOfLatestToast());
        more(R.id.finger_relative_login);
        assertTrue(shown() instanceof GestureLockFragment);
        // Pops the gesture fragment off the back stack before the popup is opened a second time.
        activity.getSupportFragmentManager().popBackStackImmediate();
        more(R.id.password_relative_login);
        assertTrue(shown() instanceof PasswordLoginFragment);
    }
}
