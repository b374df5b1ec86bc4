/*
 * Covers what the user first meets: the splash animation and its network check, MainActivity's
 * four tabs and their icons, flings between tabs, the menu popup, the ad banner and the About tab.
 * Most checks compare drawables by the resource they were created from and started activities by
 * class name. Settings go through the "userPreferences" shared preferences, which tests write
 * before building an activity so that the activity reads them when it starts.
 * MainActivity.menuPopupWindow and AboutActivity.instance are static, which lets the tests reach
 * the popup and the About page directly.
 */
package com.norlalix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash, MainActivity's tabs, flings, menu and ads, and the About tab. */
public class MainScreenTest extends AppTestBase {

	static SharedPreferences prefs() {
		return app().getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static int resId(ImageView view) {
		// Robolectric records which resource a drawable was created from, so icons and frames are
		// compared by resource id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static Activity splash() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), WelcomeSMHappyActivity.class.getName());
		return Robolectric.buildActivity(WelcomeSMHappyActivity.class, launch).setup().get();
	}

	@Test
	public void splashShowsFramesSavesScreenSizeAndStartsMain() {
		Activity welcome = splash();
		ImageView progress = welcome.findViewById(R.id.progressImageView);
		List<Integer> frames = new ArrayList<>();
		Intent[] started = new Intent[1];
		waitUntil(() -> {
			int id = resId(progress);
			// Each poll records the frame only when it differs from the last one recorded, so the
			// list holds the sequence of frames shown.
			if (frames.isEmpty() || frames.get(frames.size() - 1) != id) {
				frames.add(id);
			}
			if (started[0] == null) {
				started[0] = nextStarted(welcome);
			}
			// Done only once MainActivity has been started and the splash is finishing.
			return started[0] != null && welcome.isFinishing();
		});
		assertEquals(List.of(R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3), frames);
		// The splash saves the screen's width and height, both above zero, in the preferences.
		assertTrue(prefs().getInt("width", 0) > 0 && prefs().getInt("height", 0) > 0);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
	}

	@Test
	public void splashWithoutNetworkToastsAndFinishes() {
		// With no active network the splash reports no connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity welcome = splash();
		waitUntil(() -> toastIs(R.string.network_null));
		assertTrue(welcome.isFinishing());
		// Without a network, the splash starts nothing.
		assertNull(nextStarted(welcome));
	}

	@Test
	public void tabsOpenTheirActivitiesAndSwapIcons() {
		MainActivity main = main();
		TabHost tabHost = main.findViewById(R.id.tabhost);
		String[] tags = { "picture", "video", "joke", "about" };
		Class<?>[] classes = { PictureActivity.class, VideoActivity.class, JokeActivity.class, AboutActivity.class };
		// The video page reuses pictureListView, and the About page is a list activity whose list
		// has android's list id.
		int[] views = { R.id.pictureListView, R.id.pictureListView, R.id.jokeListView, android.R.id.list };
		int[] plain = { R.drawable.picture, R.drawable.video, R.drawable.joke, R.drawable.about };
		int[] pressed = { R.drawable.picture_pressed, R.drawable.video_pressed, R.drawable.joke_pressed, R.drawable.about_pressed };
		// Visiting 0, 1, 2, 3 and back to 0 checks each tab and a return to the first; each time
		// the new tab's icon is pressed and the old one is plain again.
		for (int i : new int[] { 0, 1, 2, 3, 0 }) {
			int old = tabHost.getCurrentTab();
			tabHost.setCurrentTab(i);
			assertEquals(tags[i], tabHost.getCurrentTabTag());
			Activity page = (Activity) tabView(main, views[i]).getContext();
			assertEquals(classes[i], page.getClass());
			// Switching back to a tab does not destroy its page activity.
			assertFalse(page.isDestroyed());
			assertEquals(pressed[i], resId(tabIcon(tabHost, i)));
			if (old != i) {
				assertEquals(plain[old], resId(tabIcon(tabHost, old)));
			}
		}
	}

	static ImageView tabIcon(TabHost tabHost, int i) {
		return tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabImageView);
	}

