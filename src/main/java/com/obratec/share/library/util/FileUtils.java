/*
 * Provides file helpers for sharing: downloads a URL into the app's cache folder, picks that
 * folder, and reads a stream into bytes. downloadFile uses getCacheDirectory, which prefers an
 * external app folder and falls back to internal cache. WeChatShare.openStream downloads through
 * it, and readBytes turns the resulting streams into emoji data.
 */
package com.obratec.share.library.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUtils {

  /**
   * 将目标网络地址的文件下载到 本应用 缓存目录，返回本地文件
   *
   * @param context 此应用的上下文
   * @param target  目标地址
   */
  public static File downloadFile(Context context, String target) {
    // Returns null on a non-200 response, a malformed URL or any I/O failure while connecting or
    // copying.
    try {
      URL url = new URL(target);
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.connect();
      if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        InputStream inputStream = urlConnection.getInputStream();
        File file = getCacheDirectory(context);
        // 文件名
        String fileName = target.substring(target.lastIndexOf("/") + 1);
        File cacheFile = new File(file, fileName);
        FileOutputStream outputStream = new FileOutputStream(cacheFile);
        // Copied in 4 KB chunks until read returns -1.
        byte buffer[] = new byte[4 * 1024];
        int temp;
        while ((temp = inputStream.read(buffer)) != -1) {
          outputStream.write(buffer, 0, temp);
        }
        outputStream.close();
        return cacheFile;
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 获取SD卡缓存目录，如果没有SD卡，则使用系统默认的缓存目录
   */
  public static File getCacheDirectory(Context context) {
    File cacheDir = null;
    // The external candidate is a cache folder under the app's external Downloads directory. It is
    // used only when external storage is mounted and the folder exists or can be created;
    // otherwise the internal cache directory is returned.
    String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
    if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
      cacheDir = new File(path, "cache");
      if (!cacheDir.isDirectory()) {
        cacheDir.mkdirs();
      }
    }
    if (cacheDir == null || !cacheDir.isDirectory()) {
      cacheDir = context.getCacheDir();
    }
    return cacheDir;
  }

  /**
   * 将流写入字节数组
   */
  public static byte[] readBytes(InputStream input) throws IOException {
    // Reads to end of stream in 1 KB chunks and does not close the stream, which stays with the
    // caller.
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffers = new byte[1024];
    int readed;
    while ((readed = input.read(buffers)) != -1) {
      output.write(buffers, 0, readed);
    }
    return output.toByteArray();
  }

}
