/*
 * Shows the Sina authorization page, passed as extra "url", in a WebView with JavaScript on. A
 * link that starts with the callback address is fired as an ACTION_VIEW intent instead of being
 * loaded. The static webInstance lets another activity close this page.
 */
package com.norlalix.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlalix.ui.R;

/**
 * 新浪微博授权页面：授权后的 app://MainActivity 回调交给系统，由 MainActivity.onNewIntent 接收
 */
public class WebViewActivity extends Activity {

	private static final String CALLBACK_URL = "app://MainActivity";

	/** MainActivity 换到 access token 后用它关闭本页面 */
	public static WebViewActivity webInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web);
		webInstance = this;
		WebView webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps ordinary links inside this WebView instead of
				// an outside browser.
				if (url.startsWith(CALLBACK_URL)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
