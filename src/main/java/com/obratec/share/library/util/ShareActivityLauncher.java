package com.obratec.share.library.util;

import android.app.Activity;
import android.content.Intent;

import com.obratec.share.library.ShareHandlerActivity;

public class ShareActivityLauncher {

  public static void startShareActivity(Activity activity, int channelRes, String params, int requestCode) {
    if (activity == null || activity.isFinishing()) return;
    Intent intent = new Intent(activity, ShareHandlerActivity.class);
    intent.putExtra("extra_show_channel", channelRes);
    intent.putExtra("extra_share_data", params);
    activity.startActivityForResult(intent, requestCode);
  }

}
