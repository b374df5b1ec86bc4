package com.norlalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ZoomControls;

import com.norlalix.adapter.PictureAdapter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The picture viewer opened from the picture list, its zoom, and saving a picture to the SD card. */
public class ViewerTest extends AppTestBase {

	private static final String IMAGES = "http://server.example:8080/SMHappy_Android_Server/images/";

	private MainActivity main;

	private ListView pictureList() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = tabView(main, R.id.pictureListView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 8);
		return list;
	}

	/** Taps picture row i (after one page more when i is past the first page) and opens the viewer. */
	private OriginPictureActivity open(int i) {
		ListView list = pictureList();
		if (i >= 8) {
			ListsTest.scrollToFooter(list);
			waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > i);
		}
		list.getAdapter().getView(i, null, list).findViewById(R.id.webView)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return Robolectric.buildActivity(OriginPictureActivity.class, nextStarted(main)).setup().get();
	}

	private static int shownWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void viewerShowsThePictureAndZoomsInThreeTimesAndBack() {
		OriginPictureActivity viewer = open(0);
		ImageView picture = viewer.findViewById(R.id.originPicture);
		waitUntil(() -> picture.getDrawable() != null);
		int width = shownWidth(picture);
		assertTrue(width > 0);
		ZoomControls zoom = viewer.findViewById(R.id.zoomControls);
		View out = zoom.getChildAt(0), in = zoom.getChildAt(1);
		float[] in3 = { 1.25f, 1.5625f, 1.953125f };
		for (int k = 0; k < 3; k++) {
			assertTrue(in.isEnabled());
			in.performClick();
			assertEquals(Math.round(width * in3[k]), shownWidth(picture), 1);
		}
		assertFalse(in.isEnabled());
		float[] out3 = { 1.5625f, 1.25f, 1f };
		for (int k = 0; k < 3; k++) {
			assertTrue(out.isEnabled());
			out.performClick();
			assertEquals(Math.round(width * out3[k]), shownWidth(picture), 1);
		}
		assertFalse(out.isEnabled());
		assertTrue(in.isEnabled());
	}

	@Test
	public void gifOpensInTheWebViewAndAMissingImageToasts() {
		OriginPictureActivity viewer = open(1);
		WebView web = viewer.findViewById(R.id.originPictureWebView);
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals(View.VISIBLE, web.getVisibility());
		// loaded with a base URL: as a data URL (loadData) the page's "#" colour would cut it short
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + IMAGES + "p2.gif\""));
		open(13);
		waitUntil(() -> toastIs(R.string.loadPic_wrong));
	}

	@Test
	public void viewerMenuSavesThePictureToTheCardOrToastsWithoutOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File saved = new File(Environment.getExternalStorageDirectory(), "share_1.png");
		OriginPictureActivity viewer = open(0);
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow first = OriginPictureActivity.popupWindow;
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(first.isShowing());
		assertTrue(OriginPictureActivity.popupWindow.isShowing());
		OriginPictureActivity.popupWindow.getContentView().findViewById(R.id.saveImageView).performClick();
		waitUntil(() -> toastIs(R.string.save_success));
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/images/p1.png")),
				Files.readAllBytes(saved.toPath())));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		OriginPictureActivity.popupWindow.getContentView().findViewById(R.id.saveTextView).performClick();
		waitUntil(() -> toastIs(R.string.sdcard_wrong));
	}

	@Test
	public void listSharePopupSavesThePicture() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ListView list = pictureList();
		list.getAdapter().getView(2, null, list).findViewById(R.id.shareImageView).performClick();
		assertTrue(PictureAdapter.popupWindow.isShowing());
		PictureAdapter.popupWindow.getContentView().findViewById(R.id.saveTextView).performClick();
		waitUntil(() -> toastIs(R.string.save_success));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "share_3.png").length() > 0);
	}
}
