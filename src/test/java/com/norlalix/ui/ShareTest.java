/*
 * Binds Sina and Tencent Weibo accounts and shares list items to them, playing every part that a
 * phone and a browser would. The test opens each started activity from its recorded intent and
 * hands results back itself. For sign-in, it requests the page's authorize URL, reads the 302
 * redirect and passes that URL to the activity's WebViewClient. A bind or a post is confirmed by
 * fetching the account's timeline with its access token. mainController is kept so that a Sina
 * callback can be delivered as a new intent to the running MainActivity.
 */
package com.norlalix.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlalix.adapter.PictureAdapter;
import com.norlalix.adapter.VideoAdapter;
import com.norlalix.entity.AccessInfo;
import com.norlalix.entity.Picture;
import com.norlalix.entity.Video;
import com.norlalix.session.Session;
import com.norlalix.share.SplashActivity;
import com.norlalix.share.WebViewActivity;
import com.norlalix.share.db.AccessInfoHelper;
import com.norlalix.tencent.share.TencentShareMainActivity;
import com.norlalix.tencent.share.TencentSplashActivity;
import com.norlalix.tencent.share.TencentWebViewActivity;
import com.norlalix.tencent.share.Weibo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Binding Sina and Tencent Weibo and sharing pictures and videos to them, on the stand-ins. */
public class ShareTest extends AppTestBase {

	/**
	 * Appending an access token to either prefix gives that account's timeline, which the tests
	 * fetch to check that a bind worked and what was posted.
	 */
	static final String SINA_TIMELINE = "http://api.t.sina.com.cn/statuses/user_timeline.json?oauth_token=";
	static final String QQ_TIMELINE = "http://open.t.qq.com/api/statuses/broadcast_timeline?oauth_token=";

	private ActivityController<MainActivity> mainController;

	private MainActivity main(int tab) {
		// Clearing the static means clickPreference reaches the About page of this MainActivity,
		// not one left from an earlier test.
		AboutActivity.instance = null;
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		((TabHost) mainController.get().findViewById(R.id.tabhost)).setCurrentTab(tab);
		return mainController.get();
	}