	static void fling(MainActivity main, float dx) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0);
		MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200 + dx, 300, 0);
		// The fling starts at x 200 and ends dx pixels to the side, with a horizontal speed of 5
		// times dx.
		main.onFling(down, up, dx * 5, 0);
	}

	@Test
	public void flingsMoveToNextOrPreviousTabWrappingRound() {
		MainActivity main = main();
		TabHost tabHost = main.findViewById(R.id.tabhost);
		// From tab 0 a rightward fling of 150 wraps to the last tab, 3; a leftward fling moves to
		// the next tab.
		fling(main, 150);
		assertEquals(3, tabHost.getCurrentTab());
		fling(main, -150);
		assertEquals(0, tabHost.getCurrentTab());
		fling(main, -150);
		assertEquals(1, tabHost.getCurrentTab());
		// A 60-pixel fling leaves the tab unchanged, while 150 pixels moves it.
		fling(main, 60);
		assertEquals(1, tabHost.getCurrentTab());
		tabHost.setCurrentTab(2);
		fling(main, -150);
		// From tab 2 a leftward fling goes to tab 3.
		assertEquals(3, tabHost.getCurrentTab());
	}

	static View menuItem(MainActivity main, int id) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key shows the static menu popup, whose items are then looked up in it.
		assertTrue(MainActivity.menuPopupWindow.isShowing());
		return MainActivity.menuPopupWindow.getContentView().findViewById(id);
	}

	static void key(MainActivity main, int code) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void menuLogsOutRegistersAndQuits() {
		// With "log" already true, the menu's login item reads logout.
		prefs().edit().putBoolean("log", true).commit();
		MainActivity main = main();
		TextView login = (TextView) menuItem(main, R.id.loginTextView);
		assertEquals(str(R.string.logout), login.getText().toString());
		login.performClick();
		// Logging out clears "log", shows logout_success and starts LoginActivity.
		assertFalse(prefs().getBoolean("log", true));
		assertTrue(toastIs(R.string.logout_success));
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		menuItem(main, R.id.registerImageView).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		menuItem(main, R.id.quitTextView);
		// Back while the menu is open only closes the menu; no quit dialog appears.
		key(main, KeyEvent.KEYCODE_BACK);
		assertFalse(MainActivity.menuPopupWindow.isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Back with nothing open asks first; its release closes nothing under the dialog (a tab
		// page that finishes takes MainActivity with it on a phone).
		Activity page = (Activity) tabView(main, R.id.pictureListView).getContext();
		key(main, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(str(R.string.quit_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(main.isFinishing() || page.isFinishing());
		// The reset makes the next check see only the dialog opened by the quit item.
		ShadowAlertDialog.reset();
		menuItem(main, R.id.quitTextView).performClick();
		assertEquals(str(R.string.quit_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void adHidesForAnHourAfterAClick() {
		MainActivity main = main();
		View ad = main.findViewById(R.id.admogo_layout);
		assertEquals(View.VISIBLE, ad.getVisibility());
		((android.view.ViewGroup) ad).getChildAt(0).performClick();
		// A newly built MainActivity still hides the ad, so the hidden state outlasts the activity
		// that was clicked.
		assertEquals(View.INVISIBLE, main().findViewById(R.id.admogo_layout).getVisibility());
		Activity origin = Robolectric.buildActivity(OriginPictureActivity.class).setup().get();
		// OriginPictureActivity has no ad layout at all.
		assertNull(origin.findViewById(R.id.admogo_layout));
		// A last click two hours old is beyond the one-hour limit, so the next MainActivity shows
		// the ad again.
		prefs().edit().putLong("oldTime", System.currentTimeMillis() - 2 * 3600 * 1000).commit();
		assertEquals(View.VISIBLE, main().findViewById(R.id.admogo_layout).getVisibility());
	}

	@Test
	public void aboutTabTitlesEntriesAndMailOpensComposer() {
		MainActivity main = main();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		// Idling lets the About page be created, which sets AboutActivity.instance.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AboutActivity about = AboutActivity.instance;
		String[] keys = { "sina_bind_pre", "tencent_bind_pre", "install_new_version_pre", "qqqun_pre", "tishi_pre", "mail_pre", "access_declare" };
		int[] titles = { R.string.bangdingxinlang, R.string.bangdingtengxun, R.string.banbenhao, R.string.qqqun, R.string.tishi, R.string.mail, R.string.access_declare };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(str(titles[i]), about.findPreference(keys[i]).getTitle().toString());
		}
		ListView list = tabView(main, android.R.id.list);
		// Position 5 is the mail entry, the sixth key in the list above.
		list.performItemClick(null, 5, 5);
		// The mail composer is started through the application, so it is read from the
		// application's shadow.
		Intent mail = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
	}
}
