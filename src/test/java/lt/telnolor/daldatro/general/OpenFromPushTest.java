/*
 * Drives push messages through the app's messaging service and checks where each one leads.
 * deliver builds a MESSAGING_EVENT intent from key/value pairs and runs the service through
 * create, startCommand and destroy; confirm reads the dialog the message raises and presses its
 * submit button. An EVENT message opens that event over the main screen; an OFFER message acts
 * only when the logged-in user holds a reservation for the show, and opens event mode only after
 * storage and contacts permissions are granted. shows searches a view tree for visible text.
 */
package lt.telnolor.daldatro.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import lt.daldatro.app.FirebaseMessagingService;
import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.daldatro.eventmode.EventModeFragment;
import lt.telnolor.daldatro.main.MainFragment;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class OpenFromPushTest {

	@Test
	public void anEventMessageOpensThatEventOverTheMainScreen() {
		MainActivity activity = TestApp.start();
		// Extras come as key, value pairs; EventID 101 is the event whose title is checked below.
		deliver("action", "EVENT", "message", "Naujas koncertas", "EventID", "101");
		confirm("Naujas koncertas");
		assertTrue(TestApp.top(activity) instanceof EventFragment);
		assertEquals("eventTag", TestApp.top(activity).getTag());
		assertTrue(shows(TestApp.top(activity).getView(), "Džiazo vakaras"));
		activity.onBackPressed();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof MainFragment);
	}

	@Test
	public void anOfferForAReservedShowOpensEventModeAtItsOffersOnceAllowedAndOthersDoNothing() {
		Store store = TestApp.server().store;
		// A paid reservation (StatusID 3) of user 5001 for show 1001 with one ticket, put straight
		// into the server's store so the offer for 1001 has a reservation to match.
		ObjectNode ticket = Store.JSON.createObjectNode().put("TicketID", "77001").put("Row", 3).put("Seat", 4).put("Price", 25.0).put("Discount", 0.0).put("Barcode", "770011");
		ObjectNode reservation = Store.JSON.createObjectNode().put("ResID", "7700").put("UID", "5001").put("EID", "101").put("SID", "1001")
				.put("BlockID", "11").put("State", "paid").put("StatusID", 3);
		reservation.putArray("Tickets").add(ticket);
		store.reservations().put("7700", reservation);
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		MainActivity activity = TestApp.start();

		// Show 2001 has no reservation of this user, so after the dialog the main screen stays on
		// top.
		deliver("action", "OFFER", "message", "Teatre pigiau", "ShowID", "2001", "OfferID", "702");
		confirm("Teatre pigiau");
		assertTrue(TestApp.top(activity) instanceof MainFragment);

		deliver("action", "OFFER", "message", "Vakarienė pigiau", "ShowID", "1001", "OfferID", "701");
		confirm("Vakarienė pigiau");
		// Robolectric records the permission request instead of showing a prompt; the test grants
		// both permissions and reports the result itself.
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS), Arrays.asList(asked.requestedPermissions));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		// The grant results must line up with requestedPermissions, one PERMISSION_GRANTED per
		// asked permission.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof EventModeFragment);
		assertEquals("TAG_EVENT_MODE", TestApp.top(activity).getTag());
		FragmentTabHost tabs = TestApp.top(activity).getView().findViewById(R.id.fragment_tabs);
		// Reached from an offer push, event mode opens on its offers tab.
		assertEquals("OFFERS_TAB", tabs.getCurrentTabTag());
		assertTrue(shows(TestApp.top(activity).getView(), "Vakarienė prieš koncertą"));
		// Tab 1 shows the Facebook connect button; tab 0 lists the user's events, here the single
		// reservation added above.
		tabs.setCurrentTab(1);
		TestApp.settle();
		assertTrue(TestApp.top(activity).getView().findViewById(R.id.facebook_merge).isShown());
		tabs.setCurrentTab(0);
		TestApp.settle();
		assertEquals(1, ((ViewPager) TestApp.top(activity).getView().findViewById(R.id.my_events_pager)).getAdapter().getCount());

		tabs.setCurrentTabByTag("OFFERS_TAB");
		TestApp.settle();
		// The offer row must be expanded before its take button is shown.
		TestApp.click(TestApp.top(activity).getView().findViewById(R.id.expandable_toggle_rl));
		View take = TestApp.top(activity).getView().findViewById(R.id.take_btn);
		assertTrue(take.isShown());
		TestApp.click(take);
		assertTrue(TestApp.top(activity) instanceof EventFragment);
		assertTrue(shows(TestApp.top(activity).getView(), "Džiazo vakaras"));
		// The store is shared with later tests, so the added reservation is taken out by hand.
		store.reservations().remove("7700");
	}

	/** Hands a message to the app as the push service does: its data as the extras of the service's start. */
	public static void deliver(String... data) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
		// Steps by two over key, value pairs; an odd count throws at data[i + 1].
		for (int i = 0; i < data.length; i += 2) {
			intent.putExtra(data[i], data[i + 1]);
		}
		// startCommand(0, 1) passes no flags and start id 1; destroy ends the service before the
		// main looper is settled.
		Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1).destroy();
		TestApp.settle();
	}

	public static void confirm(String message) {
		// Takes the most recent dialog, so it must be called right after the message that raised
		// it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) dialog.findViewById(R.id.plain_text)).getText().toString());
		dialog.findViewById(R.id.submit_button).performClick();
		TestApp.settle();
	}

	private static boolean shows(View view, String text) {
		// Only visible TextViews count, and a match is by substring.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
		// Depth first over children, returning at the first hit; any other view gives false.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}
