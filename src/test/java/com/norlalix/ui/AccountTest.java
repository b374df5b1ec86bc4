/*
 * Drives LoginActivity and RegisterActivity through Robolectric against the server that
 * AppTestBase starts. Each test types into the fields, taps the button and waits for the toast
 * that tap should produce. It then checks whether the screen finished, what it returned and what
 * was stored in the "userPreferences" shared preferences. Names end in System.nanoTime() so that
 * runs against the same server never reuse an account. CommentTest reuses type.
 */
package com.norlalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.norlalix.util.SMHappyClientTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login and registration against the server, and what they store. */
public class AccountTest extends AppTestBase {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the button and waits for the toast. */
	static void tapFor(Activity a, int button, String toast) {
		// Clearing the last toast first means the wait below cannot pass on an earlier toast with
		// the same text.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		// waitUntil idles the main looper between checks, so a toast posted after a background
		// request is seen; it fails after 20 seconds.
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String loginCode(String name, String pwd) {
		// Logs in directly through SMHappyClientTools without any screen; these tests treat the
		// code "0" as a successful login.
		return SMHappyClientTools.getReturnUserInformation(SMHappyClientTools.login(name, pwd)).getReturnCode();
	}

	static void assertLoggedIn(String name) {
		// Being logged in means both the name under "username" and "log" set to true.
		SharedPreferences prefs = app().getSharedPreferences("userPreferences", 0);
		assertEquals(name, prefs.getString("username", null));
		assertTrue(prefs.getBoolean("log", false));
	}

	@Test
	public void loginChecksFieldsShowsServerErrorsAndReturnsTheName() {
		String name = "login" + System.nanoTime();
		SMHappyClientTools.register(name, "pw1");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With both fields empty the username message comes first, so the username check runs
		// before the password check.
		tapFor(login, R.id.login_btn, str(R.string.username_null));
		type(login, R.id.userNameTextEdit, name);
		tapFor(login, R.id.login_btn, str(R.string.userpassword_null));
		// The "x" suffix gives a name that was never registered, so the server answers that the
		// user does not exist.
		type(login, R.id.userNameTextEdit, name + "x");
		type(login, R.id.userPasswordTextEdit, "pw1");
		tapFor(login, R.id.login_btn, "用户不存在");
		type(login, R.id.userNameTextEdit, name);
		type(login, R.id.userPasswordTextEdit, "pw2");
		tapFor(login, R.id.login_btn, "密码错误");
		// None of the refused attempts closes the login screen.
		assertFalse(login.isFinishing());

		type(login, R.id.userPasswordTextEdit, "pw1");
		tapFor(login, R.id.login_btn, "登录成功");
		// Only a successful login finishes the activity, with the name as the "name" extra of its
		// result intent.
		waitUntil(login::isFinishing);
		assertEquals(name, shadowOf(login).getResultIntent().getStringExtra("name"));
		assertLoggedIn(name);
	}

	@Test
	public void registerChecksFieldsInOrderThenLogsTheNewUserIn() {
		String name = "reg" + System.nanoTime();
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		tapFor(reg, R.id.register_btn, str(R.string.username_null));
		type(reg, R.id.userNameTextEdit, name);
		tapFor(reg, R.id.register_btn, str(R.string.userpassword_null));
		type(reg, R.id.userPasswordTextEdit, "pw1");
		tapFor(reg, R.id.register_btn, str(R.string.confirmPwd_null));
		type(reg, R.id.confirmPwdTextEdit, "pw2");
		tapFor(reg, R.id.register_btn, str(R.string.pwd_notMatch));
		type(reg, R.id.confirmPwdTextEdit, "pw1");
		tapFor(reg, R.id.register_btn, "注册成功");
		waitUntil(reg::isFinishing);
		assertLoggedIn(name);
		// The account really exists on the server: logging in with its password returns "0".
		assertEquals("0", loginCode(name, "pw1"));

		Activity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.userNameTextEdit, name);
		type(again, R.id.userPasswordTextEdit, "pw3");
		type(again, R.id.confirmPwdTextEdit, "pw3");
		// Registering a name that is already taken is refused and the screen stays open.
		tapFor(again, R.id.register_btn, "用户名已存在");
		assertFalse(again.isFinishing());
		// The refused registration did not overwrite the stored password, since "pw1" still logs
		// in.
		assertEquals("0", loginCode(name, "pw1"));
	}
}
