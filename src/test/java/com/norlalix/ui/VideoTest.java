package com.norlalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.VideoView;

import com.norlalix.entity.Video;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The video tab: paging, and a tap on a row plays the video by its kind of address. */
public class VideoTest extends AppTestBase {

	private MainActivity main;

	private ListView videoList() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		ListView list = tabView(main, R.id.pictureListView);
		waitUntil(() -> list.getAdapter() != null && rows(list) == 8);
		return list;
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Taps row i's picture and returns what it plays: the started activity's VideoView URI. */
	private String tap(int i, Class<? extends Activity> player) {
		ListView list = videoList();
		list.getAdapter().getView(i, null, list).findViewById(R.id.webView)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent started = waitStarted(main);
		assertEquals(player.getName(), started.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(player, started).setup().get();
		return shadowOf((VideoView) a.findViewById(R.id.videoView)).getVideoURIString();
	}

	@Test
	public void listShowsEightThenSixMoreAndStopsAtTheEndRecord() {
		ListView list = videoList();
		assertEquals("1", ((Video) list.getAdapter().getItem(0)).getId());
		ListsTest.scrollToFooter(list);
		waitUntil(() -> rows(list) == 14);
		assertEquals("14", ((Video) list.getAdapter().getItem(13)).getId());
		ListsTest.scrollToFooter(list);
		waitUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(15, rows(list));
		assertEquals("15", ((Video) list.getAdapter().getItem(14)).getId());
	}

	@Test
	public void m3u8VideoPlaysInOriginVideoActivity() {
		assertEquals("http://server.example:8080/SMHappy_Android_Server/video/1/index.m3u8",
				tap(0, OriginVideoActivity.class));
	}

	@Test
	public void flvVideoPlaysIn56Player() {
		assertEquals("http://server.example:8080/SMHappy_Android_Server/video/2/a.flv",
				tap(1, Play56VideoActivity.class));
	}

	@Test
	public void pageVideoPlaysTheLinkTheFlvServiceGivesOrToastsForAnUnknownPage() {
		assertTrue(tap(2, Play56VideoActivity.class)
				.matches("http://server\\.example:8080/SMHappy_Android_Server/video/3/a\\.flv\\?key=\\w+"));
		ListView list = tabView(main, R.id.pictureListView);
		list.getAdapter().getView(3, null, list).findViewById(R.id.webView)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitUntil(() -> toastIs(R.string.format_wrong));
		assertNull(nextStarted(main));
	}
}
