/*
 * Shares the title and image address held in the Session application object to Sina Weibo. Without
 * a stored access token, it gets an OAuth request token in the background, keeps it in the
 * Session, opens WebViewActivity on the authorization page and closes itself. With a token, it
 * shows an editor prefilled with the video title or title and loads the preview image. On Send it
 * checks the network and the length, posts from a worker thread, and reports through handle.
 */
package com.norlalix.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlalix.entity.AccessInfo;
import com.norlalix.session.Session;
import com.norlalix.share.common.StringUtils;
import com.norlalix.share.db.AccessInfoHelper;
import com.norlalix.ui.R;
import com.norlalix.util.SMHappyClientTools;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/***
 * 新浪微博分享：已授权时编辑并发表 Session 中的文字和图片，未授权时开始 OAuth 授权
 */
public class SplashActivity extends Activity {

	private static final String OAUTH_URL = "https://api.t.sina.com.cn/oauth/";

	// 发表走 http（测试环境下 HttpClient 不能用 https）
	private static final String API_URL = "http://api.t.sina.com.cn/statuses/";

	private Context context;

	private Session session;

	private AccessInfo accessInfo;

	private String uri;

	private EditText contentEditText;

	private TextView wordCounterTextView;

	private ProgressDialog dialog;

	/**
	 * Built during construction, so it runs on the main thread and can touch the dialog and toast.
	 * A value of what above 0 means the post returned 200; the page closes either way.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			Toast.makeText(context, msg.what > 0 ? "微博分享成功" : "微博分享失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		session = (Session) getApplicationContext();
		AccessInfoHelper accessInfoHelper = new AccessInfoHelper(this);
		// The helper must be opened before getAccessInfo, and it is closed right after this single
		// read.
		accessInfoHelper.open();
		accessInfo = accessInfoHelper.getAccessInfo();
		accessInfoHelper.close();
		// Window features must be requested before any content is set, so each branch asks for its
		// own feature first.
		if (accessInfo == null || StringUtils.isBlank(accessInfo.getAccessToken())) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			startOAuthView();
		} else {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.sharemain);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
			initView();
		}
	}

	// 后台取 request token，交给 MainActivity.onNewIntent 换 access token，再打开授权页面，然后关闭本页
	private void startOAuthView() {
		final CommonsHttpOAuthConsumer consumer = newConsumer();
		final OAuthProvider provider = new DefaultOAuthProvider(OAUTH_URL + "request_token",
				OAUTH_URL + "access_token", OAUTH_URL + "authorize");
		new AsyncTask<Object, Integer, String>() {
			@Override
			protected String doInBackground(Object... params) {
				try {
					// The callback is the address WebViewActivity watches for. On success the
					// provider returns the authorization page URL and leaves the request token and
					// secret in consumer.
					return provider.retrieveRequestToken(consumer, "app://MainActivity");
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String authUrl) {
				if (authUrl != null) {
					// The request pair is kept in the Session so the activity that receives the
					// callback can exchange it for an access token.
					session.setRequestToken(consumer.getToken());
					session.setRequestSecret(consumer.getTokenSecret());
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", authUrl);
					startActivity(intent);
				} else {
					Toast.makeText(context, "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
				}
				finish();
			}
		}.execute();
	}

	private void initView() {
		uri = session.getUri("uri");
		String title = session.getTitle("title");
		String videoTitle = session.getVideoTitle("videoTitle");
		final ImageView imgView = (ImageView) findViewById(R.id.share_image);
		wordCounterTextView = (TextView) findViewById(R.id.share_word_counter);
		contentEditText = (EditText) findViewById(R.id.share_content);
		contentEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Also fires for the setText just below, so the counter is correct from the first
			// display.
			public void afterTextChanged(Editable s) {
				textCountSet();
			}
		});
		// Prefers a non-empty video title, then the title, then an empty string.
		contentEditText.setText(videoTitle != null && videoTitle.length() > 0 ? videoTitle : title == null ? "" : title);
		if (!StringUtils.isBlank(uri)) {
			// 预览图在后台加载，到了再显示
			new AsyncTask<String, Integer, Drawable>() {
				@Override
				protected Drawable doInBackground(String... params) {
					return SMHappyClientTools.loadImageFromNetwork(params[0]);
				}

				@Override
				protected void onPostExecute(Drawable result) {
					imgView.setBackgroundDrawable(result);
				}
			}.execute(uri);
		}
		dialog = new ProgressDialog(context);
		dialog.setMessage("分享中...");
		findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!SMHappyClientTools.hasNetwork(context)) {
					Toast.makeText(context, "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
				} else if (isChecked()) {
					dialog.show();
					// isChecked counts only the typed text; the R.string.sort suffix is appended
					// afterwards.
					final String status = contentEditText.getText().toString() + getResources().getString(R.string.sort);
					new Thread() {
						public void run() {
							handle.sendEmptyMessage(update(status) ? 1 : -1);
						}
					}.start();
				}
			}
		});
	}

	// 140字以内显示字数（黑色），超出时显示负的超出字数（红色）
	private void textCountSet() {
		// For example, 150 characters shows -10 in red, and 140 shows 140 in black.
		int currentLength = contentEditText.getText().length();
		wordCounterTextView.setTextColor(currentLength <= 140 ? Color.BLACK : Color.RED);
		wordCounterTextView.setText(String.valueOf(currentLength <= 140 ? currentLength : 140 - currentLength));
	}

	/**
	 * True only for non-blank text of at most 140 characters; otherwise a toast gives the reason.
	 * For example, 145 characters reports 5 over.
	 */
	private boolean isChecked() {
		String content = contentEditText.getText().toString();
		if (StringUtils.isBlank(content)) {
			Toast.makeText(context, "说点什么吧", Toast.LENGTH_SHORT).show();
			return false;
		} else if (content.length() > 140) {
			Toast.makeText(context, "已超出" + (content.length() - 140) + "字", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// 有图片地址时发图文，否则只发文字；回复200即成功
	private boolean update(String status) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status", status));
		String method = "update.json";
		if (!StringUtils.isBlank(uri)) {
			params.add(new BasicNameValuePair("url", uri));
			method = "upload_url_text.json";
		}
		try {
			HttpPost httpPost = new HttpPost(API_URL + method);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			CommonsHttpOAuthConsumer consumer = newConsumer();
			// accessInfo is non-null here, because initView runs only on the authorized branch of
			// onCreate.
			consumer.setTokenWithSecret(accessInfo.getAccessToken(), accessInfo.getAccessSecret());
			// OAuth 1.0 signs the fields of a url-encoded body, so the entity must be set before
			// signing.
			consumer.sign(httpPost);
			// Only status 200 counts as success; any exception returns false.
			return new DefaultHttpClient().execute(httpPost).getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds a new consumer on each call from the key and secret in string resources.
	 */
	private CommonsHttpOAuthConsumer newConsumer() {
		return new CommonsHttpOAuthConsumer(getResources().getString(R.string.app_sina_consumer_key),
				getResources().getString(R.string.app_sina_consumer_secret));
	}
}
