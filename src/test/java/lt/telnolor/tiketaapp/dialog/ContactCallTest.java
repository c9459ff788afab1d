/*
 * Opens the call dialog from the side menu with a SIM ready and checks its two buttons: dismiss
 * closes it and starts nothing, call closes it and starts ACTION_DIAL with the contact number.
 * With checkActivities on, startActivity throws when no activity can handle the intent, as none is
 * registered here, and the app answers with its general error toast.
 */
package lt.telnolor.tiketaapp.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.general.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactCallTest {

	@Test
	public void theCallButtonHandsTheNumberToTheDialerAndDismissClosesTheDialog() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
		MainActivity activity = TestApp.start();

		Dialog dialog = open(activity);
		dialog.findViewById(R.id.btn_dismiss).performClick();
		TestApp.settle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		dialog = open(activity);
		dialog.findViewById(R.id.btn_call_distributor).performClick();
		TestApp.settle();
		assertFalse(dialog.isShowing());
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + activity.getString(R.string.contact_phone_number), dial.getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		open(activity).findViewById(R.id.btn_call_distributor).performClick();
		TestApp.settle();
		assertEquals(activity.getString(R.string.custom_dialog_error_general), ShadowToast.getTextOfLatestToast());
	}

	private static Dialog open(MainActivity activity) {
		activity.findViewById(R.id.menu_call_container).performClick();
		TestApp.settle();
		// Each menu click opens a new dialog, and the latest one is returned.
		return ShadowDialog.getLatestDialog();
	}
}
