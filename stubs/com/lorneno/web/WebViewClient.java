/*
 * Stand-in for the maker's AgentWeb fork com.lorneno.web (library not served): its WebViewClient, the platform
 * android.webkit.WebViewClient plus AgentWeb's handling of links to other apps (OpenOtherPageWays,
 * interceptUnkownUrl) and of main-frame errors (the error layout of setMainFrameErrorView).
 */
package com.lorneno.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb agentWeb;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleOtherApp(view, request.getUrl());
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleOtherApp(view, Uri.parse(url));
    }

    private boolean handleOtherApp(WebView view, Uri uri) {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file") || scheme.equals("about")
                || scheme.equals("javascript") || scheme.equals("data") || scheme.equals("blob")) {
            return false;
        }
        if (agentWeb == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean known = view.getContext().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        if (known && agentWeb.openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DERECT) {
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }
        return !known ? agentWeb.interceptUnknownUrl : true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (agentWeb != null && request.isForMainFrame()) {
            agentWeb.showErrorPage();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (agentWeb != null) {
            agentWeb.showProgress(100);
        }
    }
}
