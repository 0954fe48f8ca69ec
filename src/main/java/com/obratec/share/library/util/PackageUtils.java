/*
 * Checks whether a package is installed, with shortcuts for the QQ and WeChat client package
 * names.
 */
package com.obratec.share.library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

  /**
   * 判断包是否存在
   */
  public static boolean isAppInstalled(Context context, String packageName) {
    // A null or empty name returns false at once. Otherwise the package counts as installed when
    // getPackageInfo finds it, and NameNotFoundException means it is absent.
    if (TextUtils.isEmpty(packageName)) return false;
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 判断QQ客户端是否安装
   */
  public static boolean isQQInstalled(Context context) {
    return isAppInstalled(context, "com.tencent.mobileqq");
  }

  /**
   * 判断微信客户端是否安装
   */
  public static boolean isWeChatInstalled(Context context) {
    return isAppInstalled(context, "com.tencent.mm");
  }

}
