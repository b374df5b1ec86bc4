/*
 * Opens CommentActivity from a row of the picture or video list, posts through the dialog that the
 * comment button raises, and checks that the new comment heads the list. It checks this once on
 * the open screen and again on a screen reopened from the list, which must read the comment back
 * from the server. In the picture test the user is not logged in, so the button starts
 * LoginActivity for a result, and the test feeds that result back with receiveResult. The video
 * test writes the login straight into the shared preferences instead.
 */
package com.norlalix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlalix.util.SMHappyClientTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Comments on a picture and a video: listing, login to write, posting. */
public class CommentTest extends AppTestBase {

	/** Taps a list row's comment button and opens the comment screen it starts. */
	static Activity openComments(MainActivity main, int listId, int row) {
		// The first page of 8 rows must be loaded before a row view can be built; the row's
		// comment button starts CommentActivity.
		ListView list = ListsTest.waitRows(main, listId, 8);
		list.getAdapter().getView(row, null, list).findViewById(R.id.commentImageView).performClick();
		Intent intent = nextStarted(main);
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent, so the comment screen is built from it
		// here.
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	static void write(Activity comments, String text) {
		// After the reset, the latest dialog can only be the one that this click opens.
		ShadowAlertDialog.reset();
		comments.findViewById(R.id.pictureCommentImageView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		// The dialog's view is the text field; its positive button submits the text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits until the top comment is this one. */
	static void waitTop(Activity comments, String name, String text) {
		ListView list = comments.findViewById(R.id.pictureCommentListView);
		// The adapter stays null until the comments arrive, hence the null check before reading
		// row 0.
		waitUntil(() -> list.getAdapter() != null
				&& text.equals(ListsTest.rowText(list, 0, R.id.pictureCommentContentTextView)));
		assertEquals(name, ListsTest.rowText(list, 0, R.id.pictureCommentNameTextView));
	}

	static void postAndReload(MainActivity main, int listId, int row, Activity comments, String name, String text) {
		write(comments, text);
		waitTop(comments, name, text);
		// A new CommentActivity opened from the same row must show the comment too, so it came
		// from the server and not only from the first screen's state.
		waitTop(openComments(main, listId, row), name, text);
	}

	@Test
	public void pictureCommentNeedsLoginRejectsEmptyTextAndIsStored() {
		String name = "cp" + System.nanoTime();
		SMHappyClientTools.register(name, "pw");
		MainActivity main = ListsTest.main();
		Activity comments = openComments(main, R.id.pictureListView, 2);
		// This picture starts without comments, which the screen reports with the no_comment
		// toast.
		waitUntil(() -> toastIs(R.string.no_comment));

		comments.findViewById(R.id.pictureCommentImageView).performClick();
		// Without a login, the comment button starts LoginActivity for a result instead of opening
		// the dialog.
		ShadowActivity.IntentForResult forLogin = shadowOf(comments).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
		AccountTest.type(login, R.id.userNameTextEdit, name);
		AccountTest.type(login, R.id.userPasswordTextEdit, "pw");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
		// Robolectric does not pass results between activities, so LoginActivity's result code and
		// intent are delivered to the comment screen here.
		shadowOf(comments).receiveResult(forLogin.intent, shadowOf(login).getResultCode(),
				shadowOf(login).getResultIntent());
		// Once the result arrives, the comment screen shows the logged-in name.
		assertEquals(name, ((TextView) comments.findViewById(R.id.pictureCommentUserNameTextView)).getText().toString());

		// Text of only spaces counts as empty and is refused with the comment_null toast.
		write(comments, "  ");
		waitUntil(() -> toastIs(R.string.comment_null));
		postAndReload(main, R.id.pictureListView, 2, comments, name, "评论" + System.nanoTime());
	}

	@Test
	public void videoCommentIsPostedOnTopAndStored() {
		String name = "cv" + System.nanoTime();
		// Putting the name and the "log" flag in the preferences skips the login screen; commit
		// writes them before MainActivity starts.
		app().getSharedPreferences("userPreferences", 0).edit().putString("username", name).putBoolean("log", true).commit();
		MainActivity main = ListsTest.main();
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		Activity comments = openComments(main, R.id.pictureListView, 4);
		waitUntil(() -> toastIs(R.string.no_comment));
		// Markup characters travel escaped both ways and come back whole.
		postAndReload(main, R.id.pictureListView, 4, comments, name, "猫 & 狗 <3 \"好\" '" + System.nanoTime());
	}
}