	private static void clickPreference(String key) {
		Preference pref = AboutActivity.instance.findPreference(key);
		// The click listener is called directly, so the preference screen does not need to be laid
		// out.
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	/** The list of the tab shown, once loaded. */
	private static ListView list(MainActivity main) {
		waitUntil(() -> {
			ListView list = tabView(main, R.id.pictureListView);
			// More than one entry means at least one row has arrived besides the footer.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
		});
		return tabView(main, R.id.pictureListView);
	}

	/** Taps the first row's share icon, then the popup's button; returns the intent it starts. */
	private static Intent share(ListView list, boolean picture, int button) {
		list.getAdapter().getView(0, null, list).findViewById(R.id.shareImageView).performClick();
		// Each adapter keeps its share popup in a static field; AppTestBase clears these before
		// every test.
		PopupWindow popup = picture ? PictureAdapter.popupWindow : VideoAdapter.popupWindow;
		popup.getContentView().findViewById(button).performClick();
		// Pressing a popup button also closes the popup.
		assertFalse(popup.isShowing());
		// The list's context is the tab's page activity, which is where the start was recorded.
		return nextStarted((Activity) list.getContext());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The sign-in page, as a browser shows it: approves at once for user; returns its redirect. */
	private static String signIn(String authorize, String user) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(authorize + "&user=" + user).openConnection();
		// Redirects are not followed, so the 302 and its Location header, the callback URL, can be
		// read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	/** Hands the page's redirect to the activity's WebViewClient. */
	private static void follow(Activity activity, String user) throws Exception {
		WebView web = activity.findViewById(R.id.web);
		String url = shadowOf(web).getLastLoadedUrl();
		// Passing the callback to shouldOverrideUrlLoading does what the WebView would do when the
		// page redirects.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signIn(url, user));
	}

	/** Signs in to Sina on the web screen; the callback goes to MainActivity as a phone sends it. */
	private WebViewActivity sinaSignIn(Intent intent, String user) throws Exception {
		WebViewActivity web = open(WebViewActivity.class, intent);
		// WebViewActivity keeps itself in a static field.
		assertSame(web, WebViewActivity.webInstance);
		String token = ((Session) app()).getRequestToken();
		String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
		// The authorize URL carries the request token that Session holds.
		assertTrue(url, url.startsWith("https://api.t.sina.com.cn/oauth/authorize?oauth_token=" + token));
		follow(web, user);
		Intent view = nextStarted(web);
		// The callback is resolved through the package manager, so it reaches MainActivity by an
		// intent filter and not by class name.
		assertEquals(MainActivity.class.getName(),
				app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		// newIntent gives the callback to the MainActivity that is already running; only after
		// that does the web screen finish.
		mainController.newIntent(view);
		waitUntil(web::isFinishing);
		return web;
	}

	/** Signs in to Tencent on the screen started for result; returns its result to the caller. */
	private static void tencentSignIn(Activity caller, String user) throws Exception {
		IntentForResult[] started = new IntentForResult[1];
		// started (after the request token comes) with request code 1; what was started before is passed over
		waitUntil(() -> (started[0] = shadowOf(caller).getNextStartedActivityForResult()) != null
				&& started[0].requestCode == 1);
		Activity web = open(TencentWebViewActivity.class, started[0].intent);
		follow(web, user);
		// The Tencent web screen finishes as soon as it handles the redirect, with result code 1.
		assertTrue(web.isFinishing());
		assertEquals(1, shadowOf(web).getResultCode());
		// The result goes back under the caller's request, as it would when the web screen closes.
		shadowOf(caller).receiveResult(started[0].intent, 1, shadowOf(web).getResultIntent());
	}

	private static AccessInfo sinaAccess() {
		// The helper must be opened before reading and is closed afterwards.
		AccessInfoHelper helper = new AccessInfoHelper(app());
		helper.open();
		AccessInfo info = helper.getAccessInfo();
		helper.close();
		return info;
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("userPreferences", 0);
	}

	/** Types text and taps send: the text is refused with the toast and the counter shows count. */
	private static void refused(Activity share, String text, String count, String toast) {
		((EditText) share.findViewById(R.id.share_content)).setText(text);
		TextView counter = share.findViewById(R.id.share_word_counter);
		assertEquals(count, counter.getText().toString());
		// The counter shows the length while the text fits and 140 minus the length beyond that.
		// Example: 141 characters give "-1" in red, and 2 spaces give "2" in black.
		assertEquals(text.length() > 140 ? Color.RED : Color.BLACK, counter.getCurrentTextColor());
		// Button01 is the send button.
		share.findViewById(R.id.Button01).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
	}

	private static void send(Activity share, String text) {
		ShadowToast.reset();
		((EditText) share.findViewById(R.id.share_content)).setText(text);
		share.findViewById(R.id.Button01).performClick();
		// A post counts only when the success toast appears; the share screen then finishes.
		waitUntil(() -> "微博分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(share.isFinishing());
	}

	private static String text(Activity share) {
		return ((EditText) share.findViewById(R.id.share_content)).getText().toString();
	}

	@Test
	public void bindSinaFromAboutTab() throws Exception {
		MainActivity main = main(3);
		// With the network down (its https through a closed port) the user is told, and no page opens.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "1");
		try {
			clickPreference("sina_bind_pre");
			waitUntil(() -> toastIs(R.string.network_null));
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		// The failed attempt started no page.
		assertNull(nextStarted(main));
		clickPreference("sina_bind_pre");
		// With the network back, the same click starts WebViewActivity once the request token has
		// been fetched in the background.
		sinaSignIn(waitStarted(main), "share_sina_about");
		AccessInfo info = sinaAccess();
		// A fresh binding stores a numeric user id and a non-empty secret, and its timeline is
		// empty.
		assertTrue(info.getUserID(), info.getUserID().matches("\\d+"));
		assertFalse(info.getAccessSecret().isEmpty());
		assertEquals("[]", get(SINA_TIMELINE + info.getAccessToken()));
	}

	@Test
	public void bindTencentFromAboutTab() throws Exception {
		// "log" is set first so the check below can show that binding keeps the other settings.
		prefs().edit().putBoolean("log", true).commit();
		MainActivity main = main(3);
		// Robolectric's getParent() ignores the host that LocalActivityManager attached; a phone returns it.
		shadowOf(AboutActivity.instance).setParent(main);
		clickPreference("tencent_bind_pre");
		tencentSignIn(main, "share_qq_about");
		// Binding ends with the bangding_success toast and a token and secret in the preferences.
		waitUntil(() -> toastIs(R.string.bangding_success));
		assertFalse(prefs().getString("tencent_secret", "").isEmpty());
		assertTrue("the other settings stay", prefs().getBoolean("log", false));
		assertTrue(get(QQ_TIMELINE + prefs().getString("tencent_token", "")).startsWith("{\"ret\":0,"));
	}

	@Test
	public void sharePictureToTencentBindsFirst() throws Exception {
		ListView list = list(main(0));
		Picture picture = (Picture) list.getAdapter().getItem(0);
		// Tencent is not bound yet, so the share button starts TencentSplashActivity, which asks
		// for a binding first.
		TencentSplashActivity splash = open(TencentSplashActivity.class, share(list, true, R.id.tencentImageView));
		tencentSignIn(splash, "share_qq_picture");
		// After the binding the splash finishes and starts the share screen.
		waitUntil(splash::isFinishing);
		Activity share = open(TencentShareMainActivity.class, nextStarted(splash));
		// The share text starts out as the picture's title.
		assertEquals(picture.getImageText(), text(share));
		send(share, picture.getImageText());
		// The post carries the text with R.string.sort appended and the picture's image path as
		// its image.
		assertTrue(get(QQ_TIMELINE + prefs().getString("tencent_token", "")).contains("\"text\":\""
				+ picture.getImageText() + str(R.string.sort) + "\",\"image\":\"" + picture.getImagePath() + "\""));
	}

	@Test
	public void shareVideoToTencentWhenBound() throws Exception {
		Weibo weibo = new Weibo();
		// The binding is done here without any screen: request token, browser sign-in for the
		// verifier, access token, then both are stored as the app stores them.
		Map<String, String> request = weibo.getRequestToken(app());
		String token = request.get("oauth_token");
		String verifier = Uri.parse(signIn("https://open.t.qq.com/cgi-bin/authorize?oauth_token=" + token,
				"share_qq_video")).getQueryParameter("oauth_verifier");
		Map<String, String> access = weibo.getAccessToken(app(), token, request.get("oauth_token_secret"), verifier);
		prefs().edit().putString("tencent_token", access.get("oauth_token"))
				.putString("tencent_secret", access.get("oauth_token_secret")).commit();

		ListView list = list(main(1));
		Video video = (Video) list.getAdapter().getItem(0);
		Activity splash = open(TencentSplashActivity.class, share(list, false, R.id.tencentImageView));
		// With Tencent already bound, the splash finishes at once and goes straight to the share
		// screen.
		assertTrue(splash.isFinishing());
		Activity share = open(TencentShareMainActivity.class, nextStarted(splash));
		assertEquals(video.getVideoText(), text(share));
		// Initially the counter shows the length of the video title.
		assertEquals(String.valueOf(video.getVideoText().length()),
				((TextView) share.findViewById(R.id.share_word_counter)).getText().toString());
		// 141 characters exceed 140 by one, hence "-1" and the over-limit toast.
		refused(share, new String(new char[141]).replace('\0', '字'), "-1", "已超出1字");
		// Spaces alone are refused with the empty-text toast.
		refused(share, "  ", "2", "说点什么吧");
		send(share, "Video share test");
		// A video post has no image, and its video field holds the item's WeiBo text.
		assertTrue(get(QQ_TIMELINE + access.get("oauth_token")).contains("\"text\":\"Video share test"
				+ str(R.string.sort) + "\",\"image\":null,\"video\":\"" + video.getVideoTextWeiBo() + "\""));

		// No picture and no video title: the text goes out alone, not as a video.
		Session session = (Session) app();
		// The share screen takes what it sends from Session, so clearing the picture and video
		// title leaves only text.
		session.setUri("uri", "");
		session.setTitle("title", "随手一拍");
		session.setVideoTitle("videoTitle", null);
		send(open(TencentShareMainActivity.class, new Intent(app(), TencentShareMainActivity.class)), "Text share test");
		assertTrue(get(QQ_TIMELINE + access.get("oauth_token")).contains("\"text\":\"Text share test"
				+ str(R.string.sort) + "\",\"image\":null,\"video\":null"));
	}

	@Test
	public void sharePictureToSina() throws Exception {
		ListView list = list(main(0));
		Picture picture = (Picture) list.getAdapter().getItem(0);
		Activity splash = open(SplashActivity.class, share(list, true, R.id.sinaImageView));
		// Sina is not bound yet, so the splash finishes and starts the web sign-in screen.
		waitUntil(splash::isFinishing);
		sinaSignIn(nextStarted(splash), "share_sina_picture");

		// Once Sina is bound, the popup's text button starts SplashActivity again, and this time
		// it shows the share form.
		Activity share = open(SplashActivity.class, share(list, true, R.id.sinaTextView));
		assertEquals(picture.getImageText(), text(share));
		// 142 characters are 2 over the limit, hence "-2" and the matching toast.
		refused(share, new String(new char[142]).replace('\0', 'x'), "-2", "已超出2字");
		refused(share, " ", "1", "说点什么吧");
		send(share, "Sina share test");
		// A Sina post carries the picture's image path as original_pic.
		assertTrue(get(SINA_TIMELINE + sinaAccess().getAccessToken()).contains("\"text\":\"Sina share test"
				+ str(R.string.sort) + "\",\"original_pic\":\"" + picture.getImagePath() + "\""));
	}
}
