/*
 * Seeds the server's reservations for user 5001 and opens the my-events screen; other test classes
 * reuse these helpers. The seed holds two reservations on show 101 that are to come (7001 paid,
 * 7002 unpaid) and one paid reservation 7003 on a past show. The tests check which titles each tab
 * lists, that a row opens the map and the event, and that a row shares by e-mail and Facebook.
 */
package lt.telnolor.tiketaapp.fragment.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.daldatro.general.MainActivity;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class MyEventsTest {

	/** Jonas's reservations on the stand-in server, and no others: paid 1001 and unpaid 1002 (to come), paid 2002 (past). */
	public static void seedReservations() {
		// The map is the server's live reservation data, and it is changed only while holding the
		// map's own lock.
		Map<String, ObjectNode> all = TestApp.server().store.reservations();
		synchronized (all) {
			// Drops every reservation of user 5001 first, so seeding twice leaves exactly these
			// three.
			all.values().removeIf(r -> r.path("UID").asText().equals("5001"));
			all.put("7003", reservation("7003", 102, "2002", "42", "paid", 3, 0));
			// Confirmed with status 1, expiring 3600000 ms (one hour) from now.
			all.put("7002", reservation("7002", 101, "1002", "31", "confirmed", 1, System.currentTimeMillis() + 3600000L));
			all.put("7001", reservation("7001", 101, "1001", "11", "paid", 3, 0));
		}
	}

	/**
	 * Builds a reservation for user 5001 with two tickets in row 3, seats 1 and 2, each priced
	 * 20.0 with no discount.
	 */
	private static ObjectNode reservation(String id, int eid, String sid, String block, String state, int status, long expires) {
		ObjectNode r = Store.JSON.createObjectNode().put("ResID", id).put("UID", "5001").put("EID", eid).put("SID", sid)
				.put("BlockID", block).put("State", state).put("StatusID", status);
		// The Expires field is written only for a positive time; paid reservations are seeded with
		// 0.
		if (expires > 0) r.put("Expires", expires);
		for (int seat = 1; seat <= 2; seat++) {
			// Ticket ids are the reservation id plus "0" plus the seat, so 7001 gives 700101 and
			// 700102.
			ObjectNode t = r.withArray("Tickets").addObject().put("TicketID", id + "0" + seat).put("Row", 3).put("Seat", seat)
					.put("Price", 20.0).put("Discount", 0.0).putNull("DiscountID");
			// Only status 3 tickets get a barcode, which is "20" before the ticket id, as in
			// 20700101.
			if (status == 3) t.put("Barcode", "20" + id + "0" + seat);
		}
		return r;
	}

	/** Logged-in start, then the side menu's my-events entry. */
	public static MainActivity openMyEvents() {
		// Seeding and login come before start, so the app loads this data when it starts.
		seedReservations();
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.menu_mine_container).performClick();
		TestApp.settle();
		return activity;
	}

	/**
	 * Lists the visible event titles inside the pager in view-tree order, so index 0 is the first
	 * row shown.
	 */
	public static List<View> rows(MainActivity activity) {
		List<View> rows = new ArrayList<>();
		collect(activity.findViewById(R.id.my_events_pager), R.id.event_title, rows);
		return rows;
	}

	public static void collect(View view, int id, List<View> found) {
		// Views that are not shown are skipped, which keeps titles on hidden pages out of the
		// list.
		if (view.getId() == id && view.isShown()) found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
		}
	}

	/**
	 * Climbs from the title to the nearest ancestor that contains the id; it assumes such an
	 * ancestor exists.
	 */
	public static View inRow(View title, int id) {
		View row = title;
		while (row.findViewById(id) == null) row = (View) row.getParent();
		return row.findViewById(id);
	}

	private static List<String> titles(MainActivity activity) {
		List<String> titles = new ArrayList<>();
		for (View v : rows(activity)) titles.add(((TextView) v).getText().toString());
		return titles;
	}

	@Test
	public void myEventsListsTheUsersReservationsByTab() {
		MainActivity activity = openMyEvents();
		assertTrue(TestApp.top(activity) instanceof MyEventsFragment);
		assertEquals("mineTag", TestApp.top(activity).getTag());
		// The first tab shows both reservations for show 101, so the same title appears twice.
		assertEquals(List.of("DŽIAZO VAKARAS", "DŽIAZO VAKARAS"), titles(activity));

		activity.findViewById(R.id.button_tab_2).performClick();
		TestApp.settle();
		// The second tab shows only reservation 7003.
		assertEquals(List.of("VASARVIDŽIO SAPNAS"), titles(activity));
	}

	@Test
	public void rowOpensMapAndEvent() {
		MainActivity activity = openMyEvents();
		View row = rows(activity).get(0);

		inRow(row, R.id.button_map).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertTrue(map.getDataString().startsWith("http://maps.google.com/maps?q="));

		inRow(row, R.id.container).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof EventFragment);
	}

	@Test
	public void rowSharesTheEventByEmailAndFacebook() {
		MainActivity activity = openMyEvents();
		inRow(rows(activity).get(0), R.id.share_button).performClick();
		// The share button opens a popup, so the test reads the latest popup shown by the
		// application.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.share_email).performClick();
		TestApp.settle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The started intent is a chooser, and the mail intent itself is inside it under
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).length() > 0);

		popup.getContentView().findViewById(R.id.share_button).performClick();
		TestApp.settle();
		boolean shared = false;
		// The Facebook share is detected from a ShareDialog log line naming the shared link.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareDialog")) shared |= item.msg.startsWith("shared http://localhost");
		assertTrue(shared);
	}
}
