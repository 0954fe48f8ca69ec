/*
 * Shows one full-screen WebView whose start page and files are served from inside the app.
 * Requests to the configured https domain under /spdbassets/ are answered first from the private
 * files directory and then from the bundled assets. A JsBridge is exposed to the page's JavaScript
 * and is shut down with the activity. onCreate builds the loader, installs the client and bridge,
 * and only then loads the start URL.
 */
package cn.com.raldato.mlearning.activity;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebViewAssetLoader;

import cn.com.raldato.mlearning.jsbridge.JsBridge;
import cn.com.raldato.mlearning.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private JsBridge jsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        WebViewAssetLoader.Builder builder = new WebViewAssetLoader.Builder();
        builder.setDomain("learning-app.example");
        // Handlers registered for the same prefix are tried in the order added, and the first
        // non-null response wins. A file under files/spdbassets therefore takes precedence over a
        // bundled asset with the same relative path.
        builder.addPathHandler("/spdbassets/" , new AssetRequestHandler());
        builder.addPathHandler("/spdbassets/", new WebViewAssetLoader.AssetsPathHandler(this));
        WebViewAssetLoader assetHandler = builder.build();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A null result lets the WebView fetch the request normally. This happens for URLs
                // outside this domain or prefix, and when neither handler finds the path.
                return assetHandler.shouldInterceptRequest(request.getUrl());
            }
        });
        // The interface is registered before loadUrl so the first page can already call it. The
        // inline assignment keeps the bridge so onDestroy can reach it.
        webView.addJavascriptInterface(jsBridge = new JsBridge(null, this, webView), "lornenoAndroidNativeBridge");
        webView.getSettings().setJavaScriptEnabled(true); //支持 JS 调用
        webView.getSettings().setDomStorageEnabled(true); //支持 localStorage
        webView.loadUrl("https://learning-app.example/spdbassets/index.html");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        jsBridge.onDestroy();
    }

    private class AssetRequestHandler implements WebViewAssetLoader.PathHandler {
        @Override
        public WebResourceResponse handle(String path) {
            // 从私有目录下读文件
            File file = new File(getFilesDir() + File.separator + "spdbassets", path);
            // The relative path comes with the /spdbassets/ prefix already stripped, so
            // "index.html" maps to files/spdbassets/index.html.
            if (file.exists() && file.isFile()) {
                try {
                    // Canonical paths resolve ".." and links, so a path such as "../x" that ends
                    // up outside files/spdbassets yields null. The appended separator stops a
                    // sibling directory like "spdbassets2" from passing the prefix test.
                    if (!file.getCanonicalPath().startsWith(new File(getFilesDir(), "spdbassets").getCanonicalPath() + File.separator)) return null;
                    String mimeType = FileUtils.getMimeType(path);
                    // The open stream is handed to the WebView, which reads it. The encoding label
                    // is UTF-8 whatever the MIME type.
                    return new WebResourceResponse(
                            mimeType,
                            "UTF-8",
                            new FileInputStream(file)
                    );
                } catch (IOException e) {
                    return null;
                }
            }
            return null;
        }
    }
}
