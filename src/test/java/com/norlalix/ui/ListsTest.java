/*
 * Checks the picture and joke tabs of MainActivity. Each list loads a first page, loads one more
 * page each time it is flung to its footer, and removes the footer once the last page has arrived.
 * Scrolling is simulated by calling the list's scroll listener directly. The joke test also opens
 * one joke's full text and closes it with Back. CommentTest reuses main, waitRows and rowText.
 */
package com.norlalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The picture and joke tabs: paged lists from the server, and a joke's full text. */
public class ListsTest extends AppTestBase {

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Rows shown (footer not counted). */
	static int rows(ListView list) {
		// Example: 8 rows plus one footer give an adapter count of 9, so this returns 8; before
		// any adapter is set it returns 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static ListView waitRows(MainActivity main, int id, int n) {
		ListView[] list = new ListView[1];
		// tabView is read again on every poll, because the page's list may not exist until the
		// tab's activity has been created.
		waitUntil(() -> (list[0] = tabView(main, id)) != null && rows(list[0]) == n);
		return list[0];
	}

	static String rowText(ListView list, int row, int id) {
		// Builds a new row view from the adapter rather than finding a child on screen, so rows
		// outside the visible area can be read.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Flings until the footer row is on screen: touch, fling and stop, each a scroll state change. */
	static void scrollToFooter(ListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int n = list.getAdapter().getCount();
		// Reports item 0 as first visible and all n items as visible, so the last item, the
		// footer, counts as on screen.
		listener.onScroll(list, 0, n, n);
		for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
				AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE }) {
			// The three states go in the order of a real fling: touch, then fling, then idle.
			listener.onScrollStateChanged(list, state);
		}
	}

	/** One fling loads one page, no rows twice; the last page holds the last rows and the end record. */
	static void pagesToEnd(MainActivity main, int id, int first, int second, int total) {
		ListView list = waitRows(main, id, first);
		// While more pages remain, the list carries exactly one footer.
		assertEquals(1, list.getFooterViewsCount());
		scrollToFooter(list);
		waitRows(main, id, second);
		scrollToFooter(list);
		// The footer is removed only after the last page has been added.
		waitUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(total, rows(list));
	}

	@Test
	public void pictureListShowsDecodedTitlesAndPagesToTheEnd() {
		MainActivity main = main();
		// Pictures come in pages of 8, then 6, then 1 (8, 14, 15 rows in all).
		pagesToEnd(main, R.id.pictureListView, 8, 14, 15);
		ListView list = tabView(main, R.id.pictureListView);
		assertEquals("周一早上的闹钟，比什么都响亮", rowText(list, 0, R.id.subject));
		assertEquals("原图太大，看看这里", rowText(list, 4, R.id.subject));
		assertEquals("这张原图已经找不到了", rowText(list, 13, R.id.subject));
		assertEquals("最后一张：下班路上的晚霞", rowText(list, 14, R.id.subject));
	}

	@Test
	public void jokeListPagesAndShowsFullTextUntilBack() {
		MainActivity main = main();
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		// Jokes come in pages of 16, then 8, then 1 (16, 24, 25 rows in all).
		pagesToEnd(main, R.id.jokeListView, 16, 24, 25);
		ListView list = tabView(main, R.id.jokeListView);
		assertEquals("体重秤", rowText(list, 1, R.id.jokeSubject));
		assertEquals("相亲", rowText(list, 16, R.id.jokeSubject));
		assertEquals("收尾", rowText(list, 24, R.id.jokeSubject));

		// Clicking row 1 hides the list and shows that joke's full text in the jokeContent view on
		// the same page.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		TextView content = tabView(main, R.id.jokeContent);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(content.getText().toString().startsWith("我问体重秤我是不是胖了"));

		// Back returns true because it is consumed by closing the text, which brings the list
		// back.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, content.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
