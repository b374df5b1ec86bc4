package com.norlalix.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norlalix.adapter.PictureAdapter;
import com.norlalix.adapter.VideoAdapter;
import com.norlalix.session.Session;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the stand-in servers once and clears the app's static state between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void clearStatics() {
		// These statics outlive an activity in the same JVM, so they are reset here. Otherwise one
		// test's session, ad state or open popup would leak into the next.
		Session.isRunning = false;
		Session.adsHidden = false;
		PictureAdapter.popupWindow = null;
		VideoAdapter.popupWindow = null;
		MainActivity.menuPopupWindow = null;
		OriginPictureActivity.popupWindow = null;
	}

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	static void waitUntil(BooleanSupplier condition) {
		// Each wait is bounded at 20 s. The 20 ms sleeps give background threads time to run
		// between idles.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling runs the work posted to the main thread, such as the results that background
			// tasks deliver there.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** A view of the page that MainActivity's tab host shows now. */
	@SuppressWarnings("unchecked")
	static <T extends android.view.View> T tabView(MainActivity main, int id) {
		// Only the selected tab's page is searched. The picture and video pages share list ids, so
		// a wider search could find the wrong one.
		return (T) ((android.widget.TabHost) main.findViewById(R.id.tabhost)).getCurrentView().findViewById(id);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String str(int id) {
		return app().getString(id);
	}

	static boolean toastIs(int id) {
		return str(id).equals(ShadowToast.getTextOfLatestToast());
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for the activity to start another one (after a background task) and returns its intent. */
	static Intent waitStarted(Activity activity) {
		Intent[] started = new Intent[1];
		// The array keeps the intent the lambda took. getNextStartedActivity removes it from the
		// queue, so it can't be fetched a second time.
		waitUntil(() -> (started[0] = nextStarted(activity)) != null);
		return started[0];
	}
}
