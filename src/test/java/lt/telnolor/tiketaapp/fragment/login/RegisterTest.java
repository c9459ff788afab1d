/*
 * Drives the login screen's registration and password-reset forms under Robolectric. Before each
 * test, the setup starts the app and opens the Daldatro login panel. Each test then fills form
 * fields, submits, and checks three things: the dialog text, the tag of the top fragment, and what
 * the test server stored. The KeepUsers rule wraps every test and exposes the server's user list,
 * which the registration test reads afterwards.
 */
package lt.telnolor.tiketaapp.fragment.login;

import static lt.daldatro.app.TestApp.click;
import static lt.daldatro.app.TestApp.dialog;
import static lt.daldatro.app.TestApp.dialogText;
import static lt.daldatro.app.TestApp.press;
import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.general.MainActivity;

/** Registration and password reset, both reached from the login screen's Daldatro panel. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * The registration test reads the last entry of users() to find the account it has just
	 * created.
	 */
	@Rule
	public final TestApp.KeepUsers users = new TestApp.KeepUsers();
	private MainActivity activity;

	@Before
	public void openTheLoginScreen() {
		// Every test starts from a fresh activity, so no form state carries over between tests.
		activity = TestApp.start();
		click(activity.findViewById(R.id.menu_settings_container));
		// Both clicks run before each test, so every test begins on the login panel.
		click(activity.findViewById(R.id.settings_button_login_daldatro));
	}

	@Test
	public void registerChecksTheFieldsAndTermsThenCreatesTheAccount() {
		click(activity.findViewById(R.id.register_button));
		assertEquals("loginRegisterTag", TestApp.top(activity).getTag());
		// Field 3 is left empty on purpose, and the first submit is refused with the txt_2 error
		// string.
		text(R.id.login_register_txt_2, "petras@example.lt");
		text(R.id.login_register_txt_4, "Petraitis");
		text(R.id.login_register_txt_5, "slaptas3");
		text(R.id.login_register_txt_6, "slaptas3");
		press(activity.findViewById(R.id.submit_button_img));
		assertEquals(activity.getString(R.string.login_register_txt_2_error), dialogText());
		// Acknowledges the error dialog before the next submit, so the next dialogText() reads the
		// new message.
		answer();

		// With all fields filled, the only refusal left is the unchecked terms box.
		text(R.id.login_register_txt_3, "Petras");
		press(activity.findViewById(R.id.submit_button_img));
		assertEquals(activity.getString(R.string.login_register_error_terms), dialogText());
		answer();

		((CheckBox) activity.findViewById(R.id.agree_with_terms_check)).setChecked(true);
		// On the third submit the account is created and the app returns to the login screen.
		press(activity.findViewById(R.id.submit_button_img));
		assertEquals("Registracija sėkminga. Dabar galite prisijungti.", dialogText());
		assertEquals("loginTag", TestApp.top(activity).getTag());
		// The server appends new users, so the last one is this account; its stored password must
		// equal the one typed.
		assertEquals("slaptas3", users.users().get(users.users().size() - 1).path("Password").asText());
	}

	@Test
	public void passwordResetShowsTheServersAnswerAndMailsANewPassword() {
		click(activity.findViewById(R.id.lost_pass_button));
		assertEquals("loginRememberTag", TestApp.top(activity).getTag());
		// An address the server has no user for gets the not-found message and stays on the form.
		text(R.id.login_remember_txt_2, "nera@example.lt");
		click(activity.findViewById(R.id.submit_button));
		assertEquals("Vartotojas su tokiu el. pašto adresu nerastas.", dialogText());
		answer();

		text(R.id.login_remember_txt_2, TestApp.EMAIL);
		click(activity.findViewById(R.id.submit_button));
		assertEquals("Naujas slaptažodis išsiųstas adresu " + TestApp.EMAIL + ".", dialogText());
		assertEquals("loginTag", TestApp.top(activity).getTag());
		List<Map<String, String>> mails = TestApp.server().store.list("mails");
		// The server has replaced the user's password, and the last mail sent must quote that new
		// stored value.
		assertEquals("Naujas slaptažodis: " + TestApp.server().store.user("5001").path("Password").asText(),
				mails.get(mails.size() - 1).get("Text"));
	}

	/**
	 * Sets the text directly on the EditText found by id in the activity's views.
	 */
	private void text(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void answer() {
		// Presses the submit button inside the currently shown dialog.
		click(dialog().findViewById(R.id.submit_button));
	}
}
