/*
 * Receives share outcomes: adds a channel-and-status result callback to the inherited IUiListener
 * callbacks.
 */
package com.obratec.share.library.callback;

import com.tencent.tauth.IUiListener;

public interface ShareListener extends IUiListener {

  /**
   * 分享结果（微信分享成功或失败）
   *
   * @param status 1分享成功，2分享失败
   */
  void onShareResult(int channel, int status);
}
