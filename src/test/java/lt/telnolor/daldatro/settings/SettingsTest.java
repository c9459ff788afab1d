/*
 * Logs the seeded user in and opens settings from the menu before each test, then checks each
 * settings screen against the server's store: account data, password change, phone confirmation by
 * texted code, loyalty clubs, the offers notification toggle, rules and logout. The KeepUsers rule
 * puts the server's users back afterwards, since several tests write to user 5001. input and
 * select reach the edit or select field inside a settings row, choose clicks an option on the
 * select screen by title, and answer submits the latest dialog.
 */
package lt.telnolor.daldatro.settings;

import static lt.daldatro.app.TestApp.click;
import static lt.daldatro.app.TestApp.dialog;
import static lt.daldatro.app.TestApp.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.SelectOption;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public final TestApp.KeepUsers users = new TestApp.KeepUsers();
	private MainActivity activity;

	@Before
	public void logInAndOpenSettings() {
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		activity = TestApp.start();
		click(activity.findViewById(R.id.menu_settings_container));
	}

	@Test
	public void profileShowsTheServersDataAndSavesNameCountryAndCity() {
		click(activity.findViewById(R.id.settings_button_account_daldatro));
		assertEquals("settingsAccountTag", TestApp.top(activity).getTag());
		assertEquals("Vilnius", select(R.id.settings_account_city).getText().toString());

		EditText name = input(R.id.settings_account_name);
		name.requestFocus();
		// Robolectric answers getCurrentFocus from its own record, not from the view tree
		shadowOf(activity).setCurrentFocus(name);
		name.setText("Jonukas");
		// Country is chosen before city; the save below must store LV and city 11.
		click(select(R.id.settings_account_country));
		choose("Latvija");
		click(select(R.id.settings_account_city));
		choose("Ryga");
		// The header's right button saves the form, and the result comes back in a dialog.
		click(activity.findViewById(R.id.menu_right_button));

		assertEquals("Duomenys išsaugoti.", dialogText());
		// The store is read directly to prove the save reached the server and not just the screen.
		JsonNode user = TestApp.server().store.user("5001");
		assertEquals("Jonukas", user.path("FirstName").asText());
		assertEquals("LV", user.path("CountryID").asText());
		assertEquals("11", user.path("CityID").asText());
	}

	@Test
	public void changePasswordShowsTheServersRefusalAndSavesTheNewOne() {
		click(activity.findViewById(R.id.settings_button_account_daldatro));
		click(activity.findViewById(R.id.change_password_button));
		// A wrong old password goes first, so the server's refusal shows; the new fields stay
		// filled for the second try, where only the old one changes.
		input(R.id.settings_change_password_old).setText("blogas1");
		input(R.id.settings_change_password_new).setText("naujas12");
		input(R.id.settings_change_password_repeat).setText("naujas12");
		click(activity.findViewById(R.id.menu_right_button));
		assertEquals("Neteisingas dabartinis slaptažodis.", dialogText());
		answer();

		input(R.id.settings_change_password_old).setText(TestApp.PASSWORD);
		click(activity.findViewById(R.id.menu_right_button));
		assertEquals("Slaptažodis pakeistas.", dialogText());
		answer();
		// After a successful change the app returns to the account screen.
		assertEquals("settingsAccountTag", TestApp.top(activity).getTag());
		assertEquals("naujas12", TestApp.server().store.user("5001").path("Password").asText());
	}

	@Test
	public void newPhoneIsConfirmedWithTheTextedCode() {
		click(activity.findViewById(R.id.settings_button_account_daldatro));
		click(select(R.id.settings_account_phone_number));
		input(R.id.settings_change_phone).setText("+37061234567");
		click(activity.findViewById(R.id.menu_right_button));
		assertEquals("confirmPhone", TestApp.top(activity).getTag());

		// The newest SMS in the store holds the code; its last four characters are typed in.
		List<Map<String, String>> sms = TestApp.server().store.list("sms");
		String text = sms.get(sms.size() - 1).get("Text");
		input(R.id.settings_confirm_phone).setText(text.substring(text.length() - 4));
		click(activity.findViewById(R.id.menu_right_button));

		assertEquals("settingsAccountTag", TestApp.top(activity).getTag());
		assertEquals("+37061234567", select(R.id.settings_account_phone_number).getText().toString());
		assertEquals("+37061234567", TestApp.server().store.user("5001").path("PhoneNo").asText());
	}

	@Test
	public void loyaltyClubsAreListedOnceAfterTheAccountScreenResumes() {
		// Logs in a second seeded user and launches through a controller, replacing the activity
		// made in @Before, so the lifecycle can be driven.
		TestApp.logIn("ona@example.lt", "slaptas2");
		ActivityController<MainActivity> controller = TestApp.launch();
		activity = controller.get();
		click(activity.findViewById(R.id.menu_settings_container));
		click(activity.findViewById(R.id.settings_button_account_daldatro));

		// Pausing and resuming the account screen must not add the club rows again: one row
		// remains.
		controller.pause().resume();
		TestApp.settle();
		LinearLayout clubs = activity.findViewById(R.id.settings_account_loyalty_container);
		assertEquals(1, clubs.getChildCount());
		assertEquals("Daldatro klubas", ((TextView) clubs.getChildAt(0).findViewById(R.id.settings_account_entry_label)).getText().toString());
	}

	@Test
	public void offersNotificationSettingComesFromTheServerAndIsSaved() {
		((ObjectNode) TestApp.server().store.user("5001")).put("SpecialOffer", 0);
		// SpecialOffer is set to 0 on the server before the messages screen opens, so the toggle's
		// off state shows it was read from there.
		click(activity.findViewById(R.id.settings_button_messages));
		ToggleButton offers = activity.findViewById(R.id.settings_messages_general_offers_toggle);
		assertFalse(offers.isChecked());

		// One click saves at once: the store holds 1 with no save button pressed.
		click(offers);
		assertTrue(offers.isChecked());
		assertEquals(1, TestApp.server().store.user("5001").path("SpecialOffer").asInt());
	}

	@Test
	public void rulesPageShowsTheRulesFromRawResources() {
		click(activity.findViewById(R.id.settings_button_rules));
		WebView web = activity.findViewById(R.id.rules_web_view);
		// The WebView's shadow records the URL it was asked to load; the raw resource is also
		// opened to prove it exists.
		assertEquals("file:///android_res/raw/daldatro_rules_lt.html", shadowOf(web).getLastLoadedUrl());
		assertNotNull(activity.getResources().openRawResource(R.raw.daldatro_rules_lt));
	}

	@Test
	public void logoutTurnsTheAppBackToAGuests() {
		click(activity.findViewById(R.id.settings_button_logout));
		// answer confirms the logout dialog.
		answer();
		assertEquals("mainTag", TestApp.top(activity).getTag());

		// As a guest, my events answers with the no-login dialog, and settings show login instead
		// of logout.
		click(activity.findViewById(R.id.menu_mine_container));
		assertEquals(activity.getString(R.string.mine_no_login_info), dialogText());
		click(activity.findViewById(R.id.menu_settings_container));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_button_login_daldatro).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.settings_button_logout).getVisibility());
	}

	private EditText input(int row) {
		return activity.findViewById(row).findViewById(R.id.settings_account_input_line_edit);
	}

	private TextView select(int row) {
		return activity.findViewById(row).findViewById(R.id.settings_account_select_text);
	}

	/** Picks the option with this title on the select screen. */
	private void choose(String title) {
		ListView list = activity.findViewById(R.id.select_option_list_view);
		// Compares each adapter item's title; performItemClick passes no view and uses the
		// position as id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((SelectOption) list.getAdapter().getItem(i)).getTitle())) {
				list.performItemClick(null, i, i);
				TestApp.settle();
				return;
			}
		}
		// Reached only when no option has this title.
		throw new AssertionError("no option " + title);
	}

	private static void answer() {
		click(dialog().findViewById(R.id.submit_button));
	}
}
