/*
 * Tests the ticket screen that opens from a my-events row. It covers the full-screen QR dialog,
 * sending tickets by e-mail (typed or picked from the phone's contacts), and the unpaid order's
 * path to payment. Every test reuses MyEventsTest to seed reservations, log in and open a row. The
 * helpers locate views in three ways: across the whole window, inside a DialogFragment found by
 * tag through nested child fragment managers, or as a row of the selection list dialog.
 */
package lt.telnolor.tiketaapp.fragment.reservation;

import static lt.daldatro.app.TestApp.click;
import static lt.daldatro.app.TestApp.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.buy_tickets.PurchasePaymentListFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;

@RunWith(RobolectricTestRunner.class)
public class MyEventTicketsTest {

	/** My events, then the tickets of the row at this place on the "will be" tab (0: unpaid 7002, 1: paid 7001). */
	private static MainActivity openTickets(int row) {
		// Seeds the reservations and logs in before the app starts.
		MainActivity activity = MyEventsTest.openMyEvents();
		MyEventsTest.inRow(MyEventsTest.rows(activity).get(row), R.id.tickets_container).performClick();
		// Lets the fragment transaction started by the click finish before the top fragment is
		// checked.
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof MyEventTicketsFragment);
		assertEquals("mineDeeperTag", TestApp.top(activity).getTag());
		return activity;
	}

	/**
	 * Collects every visible view with this id across the window and returns the first; if none is
	 * shown, get(0) throws and the test fails.
	 */
	private static View shown(MainActivity activity, int id) {
		List<View> found = new ArrayList<>();
		MyEventsTest.collect(activity.getWindow().getDecorView(), id, found);
		return found.get(0);
	}

	private static View inDialog(MainActivity activity, String tag, int id) {
		DialogFragment dialog = (DialogFragment) find(activity.getSupportFragmentManager(), tag);
		// The tag is used as the assertion message, so a failure names the dialog that was missing
		// or not showing.
		assertTrue(tag, dialog != null && dialog.getDialog().isShowing());
		return dialog.getDialog().findViewById(id);
	}

	/**
	 * Depth-first search: it tries this manager's own lookup first, then each added fragment's
	 * child manager, and stops descending once a match is found. Fragments not added are skipped.
	 */
	private static Fragment find(FragmentManager manager, String tag) {
		Fragment found = manager.findFragmentByTag(tag);
		for (Fragment f : manager.getFragments()) {
			if (found == null && f.isAdded()) found = find(f.getChildFragmentManager(), tag);
		}
		return found;
	}

	private static void pick(MainActivity activity, int position) {
		ListView list = (ListView) inDialog(activity, "DialogTAG", R.id.list_selection);
		// Uses the child at the same index as the adapter position, so this assumes the list is
		// not scrolled.
		list.performItemClick(list.getChildAt(position), position, 0);
		TestApp.settle();
	}

	@Test
	public void ticketShowsItsQrCodeFullScreen() throws Exception {
		// Row 1 is paid reservation 7001, whose tickets carry barcodes.
		MainActivity activity = openTickets(1);
		click(shown(activity, R.id.qr_code_image));

		// One page a ticket: its barcode, and a QR code that reads as the barcode.
		ViewGroup pager = (ViewGroup) inDialog(activity, "mineQrDialog", R.id.items_view_pager);
		Set<String> read = new HashSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Assumes the generated code is set as a BitmapDrawable.
			Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.generated_code)).getDrawable()).getBitmap();
			int[] pixels = new int[qr.getWidth() * qr.getHeight()];
			// Copies the pixels as packed ARGB ints, the form RGBLuminanceSource reads.
			qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
			// If ZXing cannot find a QR code, it throws, and the test fails.
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
			assertEquals(((TextView) page.findViewById(R.id.bar_code)).getText().toString(), text);
			read.add(text);
		}
		// Barcodes are "20" plus ticket id plus "0" plus seat, so for 7001 seats 1 and 2 this
		// gives 20700101 and 20700102.
		assertEquals(Set.of("20700101", "20700102"), read);
	}

	@Test
	public void ticketsAreSentByEmail() {
		MainActivity activity = openTickets(1);
		click(shown(activity, R.id.qr_code_image));
		click(inDialog(activity, "mineQrDialog", R.id.send_button));
		// Position 1 of the selection list ends in both tickets being sent, while position 0 sends
		// one.
		pick(activity, 1);

		EditText email = (EditText) inDialog(activity, "mineEmailDialog", R.id.email_input);
		// An address without a domain is refused with the input error, and the same dialog and
		// field stay in use.
		email.setText("draugas");
		click(inDialog(activity, "mineEmailDialog", R.id.send_button));
		assertEquals(activity.getString(R.string.mine_ticket_email_dialog_error_email_input), dialogText());

		email.setText("draugas@example.lt");
		click(inDialog(activity, "mineEmailDialog", R.id.send_button));
		assertEquals("Bilietai (2) išsiųsti adresu draugas@example.lt.", dialogText());
		// The server records each mail as "address: [ticket ids]"; the ids 700101 and 700102 come
		// from the seeded reservation.
		assertTrue(TestApp.server().store.list("mails").contains("draugas@example.lt: [700101, 700102]"));
	}

	/** The phone's contacts: contact 1 with one e-mail address. */
	public static class Contacts extends ContentProvider {
		/**
		 * Answers every query with one row. If the URI starts with the e-mail data URI, the row
		 * carries an address in column DATA; otherwise it carries id "1" in column _ID.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			boolean emails = uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString());
			MatrixCursor cursor = new MatrixCursor(new String[] {emails ? ContactsContract.CommonDataKinds.Email.DATA : ContactsContract.Contacts._ID});
			cursor.addRow(new Object[] {emails ? "petras@example.lt" : "1"});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded and ready for queries.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void emailAddressIsPickedFromContacts() {
		// Registers the provider under the contacts authority, so the app's contact queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		assertEquals("petras@example.lt", emailPickedFromTheFirstContact());
	}

	@Test
	public void emailFieldStaysEmptyWhenTheContactsCannotBeRead() {
		// No provider is registered here, so the contact lookup yields nothing and the field is
		// expected to stay empty.
		assertEquals("", emailPickedFromTheFirstContact());
	}

	/** Picks contact 1 for the first ticket's e-mail dialog and returns the address the dialog then shows. */
	private static String emailPickedFromTheFirstContact() {
		// Grants READ_CONTACTS up front, so a permission check on the contacts passes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		MainActivity activity = openTickets(1);
		click(shown(activity, R.id.qr_code_image));
		click(inDialog(activity, "mineQrDialog", R.id.send_button));
		pick(activity, 1);
		click(inDialog(activity, "mineEmailDialog", R.id.search_button));

		// Takes the picker intent the search button started and answers it as if contact 1 had
		// been chosen.
		Intent pickContact = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pickContact.getAction());
		shadowOf(activity).receiveResult(pickContact, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
		// Lets the result handling and the contact query finish before the field is read.
		TestApp.settle();
		return ((EditText) inDialog(activity, "mineEmailDialog", R.id.email_input)).getText().toString();
	}

	@Test
	public void oneTicketIsSentByEmail() {
		MainActivity activity = openTickets(1);
		click(shown(activity, R.id.qr_code_image));
		click(inDialog(activity, "mineQrDialog", R.id.send_button));
		// Position 0 sends only the first ticket, hence the count of 1 below.
		pick(activity, 0);
		((EditText) inDialog(activity, "mineEmailDialog", R.id.email_input)).setText("ona@example.lt");
		click(inDialog(activity, "mineEmailDialog", R.id.send_button));
		assertEquals("Bilietai (1) išsiųsti adresu ona@example.lt.", dialogText());
	}

	@Test
	public void unpaidOrderInfoContinuesToPayment() {
		// Row 0 is unpaid reservation 7002, which has no barcodes and still awaits payment.
		MainActivity activity = openTickets(0);
		// Robolectric's TabHost shadow keeps the tabs but draws no indicators: choose the tab as its tap does.
		((TabHost) activity.findViewById(R.id.fragment_tabs)).setCurrentTab(1);
		// Lets the tab change take effect before its views are looked up.
		TestApp.settle();

		// The order info must name the reservation id.
		assertTrue(((TextView) shown(activity, R.id.order_info_text)).getText().toString().contains("7002"));
		// The primary currency text is expected in euros.
		assertTrue(((MultiCurrencyTextView) shown(activity, R.id.event_footer)).getViewByType(MultiCurrencyTextView.Type.PRIMARY).getText().toString().endsWith("€"));
		click(shown(activity, R.id.continue_title_btn));
		assertTrue(TestApp.top(activity) instanceof PurchasePaymentListFragment);
		assertEquals("confirmOrderTag", TestApp.top(activity).getTag());
	}
}
