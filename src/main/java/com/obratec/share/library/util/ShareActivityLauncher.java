/*
 * Opens ShareHandlerActivity for a result, passing the channel and the share JSON as intent
 * extras.
 */
package com.obratec.share.library.util;

import android.app.Activity;
import android.content.Intent;

import com.obratec.share.library.ShareHandlerActivity;

public class ShareActivityLauncher {

  public static void startShareActivity(Activity activity, int channel, String params, int requestCode) {
    // Returns silently when there is no activity or it is already finishing, so no result will
    // arrive.
    if (activity == null || activity.isFinishing()) return;
    Intent intent = new Intent(activity, ShareHandlerActivity.class);
    intent.putExtra(ShareHandlerActivity.EXTRA_SHOW_CHANNEL, channel);
    intent.putExtra(ShareHandlerActivity.EXTRA_SHARE_DATA, params);
    activity.startActivityForResult(intent, requestCode);
  }

}
