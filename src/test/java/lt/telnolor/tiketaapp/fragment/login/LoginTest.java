/*
 * Exercises logging in from the menu's guest prompt, from settings and through the Facebook panel,
 * against the TestApp server. Each test clicks through MainActivity, fills the sliding login panel
 * with logIn and confirms or cancels the result dialogs with answer. It then checks the
 * application's login type, the top fragment's tag and records in the server's store.
 */
package lt.telnolor.tiketaapp.fragment.login;

import static lt.daldatro.app.TestApp.click;
import static lt.daldatro.app.TestApp.dialog;
import static lt.daldatro.app.TestApp.dialogText;
import static lt.daldatro.app.TestApp.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.utils.Enum.UserLoginType;
import lt.telnolor.daldatro.utils.SlidingPanel;
import lt.telnolor.tiketaapp.DaldatroApplication;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public final TestApp.KeepUsers users = new TestApp.KeepUsers();

	@Test
	public void loginFromTheMenusGuestPromptOpensMyEventsAndSendsThePushToken() {
		MainActivity activity = TestApp.start();
		click(activity.findViewById(R.id.menu_mine_container));
		// A guest opening "mine" gets a dialog; confirming it leads to the login screen.
		answer(true);
		assertEquals("loginTag", TestApp.top(activity).getTag());

		SlidingPanel panel = activity.findViewById(R.id.daldatro_window);
		assertFalse(panel.isShowingFullWindow());
		// The panel starts partly shown; a right swipe across the activity must open it fully.
		swipeRight(activity);
		assertTrue(panel.isShowingFullWindow());
		logIn(panel, TestApp.EMAIL, TestApp.PASSWORD);

		assertEquals(UserLoginType.LOGIN_DALDATRO, app().getUserLoginType());
		assertEquals(activity.getString(R.string.login_connect_daldatro), dialogText());
		assertEquals("mineTag", TestApp.top(activity).getTag());
		// The logged-in account, user 5001, must appear among the store's deviceTokens values.
		assertTrue(TestApp.server().store.map("deviceTokens").containsValue("5001"));
	}

	@Test
	public void refusedLoginShowsTheServersMessageAndLoginReturnsToSettings() {
		MainActivity activity = TestApp.start();
		click(activity.findViewById(R.id.menu_settings_container));
		click(activity.findViewById(R.id.settings_button_login_daldatro));
		View panel = activity.findViewById(R.id.daldatro_window);

		logIn(panel, TestApp.EMAIL, "neteisingas");
		// A wrong password shows the server's own message, and confirming it stays on the login
		// screen.
		assertEquals("Neteisingas el. pašto adresas arba slaptažodis.", dialogText());
		answer(true);
		assertEquals("loginTag", TestApp.top(activity).getTag());

		logIn(panel, TestApp.EMAIL, TestApp.PASSWORD);
		// Cancelling the success dialog returns to settings, where the account button is now
		// visible.
		answer(false);
		assertEquals("settingsTag", TestApp.top(activity).getTag());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_button_account_daldatro).getVisibility());
	}

	@Test
	public void facebookLoginThenDaldatroLoginMergesTheAccounts() {
		MainActivity activity = TestApp.start();
		click(activity.findViewById(R.id.menu_settings_container));
		click(activity.findViewById(R.id.settings_button_login_fb));
		View panel = activity.findViewById(R.id.facebook_window);

		// Pressed with terms unchecked, the login shows the terms error instead of logging in.
		press(panel.findViewById(R.id.login_button_img));
		assertEquals(activity.getString(R.string.login_register_error_terms), dialogText());
		answer(true);
		((CheckBox) panel.findViewById(R.id.agree_with_terms_check)).setChecked(true);
		press(panel.findViewById(R.id.login_button_img));
		assertEquals(UserLoginType.LOGIN_FB, app().getUserLoginType());
		// The Facebook login is expected to come back as user 5002, apart from the email account.
		assertEquals("5002", app().getUserInfo().getUserId());
		assertEquals(activity.getString(R.string.login_connect_facebook), dialogText());
		answer(true);
		assertEquals("loginTag", TestApp.top(activity).getTag());

		logIn(activity.findViewById(R.id.daldatro_window), TestApp.EMAIL, TestApp.PASSWORD);
		// The later email login merges the two: the type becomes LOGIN_BOTH and user 5001 gains
		// the Facebook user ID.
		assertEquals(UserLoginType.LOGIN_BOTH, app().getUserLoginType());
		assertEquals("settingsTag", TestApp.top(activity).getTag());
		assertEquals("100000000000001", TestApp.server().store.user("5001").path("FBUserID").asText());
	}

	@Test
	public void daldatroUserConnectsFacebookFromSettings() {
		// Logged in before the activity starts, so settings offers connect_fb rather than a
		// Facebook login.
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		MainActivity activity = TestApp.start();
		click(activity.findViewById(R.id.menu_settings_container));
		click(activity.findViewById(R.id.settings_button_connect_fb));
		View panel = activity.findViewById(R.id.facebook_window);
		((CheckBox) panel.findViewById(R.id.agree_with_terms_check)).setChecked(true);
		press(panel.findViewById(R.id.login_button_img));

		assertEquals(UserLoginType.LOGIN_BOTH, app().getUserLoginType());
		assertEquals("settingsTag", TestApp.top(activity).getTag());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_button_account_fb).getVisibility());
		assertEquals("100000000000001", TestApp.server().store.user("5001").path("FBUserID").asText());
	}

	private static DaldatroApplication app() {
		return (DaldatroApplication) org.robolectric.RuntimeEnvironment.getApplication();
	}

	private static void logIn(View panel, String email, String password) {
		((EditText) panel.findViewById(R.id.daldatro_user_input)).setText(email);
		((EditText) panel.findViewById(R.id.daldatro_pass_input)).setText(password);
		click(panel.findViewById(R.id.login_button));
	}

	/** A quick finger stroke to the right across the screen, as the activity receives it. */
	private static void swipeRight(MainActivity activity) {
		long now = SystemClock.uptimeMillis();
		// A down at x 20, a move to 150 and an up at 280 within 40 ms, all at y 200.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 280, 200, 0));
		TestApp.settle();
	}

	/** Confirms (or cancels) the dialog on screen. */
	private static void answer(boolean ok) {
		click(dialog().findViewById(ok ? R.id.submit_button : R.id.cancel_button));
	}
}
