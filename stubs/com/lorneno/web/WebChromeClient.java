/*
 * Stand-in for the maker's AgentWeb fork com.lorneno.web (library not served): its WebChromeClient, the platform
 * android.webkit.WebChromeClient whose onProgressChanged also drives the AgentWeb progress indicator.
 */
package com.lorneno.web;

import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb agentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (agentWeb != null) {
            agentWeb.showProgress(newProgress);
        }
    }
}
