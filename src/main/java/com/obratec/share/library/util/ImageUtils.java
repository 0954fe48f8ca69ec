/*
 * Image helpers that turn base64 strings or downloaded URLs into bitmaps and save bitmaps into the
 * app's external Pictures folder. resolveImagePath ties them together: it sends URL and base64
 * input through downloadBitmap or decodeBase64Bitmap and then saveBitmapToFile. It returns local
 * paths unchanged and returns null for anything it cannot handle.
 */
package com.obratec.share.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

  /**
   * base64转bitmap
   */
  public static Bitmap decodeBase64Bitmap(String string) {
    // Decodes the whole string with Base64.DEFAULT and strips no data: prefix, so the input must
    // be raw base64.
    byte[] encodeByte = Base64.decode(string, Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
  }

  /**
   * 从网络下载图片（bitmap）
   */
  public static Bitmap downloadBitmap(String urlString) {
    try {
      URL url = new URL(urlString);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.connect();
      InputStream input = connection.getInputStream();
      // Returns null on I/O failure, and also when the response body cannot be decoded as an
      // image.
      return BitmapFactory.decodeStream(input);
    } catch (IOException e) {
      return null;
    }
  }

  public static File createImageFile(Context context) {
    // Create an image file name
    File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    if (!storageDir.exists()) {
      boolean created = storageDir.mkdirs();
      if (!created) return null;
    }
    // The name has minute resolution from day, month, year, hour and minute, so two saves within
    // the same minute target the same file.
    String fileName = "spdb_" + new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date()) + ".jpg";
    String path = storageDir.getPath() + File.separator + fileName;
    return new File(path);
  }

  /**
   * 判断base64是否是图像
   */
  public static boolean isBase64Image(String base64) {
    // Any decode exception, including invalid base64, yields false, and so does input that decodes
    // but is not an image.
    try {
      byte[] encodeByte = Base64.decode(base64, Base64.DEFAULT);
      Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
      return bitmap != null;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * 将图片路径解析成本地路径（网络、base64图片下载/转换为本地文件，返回本地文件路径）
   *
   * @param path    网络url，base64
   * @param context 上下文
   * @return 如果是base64格式和网络图片地址转换成文件路径
   */
  public static String resolveImagePath(String path, Context context) {
    // Checks run in order: http(s) URL, decodable base64 image, then a path starting with a slash.
    // URL and base64 images are re-encoded into a new file and that path is returned, while
    // anything else gives null.
    if (URLUtil.isHttpUrl(path) || URLUtil.isHttpsUrl(path)) {
      Bitmap bitmap = downloadBitmap(path);
      return saveBitmapToFile(bitmap, context);
    } else if (isBase64Image(path)) {
      Bitmap bitmap = decodeBase64Bitmap(path);
      return saveBitmapToFile(bitmap, context);
    } else if (path != null && path.startsWith("/")) {
      return new File(path).getAbsolutePath();
    } else {
      return null;
    }
  }

  /**
   * 将bitmap保存到本地
   */
  public static String saveBitmapToFile(Bitmap bitmap, Context context) {
    // Returns null without writing when the Pictures folder cannot be created or the bitmap is
    // null.
    File photoFile = createImageFile(context);
    if (photoFile == null || bitmap == null) return null;

    try {
      FileOutputStream fos = new FileOutputStream(photoFile);
      // Written as PNG, a lossless format for which Android ignores the quality value of 90.
      bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
      fos.close();
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
    }
    return photoFile.getAbsolutePath();
  }

}
