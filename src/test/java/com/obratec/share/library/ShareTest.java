/*
 * Drives the share flow end to end under Robolectric. A test starts a share from a bare page
 * activity, either through ShareUtils or directly through ShareActivityLauncher. runShare takes
 * the request the page started for result and runs ShareHandlerActivity with that intent. The
 * WeChat and QQ helpers then answer the outgoing intent the way those apps would. reportToPage
 * passes the handler's result to ShareStatusReporter and reads the local broadcast that setUp's
 * receiver stored in toPage, so each test checks both the intent sent to the channel and the JSON
 * the page receives.
 */
package com.obratec.share.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obratec.share.library.util.ShareActivityLauncher;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.raldato.mlearning.util.share.ShareStatusReporter;
import cn.com.raldato.mlearning.wxapi.WXEntryActivity;
import cn.com.raldato.mlearning.utils.share.ShareUtils;

/** The page's WXShare / QQShare: ShareUtils -> ShareActivityLauncher -> ShareHandlerActivity -> channel -> result to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareTest {

    /**
     * Image payload for the shareImage action, sent inline in the JSON; the test only checks that
     * the resulting QQ request points at a real local file.
     */
    private static final String PNG_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    /**
     * Caller of every share; runShare reads the startActivityForResult calls that Robolectric
     * recorded on it.
     */
    private Activity page;
    /**
     * Every ACTION_SHARE_RESULT broadcast, in arrival order; reportToPage expects exactly one
     * entry, so a test that shares more than once clears it between rounds.
     */
    private final List<Intent> toPage = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so it can start activities
        // for result like a live page.
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered on the application's LocalBroadcastManager; its deliveries are posted to the
        // main looper, which is why reportToPage idles the looper before reading toPage.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                toPage.add(intent);
            }
        }, new IntentFilter(ShareStatusReporter.ACTION_SHARE_RESULT));
    }

    @Test
    public void wxShareWithoutWeChatTellsPageNotInstalled() throws Exception {
        // No WeChat package is installed in the shadow package manager, so the share has no app to
        // send to.
        ShareUtils.WXShare(page, "{\"scene\":0,\"message\":{\"title\":\"t\",\"media\":{\"webpageUrl\":\"http://127.0.0.1/x\"}}}");
        // Channel 1 is the value the launcher puts in extra_show_channel for WeChat.
        ShareHandlerActivity share = runShare(1);
        await(share::isFinishing);
        assertEquals("分享失败，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        JSONObject msg = reportToPage(share, "WXShare");
        // For this case the outer status is "0" and data.status is 2.
        assertEquals("0", msg.getString("status"));
        assertEquals(2, msg.getJSONObject("data").getIntValue("status"));
    }

    @Test
    public void wxShareAnswerFromWeChatReachesThePage() throws Exception {
        // Installs a WeChat package signed with the SDK's certificate, so the SDK's
        // installed-and-signed check passes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChatPackage());
        // Two rounds: errCode 0 (success) and -2 (the SDK's user-cancel code), with the outer
        // status each should give the page; data.status is checked at the end of the loop as 1 and
        // 2.
        int[] answers = {0, -2};
        String[] results = {"1", "0"};
        for (int i = 0; i < answers.length; i++) {
            // Cleared each round because reportToPage asserts exactly one broadcast.
            toPage.clear();
            // scene 1 must arrive at WeChat as WXSceneTimeline, as checked below.
            ShareUtils.WXShare(page, "{\"scene\":1,\"message\":{\"title\":\"t\",\"media\":{\"webpageUrl\":\"http://127.0.0.1/x\"}}}");
            ShareHandlerActivity share = runShare(1);
            Intent toWeChat = toWeChat();
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = answers[i];
            // Copies the request's transaction so the answer is matched to the pending share.
            resp.transaction = toWeChat.getStringExtra("_wxapi_basereq_transaction");
            // Starting WXEntryActivity with WeChat's intent is how the answer reaches the app.
            Robolectric.buildActivity(WXEntryActivity.class, answerFromWeChat(resp)).setup();
            await(share::isFinishing);
            JSONObject msg = reportToPage(share, "WXShare");
            assertEquals(results[i], msg.getString("status"));
            assertEquals(i == 0 ? 1 : 2, msg.getJSONObject("data").getIntValue("status"));
        }
    }

    @Test
    public void wxShareWithoutSceneGoesToChat() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChatPackage());
        // With no scene key, the request must fall back to WXSceneSession.
        ShareUtils.WXShare(page, "{\"message\":{\"title\":\"t\",\"media\":{\"webpageUrl\":\"http://127.0.0.1/x\"}}}");
        runShare(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, toWeChat().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    /** the share's request to WeChat, past the share screen's own start */
    private static Intent toWeChat() throws InterruptedException {
        // Drains started activities, skipping the share screen's own start and any other intent,
        // until one targets com.tencent.mm; each await allows about five seconds.
        Intent sent;
        do {
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!sent.getComponent().getPackageName().equals("com.tencent.mm"));
        return sent;
    }

    /** WeChat's answer to the share, as WeChat sends it to this app's .wxapi.WXEntryActivity */
    private static Intent answerFromWeChat(SendMessageToWX.Resp resp) {
        // One-element array so the anonymous context can hand the captured intent back.
        Intent[] sent = new Intent[1];
        // A context that reports WeChat's package name, so MMessageActV2 builds the intent as if
        // sent by WeChat; startActivity only records the intent.
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addresses this app's package, so the intent goes to its WXEntryActivity.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.launchMode = 1; // a plain startActivity
        args.bundle = new Bundle();
        // The response is written into the bundle the way the SDK serialises it.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send returns false when it builds nothing, and then sent[0] would stay null.
        assertTrue(MMessageActV2.send(weChat, args));
        return sent[0];
    }

    /** WeChat, signed with the certificate that the WeChat SDK checks */
    private static PackageInfo weChatPackage() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The certificate is read by reflection from the SDK's own constant, so the fake package
        // carries exactly the signature the SDK compares against.
        String certificate = ReflectionHelpers.getStaticField(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        info.signatures = new Signature[]{new Signature(certificate)};
        return info;
    }

    @Test
    public void qqShareWithoutQQTellsPageNotInstalled() throws Exception {
        // QQ scene "0" is friends (channel 8); scene "1" is Qzone (channel 16).
        ShareUtils.QQShare(page, "{\"scene\":\"0\",\"title\":\"t\",\"url\":\"http://127.0.0.1/x\"}");
        ShareHandlerActivity share = runShare(8);
        // Checked without await: on this path the handler is already finishing when setup()
        // returns.
        assertTrue(share.isFinishing());
        assertEquals("分享失败，请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(2, reportToPage(share, "QQShare").getJSONObject("data").getIntValue("status"));
    }

    @Test
    public void qqFriendImageShareCompletes() throws Exception {
        installQQ();
        ShareUtils.QQShare(page, "{\"scene\":\"0\",\"action\":\"shareImage\",\"title\":\"t\",\"image\":\"" + PNG_BASE64 + "\"}");
        ShareHandlerActivity share = runShare(8);
        Intent toQQ = answerFromQQ(share, Activity.RESULT_OK);
        // QQ's image request type.
        assertEquals(5, toQQ.getIntExtra("req_type", 0));
        // The base64 image was written to a file, and its path travels as imageLocalUrl.
        assertTrue(new File(toQQ.getStringExtra("imageLocalUrl")).isFile());
        await(share::isFinishing);
        JSONObject msg = reportToPage(share, "QQShare");
        assertEquals("1", msg.getString("status"));
        // The page learns which channel the share went through.
        assertEquals(8, msg.getJSONObject("data").getIntValue("channel"));
    }

    @Test
    public void qqAudioAndQzoneTextShares() throws Exception {
        installQQ();
        ShareUtils.QQShare(page, "{\"scene\":\"0\",\"action\":\"shareAudio\",\"title\":\"t\",\"image\":\"http://127.0.0.1/i.png\",\"flashUrl\":\"http://127.0.0.1/a.mp3\"}");
        assertEquals(2, answerFromQQ(runShare(8), Activity.RESULT_OK).getIntExtra("req_type", 0)); // QQ's audio type
        ShareUtils.QQShare(page, "{\"scene\":\"1\",\"action\":\"shareText\",\"text\":\"hello\"}");
        assertEquals("hello", answerFromQQ(runShare(16), Activity.RESULT_OK).getStringExtra("summary")); // the mood's text
    }

    @Test
    public void qzoneNewsWithoutImageUsesAppIconAndReportsCancel() throws Exception {
        installQQ();
        // No image key: the Qzone request still has to carry a picture.
        ShareUtils.QQShare(page, "{\"scene\":\"1\",\"title\":\"t\",\"description\":\"d\",\"url\":\"http://127.0.0.1/x\"}");
        ShareHandlerActivity share = runShare(16);
        Intent toQZone = answerFromQQ(share, Activity.RESULT_CANCELED);
        assertEquals("qzone", toQZone.getStringExtra("share_target"));
        // The first imageUrl entry must be a file that exists on the device.
        assertTrue(new File(toQZone.getStringArrayListExtra("imageUrl").get(0)).isFile());
        await(share::isFinishing);
        JSONObject msg = reportToPage(share, "QQShare");
        assertEquals(16, msg.getJSONObject("data").getIntValue("channel"));
        // A canceled answer from QQ reports data.status 3.
        assertEquals(3, msg.getJSONObject("data").getIntValue("status"));
    }

    @Test
    public void systemSmsAndMailChannelsHandOverToSystemIntents() {
        // One payload for all three channels; phone and email are used by the SMS and mail URIs.
        String data = "{\"title\":\"t\",\"description\":\"d\",\"url\":\"http://127.0.0.1/x\",\"phone\":\"10086\",\"email\":\"a@b.c\"}";
        int[] channels = {ShareHandlerActivity.CHANNEL_SYSTEM, ShareHandlerActivity.CHANNEL_SMS, ShareHandlerActivity.CHANNEL_EMAIL};
        String[] actions = {Intent.ACTION_CHOOSER, Intent.ACTION_SENDTO, Intent.ACTION_SENDTO};
        String[] uris = {null, "smsto:10086", "mailto:a@b.c"};
        for (int i = 0; i < channels.length; i++) {
            // Called directly with request code 20112, without ShareUtils.
            ShareActivityLauncher.startShareActivity(page, channels[i], data, 20112);
            ShareHandlerActivity share = runShare(channels[i]);
            // The handler hands over to a system intent: a chooser, or SENDTO with a scheme URI.
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(actions[i], sent.getAction());
            assertEquals(uris[i], sent.getDataString());
            // Status 1 is already in the result intent right after the hand-over; the handler does
            // not wait for an answer from the target app.
            assertEquals(1, shadowOf(share).getResultIntent().getIntExtra("extra_share_status", -1));
            // The SMS body is the description and the URL joined by a newline.
            if (i == 1) assertEquals("d\nhttp://127.0.0.1/x", sent.getStringExtra("sms_body"));
        }
    }

    /** the launcher's intent, started for result 20112, run in ShareHandlerActivity */
    private ShareHandlerActivity runShare(int channel) {
        // Takes the oldest recorded request, so each test must use its requests in order or the
        // checks below fail.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(20112, started.requestCode);
        assertEquals(ShareHandlerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(channel, started.intent.getIntExtra("extra_show_channel", -1));
        // The page's intent is handed to a new ShareHandlerActivity, as the system would do.
        return Robolectric.buildActivity(ShareHandlerActivity.class, started.intent).setup().get();
    }

    /** the share's request to the QQ app, answered with resultCode */
    private Intent answerFromQQ(ShareHandlerActivity share, int resultCode) throws Exception {
        // The request to QQ may be started after setup() returns, so this polls for it.
        await(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toQQ = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, toQQ.intent.getPackage());
        // Feeds onActivityResult the chosen result code with null data, as a QQ answer.
        shadowOf(share).receiveResult(toQQ.intent, resultCode, null);
        return toQQ.intent;
    }

    /** the result returned to the page, reported as jsbridge.ActivityResultHandler does for request 20112 */
    private JSONObject reportToPage(ShareHandlerActivity share, String function) {
        // The handler returns RESULT_OK in every checked case; the share outcome travels in
        // extra_share_status.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Intent result = shadowOf(share).getResultIntent();
        new ShareStatusReporter().report(result.getIntExtra("extra_show_channel", -1), result.getIntExtra("extra_share_status", -1));
        // Runs the posted local broadcast so toPage is filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, toPage.size());
        assertEquals(function, toPage.get(0).getStringExtra(ShareStatusReporter.EXTRA_FUNCTION));
        JSONObject msg = JSON.parseObject(toPage.get(0).getStringExtra(ShareStatusReporter.EXTRA_MESSAGE));
        assertNotNull(msg.getJSONObject("data"));
        return msg;
    }

    private void installQQ() {
        // Registers an activity in QQ's package with an ACTION_SEND text/plain filter, so intent
        // resolution finds QQ without a real package install.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName qq = new ComponentName(Tencent.QQ_PACKAGE, Tencent.QQ_PACKAGE + ".ShareActivity");
        pm.addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The MIME type is a constant literal, so this checked exception would only mean a
            // broken test.
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(qq, filter);
    }

    /**
     * Up to 500 rounds of main-looper idling with 10 ms sleeps, about five seconds, then fails if
     * the condition is still false.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
