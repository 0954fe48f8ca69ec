package com.obratec.share.library.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obratec.share.library.callback.ShareListener;
import com.obratec.share.library.util.FileUtils;
import com.obratec.share.library.util.ShareConfig;
import com.obratec.share.library.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WeChatShare extends ShareHandler {

  /**
   * Created once in the constructor with the app id from ShareConfig, then reused for the install
   * check and for sending.
   */
  private IWXAPI wxApi;

  /**
   * Parsed JSON from the latest share call, read later on the background thread, so another share
   * call replaces it for any task that has not yet read it.
   */
  private JSONObject params;

  /**
   * Listener from the latest share call; both the not-installed failure and the broadcast results
   * are reported to it.
   */
  private ShareListener listener;

  private WeChatResultReceiver receiver;

  /**
   * Echoed unchanged as the first argument of every onShareResult call made here.
   */
  private int channel;

  public WeChatShare(Context context, int channel) {
    super(context);
    // Keeps the application context rather than the given one, so the handler holds no short-lived
    // Activity; register and unregister use this same context.
    this.context = context.getApplicationContext();
    this.channel = channel;
    wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), ShareConfig.getWeChatAppId(this.context));
  }

  /**
   * Current time in milliseconds, so two requests built in the same millisecond carry the same
   * transaction id.
   */
  private String createTransaction() {
    return String.valueOf(System.currentTimeMillis());
  }

  /**
   * Returns without waiting for WeChat: only the not-installed case is reported here, and the
   * share's own success or failure comes back through WeChatResultReceiver.
   */
  private void sendShareRequest() {
    if (wxApi.isWXAppInstalled()) {
      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = createTransaction();

      // getIntValue gives 0 for a missing key, so an absent scene shares to a chat session, while
      // any value other than 0, 1 or 2 goes to the timeline.
      int scene = params.getIntValue("scene");
      switch (scene) {
        case 0:
          req.scene = SendMessageToWX.Req.WXSceneSession;// 会话
          break;
        case 1:
          req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
          break;
        case 2:
          req.scene = SendMessageToWX.Req.WXSceneFavorite;// 收藏
          break;
        default:
          req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
          break;
      }

      req.message = buildMediaMessage(params);
      wxApi.sendReq(req);
    } else {
      // Status 2 is the failure code of onShareResult; the listener is told before the toast is
      // posted.
      if (listener != null) listener.onShareResult(channel, 2);
      // runs on the ShareTask thread: the toast needs the main looper
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          ToastUtils.showToast(context, "分享失败，请先安装微信客户端", true);
        }
      });
    }
  }

  /**
   * 构建分享媒体消息
   */
  protected WXMediaMessage buildMediaMessage(JSONObject params) {
    // A top-level text key takes priority: the message becomes plain text, and message, media and
    // thumb are not read at all.
    WXMediaMessage message = new WXMediaMessage();

    WXMediaMessage.IMediaObject mediaObject;
    if (params.getString("text") != null) {
      WXTextObject textObject = new WXTextObject();
      mediaObject = textObject;
      textObject.text =  params.getString("text");
      message.description = textObject.text;
    } else {
      // Without text, both message and its nested media object must be present, since their fields
      // are read directly.
      JSONObject messageParams = params.getJSONObject("message");
      JSONObject mediaParams = messageParams.getJSONObject("media");
      message.title = messageParams.getString("title");
      message.description = messageParams.getString("description");

      // Scaled to at most 320 pixels on the long side and recycled right after setThumbImage, so
      // the message cannot rely on the bitmap afterwards.
      Bitmap thumb = loadThumb(messageParams, "thumb");
      if (thumb != null) {
        message.setThumbImage(thumb);
        thumb.recycle();
      }

      // 未指定类型时按网页分享
      int type = 7;
      // The key is checked with get first because getInteger returns a null Integer for a missing
      // key, and unboxing that into type would throw.
      if (mediaParams.get("type") != null) {
        type = mediaParams.getInteger("type");
      }

      // 1 app data, 2 emoji, 3 file, 4 image, 5 music, 6 video; 7 and any other value build a web
      // page from webpageUrl.
      switch (type) {
        case 1:
          WXAppExtendObject appdata = new WXAppExtendObject();
          mediaObject = appdata;
          appdata.extInfo = mediaParams.getString("extInfo");
          appdata.filePath = mediaParams.getString("url");
          break;
        case 2:
          WXEmojiObject wxEmojiObject = new WXEmojiObject();
          mediaObject = wxEmojiObject;
          // Emoji bytes are read from the emotion URI through openStream; if it cannot be opened
          // or read, emojiData stays unset.
          InputStream ins = openStream(mediaParams.getString("emotion"));
          if (ins != null)
            try {
              wxEmojiObject.emojiData = FileUtils.readBytes(ins);
            } catch (IOException e) {
              e.printStackTrace();
            }
          break;
        case 3:
          WXFileObject wxFileObject = new WXFileObject();
          mediaObject = wxFileObject;
          wxFileObject.filePath = mediaParams.getString("file");
          break;
        case 4:
          // Loaded at full size because sample 0 turns off scaling, then recycled right after
          // WXImageObject is built from it.
          Bitmap bitmap = loadBitmap(messageParams.getJSONObject("media"), "image", 0);
          WXImageObject imageObject = new WXImageObject(bitmap);
          mediaObject = imageObject;
          if (bitmap != null) {
            bitmap.recycle();
          }
          break;
        case 5:
          WXMusicObject musicObject = new WXMusicObject();
          mediaObject = musicObject;
          musicObject.musicUrl = mediaParams.getString("musicUrl");
          musicObject.musicDataUrl = mediaParams.getString("musicDataUrl");
          break;
        case 6:
          WXVideoObject videoObject = new WXVideoObject();
          mediaObject = videoObject;
          videoObject.videoUrl = mediaParams.getString("videoUrl");
          break;
        default:
          WXWebpageObject webpageObject = new WXWebpageObject(mediaParams.getString("webpageUrl"));
          mediaObject = webpageObject;
          break;
      }// end switch
    }// end else

    // 将所有媒体类型都在这赋值一下
    message.mediaObject = mediaObject;
    return message;
  }

  /**
   * Returns null when the key is missing, the URI cannot be opened or reading fails. sample is the
   * largest allowed side in pixels; 0 or less keeps the decoded size.
   */
  protected Bitmap loadBitmap(JSONObject params, String key, int sample) {
    Bitmap bitmap = null;
    try {
      if (params.getString(key) == null) return bitmap;

      InputStream is = openStream(params.getString(key));
      if (is == null) return bitmap;

      BitmapFactory.Options options = new BitmapFactory.Options();
      Bitmap decoded = BitmapFactory.decodeStream(is, null, options);

      // With sample 320, a 1280x720 image is wider than tall, so w = 320 and h = 320*720/1280 =
      // 180. A 600x900 image gives w = 320*600/900 = 213 by integer division and h = 320. An image
      // within 320 on both sides is left as decoded.
      if (sample > 0 && (options.outWidth > sample || options.outHeight > sample)) {
        int w, h;
        if (options.outWidth > options.outHeight) {
          w = sample;
          h = sample * options.outHeight / options.outWidth;
        } else {
          w = sample * options.outWidth / options.outHeight;
          h = sample;
        }
        // The full-size bitmap is recycled once the scaled copy exists, so only one bitmap leaves
        // this method.
        Bitmap tmp = Bitmap.createScaledBitmap(decoded, w, h, true);
        decoded.recycle();
        decoded = tmp;
      }
      is.close();
      bitmap = decoded;
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * Chooses a source from the form of the URI. http and https URLs are first downloaded into the
   * cache by FileUtils.downloadFile; data:image strings are base64-decoded from the text after the
   * first comma. Returns null if the download fails or the file does not exist.
   */
  protected InputStream openStream(String uri) {
    try {
      if (URLUtil.isHttpUrl(uri) || URLUtil.isHttpsUrl(uri)) {
        File file = FileUtils.downloadFile(context, uri);
        if (file == null) return null;
        return new FileInputStream(file);
      } else if (uri.startsWith("data:image")) {
        String base64 = uri.substring(uri.indexOf(",") + 1);
        byte[] bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        return new ByteArrayInputStream(bytes);
      } else if (uri.startsWith("external://")) {
        File root = Environment.getExternalStorageDirectory();
        String path = root.getAbsolutePath() + uri.substring(11);
        return new FileInputStream(path);
      } else {
        return new FileInputStream(uri);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Thumbnails share the loading path of images but are limited to 320 pixels on their longer
   * side.
   */
  protected Bitmap loadThumb(JSONObject params, String key) {
    return loadBitmap(params, key, 320);
  }

  /**
   * Listens for the action built from the app's package name plus .share.action.WEIXIN_CALLBACK.
   * On Android 13 and later the receiver is registered as not exported, so broadcasts sent by
   * other apps do not reach it.
   */
  public void register() {
    // 注册微信回调广播
    receiver = new WeChatResultReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(context.getPackageName() + ".share.action.WEIXIN_CALLBACK");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(receiver, filter);
    }
  }

  /**
   * params is the JSON string read by buildMediaMessage. A null string returns before any task
   * starts, after the listener has already been stored.
   */
  public void share(String params, ShareListener listener) {
    this.params = JSON.parseObject(params);
    this.listener = listener;
    if (params == null) return;
    // 分享
    new ShareTask().execute();
  }

  /**
   * Does nothing if register never ran, because receiver is still null.
   */
  public void unregister() {
    if (context != null && receiver != null) {
      context.unregisterReceiver(receiver);
    }
  }

  /**
   * Moves sendShareRequest off the main thread, because openStream may download files over the
   * network.
   */
  public class ShareTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
      sendShareRequest();
      return null;
    }
  }

  /**
   * 接收微信回调事件的广播接收器
   */
  private class WeChatResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only broadcasts carrying weixin_result are handled. Code 0 maps to status 1 with a success
      // toast; any other code maps to status 2 without a toast.
      if (intent.hasExtra("weixin_result")) {
        int errorCode = intent.getIntExtra("weixin_result", -2);
        boolean success = errorCode == 0;
        if (success) {
          if (listener != null) listener.onShareResult(channel, 1);
          ToastUtils.showToast(context, "分享成功", true);
        } else {
          if (listener != null) listener.onShareResult(channel, 2);
        }
      }
    }
  }

}
