/*
 * Stand-in for the maker's AgentWeb fork com.lorneno.web (library not served): AgentWebUtils, only
 * clearWebViewAllCache (WebView HTTP cache, web storage, cookies and the WebView cache folders). Main thread only.
 */
package com.lorneno.web;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.io.File;

public final class AgentWebUtils {
    private AgentWebUtils() {
    }

    public static void clearWebViewAllCache(Context context) {
        try {
            WebView webView = new WebView(context.getApplicationContext());
            webView.clearCache(true);
            webView.destroy();
        } catch (RuntimeException ignored) {
            // no WebView provider on this device
        }
        WebStorage.getInstance().deleteAllData();
        CookieManager.getInstance().removeAllCookies(null);
        File cache = context.getCacheDir();
        File[] children = cache == null ? null : cache.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().toLowerCase().contains("webview")) {
                    delete(child);
                }
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
