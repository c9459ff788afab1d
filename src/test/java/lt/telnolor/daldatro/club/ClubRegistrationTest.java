/*
 * Tests club registration from the side menu against the server: the rules page, the form, the
 * pricing-class choice and then payment, or registration at once when the account has no pricing
 * classes. Each test adds a new user to the server's Users array and logs in as that user through
 * TestApp. It then reads the user record, reservations and club ids back from the shared store.
 * Tests that change the account's club data put it back in finally blocks, because the store lives
 * on across tests.
 */
package lt.telnolor.daldatro.club;

import static lt.daldatro.app.TestApp.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.buy_tickets.PurchasePaymentListFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.SelectOption;
import lt.telnolor.daldatro.general.SelectOptionFragment;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ClubRegistrationTest {

	@Test
	public void registeringWithAPricingClassLeadsToPaymentAndThePaidMembershipCounts() throws Exception {
		Store store = TestApp.server().store;
		// A new user for each test keeps memberships and reservations from earlier tests out of
		// the checks.
		String uid = newUser(store, "klubas.naujas@example.lt");
		MainActivity activity = openForm();
		type(activity, R.id.club_register_txt_name, "Rasa");
		type(activity, R.id.club_register_txt_last_name, "Petraitė");
		type(activity, R.id.club_register_txt_phone, "+37060000009");
		type(activity, R.id.club_register_txt_post_code, "44240");
		type(activity, R.id.club_register_txt_address, "Laisvės al. 1");
		pick(activity, R.id.club_register_txt_country, "Lietuva");
		pick(activity, R.id.club_register_txt_city, "Kaunas");
		pick(activity, R.id.club_register_txt_gender, activity.getString(R.string.settings_gender_female));
		// Opens the birth-date picker. The decrement below takes one year off.
		activity.findViewById(R.id.club_register_txt_birth_day).performClick();
		TestApp.settle();
		// Sends a down and an up straight to the picker's decrement view.
		touch(((View) activity.findViewById(R.id.time_picker)).findViewById(R.id.decrement));
		// Back closes the picker and keeps the changed date.
		activity.onBackPressed();
		TestApp.settle();
		activity.findViewById(R.id.submit_button).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof ClubRegisterSelectionFragment);
		ListView classes = activity.findViewById(R.id.selection_list_view);
		// Two pricing classes come from the server's club data.
		assertEquals(2, classes.getAdapter().getCount());
		// Picks the second class, so the reservation below must carry PricingClassID 2.
		classes.performItemClick(classes.getChildAt(1), 1, 1);
		activity.findViewById(R.id.continue_title_btn).performClick();
		TestApp.settle();

		assertTrue(TestApp.top(activity) instanceof PurchasePaymentListFragment);
		assertEquals("confirmOrderTag", TestApp.top(activity).getTag());
		ObjectNode reservation = null;
		// Takes the reservation of this uid. If there is none, reservation stays null and the next
		// line throws.
		for (ObjectNode r : store.reservations().values()) if (r.path("UID").asText().equals(uid)) reservation = r;
		assertEquals(2, reservation.path("PricingClassID").asInt());
		JsonNode user = store.user(uid);
		assertEquals("LT", user.path("CountryID").asText());
		// Kaunas, picked by title, is stored as CityID 2, Lietuva as LT, and female gender as 2.
		assertEquals("2", user.path("CityID").asText());
		assertEquals(2, user.path("Gender").asInt());
		assertEquals("Rasa", user.path("FirstName").asText());
		// the picker opens 12 years back (its latest date) and one year was taken off
		assertEquals(LocalDate.now().minusYears(13) + "T00:00:00", user.path("BirthDate").asText());

		// the bank's page confirms the payment: from then on the membership counts everywhere
		assertTrue(store.clubIds(uid).isEmpty());
		// Calls the pay link directly, as the bank's page would, using the reservation's ResID.
		HttpURLConnection bank = (HttpURLConnection) new URL("http://localhost:18080/pay/" + reservation.path("ResID").asText() + "/ok").openConnection();
		bank.setInstanceFollowRedirects(false);
		// Only a 3xx redirect counts as the server accepting the payment.
		assertEquals(3, bank.getResponseCode() / 100);
		// Club id 1 appears only after the payment, not after the registration itself.
		assertTrue(store.clubIds(uid).contains(1));
	}

	@Test
	public void aRefusedRegistrationShowsTheServersMessage() {
		Store store = TestApp.server().store;
		// profile fills every field, so the form can be submitted without typing.
		profile(store, newUser(store, "klubas.atmestas@example.lt"));
		MainActivity activity = openForm();
		activity.findViewById(R.id.submit_button).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof ClubRegisterSelectionFragment);
		ArrayNode classes = (ArrayNode) store.account().path("Club").path("PricingClasses");
		// Taking class 0 away after the selection screen has loaded makes the server refuse the
		// registration. The app must show the server's text as it is.
		JsonNode withdrawn = classes.remove(0);
		try {
			activity.findViewById(R.id.continue_title_btn).performClick();
			TestApp.settle();
		} finally {
			// The class is put back even if the click throws, since other tests read the same
			// account.
			classes.insert(0, withdrawn);
		}
		assertEquals("Pasirinkite narystės tipą.", dialogText());
		assertTrue(TestApp.top(activity) instanceof ClubRegisterSelectionFragment);
	}

	@Test
	public void withoutPricingClassesTheFormRegistersAtOnceAndShowsTheServersMessage() {
		Store store = TestApp.server().store;
		String uid = newUser(store, "klubas.nemokamai@example.lt");
		profile(store, uid);
		ObjectNode club = (ObjectNode) store.account().path("Club");
		// With PricingClasses removed, submitting the form registers the user at once, with no
		// selection screen.
		JsonNode classes = club.remove("PricingClasses");
		try {
			MainActivity activity = openForm();
			activity.findViewById(R.id.submit_button).performClick();
			TestApp.settle();
			assertEquals("Sveikiname, tapote Daldatro klubas nariu!", dialogText());
			assertTrue(TestApp.top(activity) instanceof ClubFragment);
			assertTrue(store.clubIds(uid).contains(1));
		} finally {
			// The removed classes go back in, even after a failure.
			club.set("PricingClasses", classes);
		}
	}

	@Test
	public void theSelectionScreenKeepsItsClassesAndContinuesAfterTheActivityIsRecreated() {
		Store store = TestApp.server().store;
		profile(store, newUser(store, "klubas.pasuktas@example.lt"));
		ActivityController<MainActivity> controller = TestApp.launch();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.menu_club_container).performClick();
		TestApp.settle();
		activity.findViewById(R.id.club_btn_register).performClick();
		TestApp.settle();
		((CheckBox) activity.findViewById(R.id.check_read_rules)).setChecked(true);
		activity.findViewById(R.id.club_btn_register_continue).performClick();
		TestApp.settle();
		// The form is submitted as filled from the profile, so the selection screen opens.
		activity.findViewById(R.id.submit_button).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof ClubRegisterSelectionFragment);

		// The selection screen and both its classes must survive re-creation, and continue must
		// still reach payment.
		controller.recreate();
		TestApp.settle();
		activity = controller.get();
		assertTrue(TestApp.top(activity) instanceof ClubRegisterSelectionFragment);
		assertEquals(2, ((ListView) activity.findViewById(R.id.selection_list_view)).getAdapter().getCount());
		activity.findViewById(R.id.continue_title_btn).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof PurchasePaymentListFragment);
	}

	/** A filled-in profile, as the form then shows it. */
	private static void profile(Store store, String uid) {
		((ObjectNode) store.user(uid)).put("FirstName", "Rasa").put("LastName", "Petraitė").put("PhoneNo", "+37060000009").put("CountryID", "LT")
				.put("CityID", "2").put("PostCode", "44240").put("Address", "Laisvės al. 1").put("BirthDate", "1990-01-01T00:00:00").put("Gender", 2);
	}

	/** A user of the server's own, not a club member, logged in through the app. */
	private static String newUser(Store store, String email) {
		// Ids come from the store's counter, so each new user's UID is unique.
		String uid = String.valueOf(store.nextId());
		((ArrayNode) store.account().path("Users")).addObject().put("UID", uid).put("Email", email).put("Password", "slaptas9")
				.put("Gender", 0).put("Points", 100).putArray("LoyaltyClub");
		// Every new user is given the same password.
		TestApp.logIn(email, "slaptas9");
		return uid;
	}

	/** From the side menu: club, register, the rules accepted, continue. */
	private static MainActivity openForm() {
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.menu_club_container).performClick();
		TestApp.settle();
		activity.findViewById(R.id.club_btn_register).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof ClubRegisterFirstFragment);
		activity.findViewById(R.id.club_btn_register_continue).performClick();
		TestApp.settle();
		// Continuing before the rules are ticked gives the terms error. The dialog is then
		// dismissed directly.
		assertEquals(activity.getString(R.string.login_register_error_terms), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		((CheckBox) activity.findViewById(R.id.check_read_rules)).setChecked(true);
		activity.findViewById(R.id.club_btn_register_continue).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof ClubRegisterFormFragment);
		return activity;
	}

	private static void type(MainActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void pick(MainActivity activity, int field, String title) {
		activity.findViewById(field).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof SelectOptionFragment);
		ListView list = activity.findViewById(R.id.select_option_list_view);
		int position = -1;
		// If several rows share the title, the last one wins. position stays -1 when none matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) if (((SelectOption) list.getAdapter().getItem(i)).getTitle().equals(title)) position = i;
		assertTrue(title, position >= 0);
		// The position is also passed as the row id.
		list.performItemClick(null, position, position);
		TestApp.settle();
	}

	private static void touch(View button) {
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the view's origin. The caller settles afterwards.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
