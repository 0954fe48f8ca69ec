package cn.com.raldato.mlearning.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cn.com.raldato.mlearning.utils.SecurityUtils;

import com.lorneno.web.WebViewClient;

import java.net.URISyntaxException;

/**
 * 自定义WebViewClient，拦截不被允许的链接
 */
public class CustomWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels the navigation. Returning false lets the WebView load the URL
        // itself.
        String requestUrl = request.getUrl().toString();
        if (requestUrl.startsWith("file://")) {
            return false;
        } else {
            try {
                boolean allowUrl = SecurityUtils.webViewJsInterfaceWhiteListDefense(view.getContext(), requestUrl);
                if (!allowUrl) {
                    return true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }
}
