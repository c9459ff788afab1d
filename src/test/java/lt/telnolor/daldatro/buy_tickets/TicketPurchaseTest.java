/*
 * Drives the ticket purchase flow in Robolectric against the server on port 18080. The flow runs
 * from an event's page or a main-screen promo through show choice, seat search, ticket counts,
 * order confirmation and payment. Screens are told apart by the tag of the fragment in
 * content_frame. Every step goes through click, touch, chooseInList, chooseShow or choosePayment,
 * and each of these ends with TestApp.settle, so requests and looper work finish before the next
 * assertion. Results are checked in the app's views, in the app's own reservations, and in the
 * server store's holds and reservations.
 */
package lt.telnolor.daldatro.buy_tickets;

import static lt.daldatro.app.TestApp.dialog;
import static lt.daldatro.app.TestApp.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.data.EventInfoResponse.ShowInfo;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.models.ReservationEntity;
import lt.telnolor.daldatro.ui.widgets.HeaderList.AmazingListView;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsFragment;
import lt.telnolor.tiketaapp.model.reservation.ReservationsController;

@RunWith(RobolectricTestRunner.class)
public class TicketPurchaseTest {

	@Test
	public void buyFromTheEventPageAndPayOnTheWeb() throws Exception {
		// toStepOne logs in first, so the step-2 seat search goes ahead without the login prompt.
		MainActivity activity = toStepOne("DŽIAZO VAKARAS", R.id.buyButton);
		assertEquals("buyTickets1TAG", TestApp.top(activity).getTag());

		chooseShow(activity, 0);
		assertEquals("buyTickets2TAG", TestApp.top(activity).getTag());
		// The user details from the login are already held by the application at step 2.
		assertNotNull(((DaldatroApplication) activity.getApplication()).getUserDetailInfoResponse());
		click(activity, R.id.find_title_btn);
		assertEquals(View.VISIBLE, view(activity, R.id.image_seats_plan_found).getVisibility());
		// The close button shows the hold's countdown as minutes and seconds, for example 14:59.
		assertTrue(((TextView) view(activity, R.id.close_button)).getText().toString().matches("\\d+:\\d\\d"));

		click(activity, R.id.continue_title_btn);
		assertEquals("buyTickets3TAG", TestApp.top(activity).getTag());
		click(activity, R.id.continue_title_btn);
		assertEquals("confirmOrderTag", TestApp.top(activity).getTag());

		choosePayment(activity, "Bankas B");
		// The total is read before leaving the order screen, so it can be compared with the
		// payment page.
		String total = price(activity, R.id.total_sum_value);
		click(activity, R.id.continue_title_btn);
		assertEquals("confirmPaymentWebTag", TestApp.top(activity).getTag());

		WebView web = view(activity, R.id.payment_webview);
		// The shadow WebView only records the URL it was told to load, so the page is fetched here
		// with a real HTTP GET.
		String page = get(shadowOf(web).getLastLoadedUrl(), null);
		// The view prints a price such as 31.00€, while the page has a space before the sign, so
		// the comparison uses 31.00 €.
		assertTrue(page, page.contains("Mokėti: " + total.replace("€", " €")));
		// Takes the pay link's path and its reservation id. For example, /pay/42/ok gives group(1)
		// /pay/42/ok and group(2) 42.
		Matcher pay = Pattern.compile("href=\"(/pay/(\\d+)/ok)\"").matcher(page);
		assertTrue(page, pay.find());
		String[] location = new String[1];
		get("http://localhost:18080" + pay.group(1), location);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location[0]));
		TestApp.settle();
		assertEquals(activity.getString(R.string.purchase_payment_confirmed_body), dialogText());
		okDialog();

		assertTrue(TestApp.top(activity) instanceof MyEventsFragment);
		// The id from the pay link must show up among the app's own reservations with paid status,
		// not only on the server.
		ReservationEntity paid = reservation(pay.group(2));
		assertEquals(ReservationEntity.UserPurchaseStatus.UserPurchaseStatusPaid, paid.getStatusId());
	}

	@Test
	public void reserveFromTheEventPageThenPayByTransferLinks() {
		// The reserve button takes the same steps as buying, but ends in a reservation.
		MainActivity activity = toStepOne("DŽIAZO VAKARAS", R.id.reserveButton);
		chooseShow(activity, 0);
		click(activity, R.id.find_title_btn);
		click(activity, R.id.continue_title_btn);
		TextView reserve = view(activity, R.id.continue_title_btn);
		// Reached through the reserve button, the step-3 button carries the reservation label.
		assertEquals(Utils.getString(activity, R.string.continue_reservation_capital), reserve.getText().toString());

		click(activity, R.id.continue_title_btn);
		// Reserving shows its confirmation dialog over the order screen, which stays on top.
		assertEquals(Utils.getString(activity, R.string.purchase_dialog_confirm_reservation_body), dialogText());
		assertEquals("confirmOrderTag", TestApp.top(activity).getTag());
		String id = lastReservation();
		// The reserve path leaves server StatusID 2. The reservation made on step 3 of the buy
		// path has 1, as the payment-refusal test checks.
		assertEquals(2, TestApp.server().store.reservations().get(id).path("StatusID").asInt());

		choosePayment(activity, "Pavedimas");
		click(activity, R.id.continue_title_btn);
		assertEquals("confirmPaymentLinkTag", TestApp.top(activity).getTag());
		ListView links = view(activity, R.id.payment_list);
		// performItemClick needs a row view, so the adapter builds the first row.
		links.performItemClick(links.getAdapter().getView(0, null, links), 0, 0);
		// The link opens through ACTION_VIEW. Robolectric records the intent instead of starting a
		// browser.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:18080/images/payment-details.png", browser.getDataString());
		click(activity, R.id.continue_title_btn);
		assertTrue(TestApp.top(activity) instanceof MyEventsFragment);
		// Still only reserved: opening the transfer details does not pay.
		assertEquals(ReservationEntity.UserPurchaseStatus.UserPurchaseStatusReserved, reservation(id).getStatusId());
	}

	@Test
	public void aGuestBuyingFromTheMainScreenLogsInAndComesBackToTheSeats() {
		// Not logged in, unlike the tests that go through toStepOne.
		MainActivity activity = TestApp.start();
		// The promo's buy image goes straight to step 1 from the main screen.
		touch(promoPage(activity, "DŽIAZO VAKARAS").findViewById(R.id.buy_img));
		assertEquals("buyTickets1TAG", TestApp.top(activity).getTag());
		chooseShow(activity, 0);
		click(activity, R.id.find_title_btn);
		// The seat search needs a login, so the app asks for one and, after OK, opens the login
		// screen.
		assertEquals(Utils.getString(activity, R.string.purchase_login_message_body), dialogText());
		okDialog();
		assertEquals("loginTag", TestApp.top(activity).getTag());

		View panel = view(activity, R.id.daldatro_window);
		click(panel.findViewById(R.id.scroll_button));
		((EditText) panel.findViewById(R.id.daldatro_user_input)).setText(TestApp.EMAIL);
		((EditText) panel.findViewById(R.id.daldatro_pass_input)).setText(TestApp.PASSWORD);
		click(panel.findViewById(R.id.login_button));
		// Message dialogs left by the login are dismissed, and the flow must be back on step 2,
		// where searching now works.
		dismissDialogs();
		assertEquals("buyTickets2TAG", TestApp.top(activity).getTag());
		click(activity, R.id.find_title_btn);
		assertEquals(View.VISIBLE, view(activity, R.id.image_seats_plan_found).getVisibility());
	}

	@Test
	public void aPresaleShowAsksForTheClubOrTheCode() {
		MainActivity activity = toStepOne("KREPŠINIO FINALAS", R.id.buyButton);
		chooseShow(activity, 0);

		click(activity, R.id.find_title_btn);
		// The first presale option ends in the not-found message, which names that presale.
		chooseInList(activity, 0);
		assertEquals(String.format(Utils.getString(activity, R.string.purchase_presale_id_not_found), "Klubo narių išankstinė prekyba"), dialogText());
		dismissDialogs();

		click(activity, R.id.find_title_btn);
		// The second option opens an input dialog found by the tag DialogTAG. The code typed there
		// unlocks the seat search.
		chooseInList(activity, 1);
		DialogFragment input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogTAG");
		((EditText) input.getDialog().findViewById(R.id.dialog_input_edit)).setText("finalas");
		click(input.getDialog().findViewById(R.id.dialog_button_continue));
		assertEquals(View.VISIBLE, view(activity, R.id.image_seats_plan_found).getVisibility());
		click(activity, R.id.continue_title_btn);
		assertEquals("buyTickets3TAG", TestApp.top(activity).getTag());
	}

	@Test
	public void thePresaleCodeDialogClosesWhenTheActivityIsRecreated() {
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		ActivityController<MainActivity> controller = TestApp.launch();
		MainActivity activity = controller.get();
		openEventPage(activity, "KREPŠINIO FINALAS");
		click(activity, R.id.buyButton);
		chooseShow(activity, 0);
		click(activity, R.id.find_title_btn);
		chooseInList(activity, 1);

		// Re-creating restores fragments from saved state. The code dialog must not come back with
		// them.
		controller.recreate();
		TestApp.settle();
		// The re-created dialog has no listener to hand the code to.
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("DialogTAG"));
	}

	@Test
	public void aDiscountIsAppliedWithItsCodeAndRemovedWithNewTotals() {
		MainActivity activity = toStepOne("DŽIAZO VAKARAS", R.id.buyButton);
		toOrder(activity);
		// One class-B ticket, with no discount yet.
		assertEquals("31.00€", price(activity, R.id.final_price_value));
		click(activity, R.id.discount_apply);
		assertEquals("buyTicketsDiscounts", TestApp.top(activity).getTag());
		View row = discountRow(activity, 0);
		((EditText) row.findViewById(R.id.discount_code_edit)).setText("STUD");
		click(row.findViewById(R.id.confirm_discount));
		// The discount bar shows 6.0€. After continuing, the order total becomes 31.00 - 6.00 =
		// 25.00.
		assertEquals("6.0€", price(activity, R.id.discount_title_bar_value));
		assertEquals(String.format(Utils.getString(activity, R.string.purchase_discount_text_value), 1, 1),
				((TextView) view(activity, R.id.discount_text_value)).getText().toString());
		click(activity, R.id.continue_title_btn);
		assertEquals("25.00€", price(activity, R.id.final_price_value));

		click(activity, R.id.discount_apply);
		// Removing the discount sets the bar back to 0.0€, and the total back to 31.00€.
		click(discountRow(activity, 0).findViewById(R.id.remove_discount));
		assertEquals("0.0€", price(activity, R.id.discount_title_bar_value));
		click(activity, R.id.continue_title_btn);
		assertEquals("31.00€", price(activity, R.id.final_price_value));
	}

	@Test
	public void playPaymentIsRefusedByBillingAndTheAppSaysSo() {
		MainActivity activity = toStepOne("DŽIAZO VAKARAS", R.id.buyButton);
		toOrder(activity);
		// Continuing from step 3 creates the server reservation that lastReservation picks up.
		click(activity, R.id.continue_title_btn);
		String id = lastReservation();
		choosePayment(activity, "Google Play");
		click(activity, R.id.continue_title_btn);

		// The in-app billing payment does not go through here. The app shows inapp_error, and OK
		// leaves for the main screen.
		assertEquals(Utils.getString(activity, R.string.inapp_error), dialogText());
		okDialog();
		assertEquals("mainTag", TestApp.top(activity).getTag());
		// StatusID stays 1, so the reservation is left unpaid.
		assertEquals(1, TestApp.server().store.reservations().get(id).path("StatusID").asInt());
	}

	@Test
	public void aNewSearchReleasesTheOldHoldAndCancellingReleasesTheReservation() {
		MainActivity activity = toStepOne("DŽIAZO VAKARAS", R.id.buyButton);
		chooseShow(activity, 0);
		click(activity, R.id.find_title_btn);
		// The holds are copied, because the keySet is live and would change with the next search.
		Set<String> first = new HashSet<>(TestApp.server().store.map("holds").keySet());
		click(activity, R.id.find_title_btn);
		Set<String> second = TestApp.server().store.map("holds").keySet();
		// A new search replaces the holds: the same count, but not the same ids.
		assertEquals(first.size(), second.size());
		assertFalse(second.containsAll(first));

		click(activity, R.id.continue_title_btn);
		String id = lastReservation();
		// The menu button on step 3 asks for confirmation. OK releases the reservation on the
		// server and goes back to step 2.
		click(activity, R.id.menu_button);
		okDialog();
		assertEquals("buyTickets2TAG", TestApp.top(activity).getTag());
		assertEquals("released", TestApp.server().store.reservations().get(id).path("State").asText());
	}

	@Test
	public void whenTheHoldRunsOutEachStepDoesWhatItsTimerSays() {
		MainActivity activity = toStepOne("DŽIAZO VAKARAS", R.id.buyButton);
		chooseShow(activity, 0);
		click(activity, R.id.find_title_btn);
		// On step 2, running out hides the seat plan and shows the timeout dialog, without leaving
		// the screen.
		runOut();
		assertEquals(Utils.getString(activity, R.string.purchase_time_out_body), dialogText());
		dismissDialogs();
		assertEquals(View.INVISIBLE, view(activity, R.id.image_seats_plan_found).getVisibility());

		click(activity, R.id.find_title_btn);
		click(activity, R.id.continue_title_btn);
		// On step 3, running out goes back to step 2.
		runOut();
		dismissDialogs();
		assertEquals("buyTickets2TAG", TestApp.top(activity).getTag());

		click(activity, R.id.find_title_btn);
		click(activity, R.id.continue_title_btn);
		click(activity, R.id.continue_title_btn);
		assertEquals("confirmOrderTag", TestApp.top(activity).getTag());
		// On the order screen, running out goes back to the main screen.
		runOut();
		dismissDialogs();
		assertEquals("mainTag", TestApp.top(activity).getTag());

		openEventPage(activity, "DŽIAZO VAKARAS");
		click(activity, R.id.buyButton);
		toOrder(activity);
		click(activity, R.id.discount_apply);
		runOut();
		dismissDialogs();
		// The discounts screen steps back twice; the order screen it passes is built on the
		// run-out reservation and may step back once more on its own first tick.
		assertTrue(Set.of("buyTickets1TAG", "buyTickets2TAG").contains(TestApp.top(activity).getTag()));
	}

	@Test
	public void withFourShowsInTwoCitiesStepOneFiltersByCity() {
		// Shows are added to the first event in the server's shop data, which already holds two.
		// The finally block cuts the list back to two.
		ArrayNode shows = (ArrayNode) TestApp.server().store.shop().path("Events").get(0).path("Shows");
		// Show 1003 gets AID 2. Show 1004 is an unchanged copy of show 0, so both copies share the
		// city of 1001.
		shows.add(((ObjectNode) shows.get(0).deepCopy()).put("SID", "1003").put("AID", "2"));
		shows.add(((ObjectNode) shows.get(0).deepCopy()).put("SID", "1004"));
		try {
			MainActivity activity = toStepOne("DŽIAZO VAKARAS", R.id.buyButton);
			TestApp.click(view(activity, R.id.choose_city_value));
			// The second city entry is Vilnius. Only 1001 and its copy 1004 remain, and 1002 and
			// 1003 drop out.
			chooseInList(activity, 1);
			assertEquals("Vilnius", ((TextView) view(activity, R.id.choose_city_value)).getText().toString());
			ListView list = view(activity, R.id.event_date_list);
			List<String> shown = new ArrayList<>();
			// The rows start after the header views, so the loop starts at getHeaderViewsCount.
			for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
				ShowInfo show = (ShowInfo) list.getItemAtPosition(i);
				shown.add(show.getSID() + " " + show.getCity());
			}
			assertEquals(List.of("1001 Vilnius", "1004 Vilnius"), shown);
		} finally {
			while (shows.size() > 2) shows.remove(shows.size() - 1);
		}
	}

	@Test
	public void theCityFilterKeepsAnEndedShowHidden() {
		ArrayNode shows = (ArrayNode) TestApp.server().store.shop().path("Events").get(0).path("Shows");
		shows.add(((ObjectNode) shows.get(0).deepCopy()).put("SID", "1003").put("AID", "2"));
		// Show 1005 is a copy of show 0 with an earlier StartTime. The assertion below expects it
		// never to be listed.
		shows.add(((ObjectNode) shows.get(0).deepCopy()).put("SID", "1005").put("StartTime", "2020-02-14T19:00:00"));
		try {
			MainActivity activity = toStepOne("DŽIAZO VAKARAS", R.id.buyButton);
			TestApp.click(view(activity, R.id.choose_city_value));
			// The first city entry lists shows from both cities (1001, 1002 and 1003), yet 1005
			// stays out.
			chooseInList(activity, 0);
			ListView list = view(activity, R.id.event_date_list);
			List<String> shown = new ArrayList<>();
			for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
				shown.add(((ShowInfo) list.getItemAtPosition(i)).getSID());
			}
			assertEquals(List.of("1001", "1002", "1003"), shown);
		} finally {
			while (shows.size() > 2) shows.remove(shows.size() - 1);
		}
	}

	/** Logged in, from the main screen to the event's page and its buy or reserve button (step 1). */
	private static MainActivity toStepOne(String title, int button) {
		// Logging in before start makes the activity come up already logged in.
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		MainActivity activity = TestApp.start();
		openEventPage(activity, title);
		click(activity, button);
		return activity;
	}

	/** Step 1 to step 3 with the first show and the wheels as they start (one ticket of class B). */
	private static void toOrder(MainActivity activity) {
		// After the seat search and continue, the wheels are left at their starting values.
		chooseShow(activity, 0);
		click(activity, R.id.find_title_btn);
		click(activity, R.id.continue_title_btn);
		assertEquals("buyTickets3TAG", TestApp.top(activity).getTag());
	}

	/**
	 * The clock past the longest hold (the reservation's 15 minutes). The countdown reads
	 * System.currentTimeMillis, which follows Robolectric's clock in the packages
	 * robolectric.properties instruments (buy_tickets, data).
	 */
	private static void runOut() {
		// Moves the looper clock 16 minutes, one past the 15-minute hold, and runs every timer due
		// in that span. settle then lets the requests those timers started finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		TestApp.settle();
	}

	/** The server's newest reservation (ids grow). */
	private static String lastReservation() {
		// Ids are compared as numbers, since as strings "10" would sort before "9". With no
		// reservations, get() throws.
		return TestApp.server().store.reservations().keySet().stream().max(Comparator.comparingInt(Integer::parseInt)).get();
	}

	private static String price(MainActivity activity, int id) {
		// A MultiCurrencyTextView holds several text views. The PRIMARY one is the price string
		// compared here.
		return ((MultiCurrencyTextView) view(activity, id)).getViewByType(MultiCurrencyTextView.Type.PRIMARY).getText().toString();
	}

	private static View discountRow(MainActivity activity, int position) {
		ListView list = view(activity, R.id.discount_list);
		// The row comes from the adapter and not from the screen, so it exists even if the list
		// has not been laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void chooseInList(MainActivity activity, int position) {
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogTAG");
		ListView list = dialog.getDialog().findViewById(R.id.list_selection);
		// The click is passed with a null view. Positions count from 0 in the selection dialog's
		// list.
		list.performItemClick(null, position, 0);
		TestApp.settle();
	}

	private static void openEventPage(MainActivity activity, String title) {
		touch(promoPage(activity, title).findViewById(R.id.more_img));
		assertEquals("eventTag", TestApp.top(activity).getTag());
	}

	private static View promoPage(MainActivity activity, String title) {
		ViewPager pager = activity.findViewById(R.id.main_screen_pager);
		// The pager creates only the pages near the current item, so each position is made current
		// in turn and the pages it holds are searched by title.
		for (int position = 0; position < pager.getAdapter().getCount(); position++) {
			pager.setCurrentItem(position);
			TestApp.settle();
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				if (title.equals(((TextView) page.findViewById(R.id.item_title)).getText().toString())) return page;
			}
		}
		// Every page was searched, and none has this title.
		throw new AssertionError("no promo page " + title);
	}

	private static void touch(View view) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// These views act on touch events, so a down and an up are dispatched directly instead
			// of performClick.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getLeft(), view.getTop(), 0));
		}
		TestApp.settle();
	}

	private static void click(MainActivity activity, int id) {
		click(view(activity, id));
	}

	private static void click(View view) {
		// performClick returns false when the view has no click listener, so an inert or wrong
		// view fails here.
		assertTrue(view.performClick());
		TestApp.settle();
	}

	/** The view of the screen on top; a screen under it may still hold views with the same id. */
	private static <T extends View> T view(MainActivity activity, int id) {
		return TestApp.top(activity).getView().findViewById(id);
	}

	private static void chooseShow(MainActivity activity, int index) {
		ListView list = view(activity, R.id.event_date_list);
		// The shows start after the header rows, so index 0 is the first show.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		TestApp.settle();
	}

	private static void choosePayment(MainActivity activity, String name) {
		AmazingListView list = view(activity, R.id.payment_list);
		PurchasePaymentListFragment.SectionComposerAdapter adapter = (PurchasePaymentListFragment.SectionComposerAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(adapter.getItem(i).getName())) {
				// In this list, positions run one ahead of the adapter's items, so the item found
				// at index i is clicked at position i + 1.
				list.performItemClick(null, i + 1, 0);
				TestApp.settle();
				return;
			}
		}
		throw new AssertionError("no payment " + name);
	}

	private static void okDialog() {
		click(dialog().findViewById(R.id.submit_button));
	}

	private static void dismissDialogs() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only the app's message dialogs, the ones that have plain_text, are closed. Others,
			// such as the spinner's, stay.
			if (dialog.isShowing() && dialog.findViewById(R.id.plain_text) != null) dialog.dismiss();
		}
		TestApp.settle();
	}

	private static ReservationEntity reservation(String id) {
		for (ReservationEntity r : ReservationsController.getInstance().retrieveReservations()) {
			// Reads the app's ReservationsController, so the app itself must have taken in the new
			// status.
			if (id.equals(r.getReservationId())) return r;
		}
		throw new AssertionError("no reservation " + id);
	}

	/** A GET as the browser makes it; a redirect's target goes to location[0] instead of being followed. */
	private static String get(String url, String[] location) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a 3xx answer stays visible to the caller.
		c.setInstanceFollowRedirects(false);
		if (location != null) {
			// Any 3xx passes. For example, 302 / 100 = 3.
			assertEquals(3, c.getResponseCode() / 100);
			location[0] = c.getHeaderField("Location");
			return null;
		}
		// Without a location array, the body is read whole as UTF-8.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

