/*
 * Loads the Tencent authorization address from extra "urlStr" in a WebView with JavaScript on, and
 * keeps every other navigation inside it. Only the callback redirect ends the page, and the caller
 * reads the verifier in onActivityResult.
 */
package com.norlalix.tencent.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlalix.ui.R;

/***
 * 腾讯微博授权页面：跳到 Weibo.CALLBACK_URL 时以结果码1带回 oauth_verifier（extra "verifier"）
 */
public class TencentWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web);
        WebView webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(Weibo.CALLBACK_URL)) {
                    Intent intent = new Intent();
                    // getQueryParameter returns null when the redirect has no oauth_verifier, and
                    // that null is what the caller receives.
                    intent.putExtra("verifier", Uri.parse(url).getQueryParameter("oauth_verifier"));
                    setResult(1, intent);
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("urlStr"));
    }
}
