/*
 * Starts WelcomeSMHappyActivity with the launcher intent, as a home screen would, and waits for it
 * to start MainActivity. It builds MainActivity from that intent and waits for the picture list's
 * first page. Then it measures, lays out and draws the whole window into a 480 by 800 bitmap and
 * saves it as a PNG. Robolectric's native graphics mode is what puts real pixels into that bitmap.
 */
package com.norlalix.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (host side, outside the default test run): launches the app as a phone would and
 * writes the main screen to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), WelcomeSMHappyActivity.class.getName());
		Activity welcome = Robolectric.buildActivity(WelcomeSMHappyActivity.class, launch).setup().get();
		Intent[] started = new Intent[1];
		// The splash starts MainActivity only after its own work finishes, so the started intent
		// is polled for.
		waitUntil(() -> (started[0] = nextStarted(welcome)) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
		waitUntil(() -> {
			ListView list = tabView(main, R.id.pictureListView);
			// The count includes the footer, so more than 8 means the first page of 8 rows has
			// arrived.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 8;
		});
		View root = main.getWindow().getDecorView();
		int width = 480, height = 800;
		// The window is not sized by any screen here, so the decor view is measured at exact
		// dimensions and laid out before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the test process's working directory, and the target folder must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/main-screen.png");
	}
}
