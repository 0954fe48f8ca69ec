/*
 * Stand-in for the maker's AgentWeb fork com.lorneno.web.AgentWeb (library not served), on android.webkit.WebView.
 * Builder chain: with(activity).setAgentWebParent(..).useDefaultIndicator(..).setWebChromeClient(..)
 * .setWebViewClient(..).setMainFrameErrorView(..).setSecurityType(..).setOpenOtherPageWays(..).interceptUnkownUrl()
 * .createAgentWeb().readyWithToken(token).go(url). The WebView is placed in the given parent with a thin progress
 * indicator and the error layout (shown on a main-frame error; a click on it reloads). JS objects are added with
 * addJavascriptInterface; quickCallJs calls a page function through evaluateJavascript with its arguments as JS
 * string literals; the token is sent as the "token" header of http(s) page loads.
 */
package com.lorneno.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AgentWeb {
    public enum SecurityType {
        /** Any object may be added to the page. */
        DEFAULT_CHECK,
        /** Only objects with @JavascriptInterface methods are added; no file access from file: URLs. */
        STRICT_CHECK
    }

    private final Activity activity;
    private final WebView webView;
    private final FrameLayout frame;
    private final ProgressBar indicator;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View errorView;
    private final SecurityType securityType;
    final DefaultWebClient.OpenOtherPageWays openOtherPageWays;
    final boolean interceptUnknownUrl;
    private String token;

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private AgentWeb(AgentBuilder b) {
        activity = b.activity;
        securityType = b.securityType;
        openOtherPageWays = b.openOtherPageWays;
        interceptUnknownUrl = b.interceptUnknownUrl;
        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(securityType != SecurityType.STRICT_CHECK);
        settings.setMediaPlaybackRequiresUserGesture(false);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        indicator.setMax(100);
        int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
        frame.addView(indicator, new FrameLayout.LayoutParams(-1, height));
        if (!b.indicator || b.indicatorColor == 0) {
            indicator.setVisibility(View.GONE);
        } else if (b.indicatorColor != -1) {
            indicator.setProgressTintList(android.content.res.ColorStateList.valueOf(b.indicatorColor));
        }
        if (b.errorLayout != 0 && b.errorLayout != -1) {
            errorView = LayoutInflater.from(activity).inflate(b.errorLayout, frame, false);
            View clickView = b.errorClickId == -1 ? errorView : errorView.findViewById(b.errorClickId);
            if (clickView != null) {
                clickView.setOnClickListener(v -> {
                    errorView.setVisibility(View.GONE);
                    webView.reload();
                });
            }
            errorView.setVisibility(View.GONE);
            frame.addView(errorView, new FrameLayout.LayoutParams(-1, -1));
        }
        WebChromeClient chrome = b.chromeClient != null ? b.chromeClient : new WebChromeClient();
        chrome.agentWeb = this;
        webView.setWebChromeClient(chrome);
        WebViewClient client = b.webViewClient != null ? b.webViewClient : new WebViewClient();
        client.agentWeb = this;
        webView.setWebViewClient(client);
        if (b.parent != null) {
            b.parent.addView(frame, b.layoutParams != null ? b.layoutParams : new ViewGroup.LayoutParams(-1, -1));
        }
    }

    void showProgress(int progress) {
        indicator.setProgress(progress);
        if (indicator.getVisibility() != View.GONE) {
            indicator.setVisibility(progress >= 100 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    void showErrorPage() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            errorView.bringToFront();
        }
    }

    private void load(String url) {
        if (url == null) {
            return;
        }
        if (token != null && !token.isEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** Back key: goes back in the page history when it can (true), else false. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void clearWebCache() {
        webView.clearCache(true);
        AgentWebUtils.clearWebViewAllCache(activity);
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace();
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader();
    }

    /** JS string literal of a value (null gives null). */
    static String jsLiteral(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 2).append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20 || c == '<') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    public class JsAccessEntrace {
        /** Calls the page's function `method` with the given arguments, each as a JS string (null as null). */
        public void quickCallJs(String method, String... params) {
            StringBuilder js = new StringBuilder(method).append('(');
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    if (i > 0) {
                        js.append(',');
                    }
                    js.append(jsLiteral(params[i]));
                }
            }
            js.append(')');
            final String script = js.toString();
            runOnMain(() -> webView.evaluateJavascript(script, null));
        }
    }

    public class JsInterfaceHolder {
        @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            if (securityType == SecurityType.STRICT_CHECK && !hasJsInterfaceMethod(object)) {
                return this;
            }
            webView.addJavascriptInterface(object, name);
            return this;
        }

        private boolean hasJsInterfaceMethod(Object object) {
            for (Method m : object.getClass().getMethods()) {
                if (m.isAnnotationPresent(JavascriptInterface.class)) {
                    return true;
                }
            }
            return false;
        }
    }

    public class WebLifeCycle {
        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            ViewGroup parent = (ViewGroup) frame.getParent();
            if (parent != null) {
                parent.removeView(frame);
            }
            webView.stopLoading();
            webView.destroy();
        }
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            runOnMain(() -> load(url));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Token sent as the "token" header with the http(s) pages this AgentWeb loads. */
        public PreAgentWeb readyWithToken(String token) {
            agentWeb.token = token;
            return this;
        }

        public AgentWeb go(String url) {
            agentWeb.load(url);
            return agentWeb;
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private int indicatorColor = -1;
        private WebChromeClient chromeClient;
        private WebViewClient webViewClient;
        private int errorLayout;
        private int errorClickId = -1;
        private SecurityType securityType = SecurityType.DEFAULT_CHECK;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.DISALLOW;
        private boolean interceptUnknownUrl;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            this.indicator = true;
            return this;
        }

        /** Indicator colour (-1: the default colour; 0: no indicator). */
        public AgentBuilder useDefaultIndicator(int color) {
            this.indicator = true;
            this.indicatorColor = color;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        /** Layout shown on a main-frame error; a click on the view `clickId` (-1: the whole layout) reloads. */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickId) {
            this.errorLayout = layoutRes;
            this.errorClickId = clickId;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.openOtherPageWays = ways;
            return this;
        }

        /** Links that no app on the device can open are swallowed. */
        public AgentBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }
}
