/*
 * Robolectric tests that deliver push messages to the app's FirebaseMessagingService. They check
 * how a message is shown in three cases: as a notification on the default channel while the app is
 * in the background, as a dialog while it is open, and as a dialog only once when the same tap
 * intent is opened again. Each test calls deliver, which checks that the manifest sends the
 * messaging action to the app's service and then runs that service like the system does. The first
 * test also counts the unread messages through MessageModel.
 */
package lt.daldatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.tiketaapp.model.message.MessageModel;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aMessageOfEachKindIsANotificationOnTheAppsChannelWhileTheAppIsInTheBackAndItsTapShowsIt() {
		// The user logs in before launch; the second test uses TestApp.start instead and the third
		// uses TestApp.prepare.
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		ActivityController<MainActivity> controller = TestApp.launch();
		// Pausing and stopping the activity puts the app in the background, so messages become
		// notifications instead of dialogs.
		controller.pause().stop();
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		assertNotNull(manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));

		String[][] messages = {{"action", "MESSAGE", "message", "Sveiki"}, {"action", "EVENT", "message", "Naujas koncertas", "EventID", "101"},
				{"action", "OFFER", "message", "Vakarienė pigiau", "ShowID", "1001", "OfferID", "701"}};
		for (String[] message : messages) {
			deliver(message);
			// Each message is posted under id 556, so reading that id after each delivery gives
			// the newest notification.
			Notification notification = shadowOf(manager).getNotification(556);
			assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
			assertEquals(message[3], shadowOf(notification).getContentText().toString());
			assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		}
		// All three messages count as new, even though only the last notification is left under id
		// 556.
		assertEquals(3, MessageModel.getNewMessagesCount(app));

		// The tap opens the newest notification, the OFFER one, so the dialog should show the
		// third message's text.
		Intent tap = shadowOf(shadowOf(manager).getNotification(556).contentIntent).getSavedIntent();
		Robolectric.buildActivity(MainActivity.class, tap).setup();
		TestApp.settle();
		assertEquals(messages[2][3], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.plain_text)).getText().toString());
	}

	@Test
	public void aMessageReachesTheOpenAppAndIsShownThere() {
		MainActivity activity = TestApp.start();
		deliver("action", "MESSAGE", "message", "Sveiki");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Sveiki", ((TextView) dialog.findViewById(R.id.plain_text)).getText().toString());
		// In the open app, a message is shown at once: no notification is posted and the
		// new-message count stays 0.
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
		assertEquals(0, MessageModel.getNewMessagesCount(activity));
	}

	@Test
	public void aPushOpenedAgainWithTheSameIntentShowsItsDialogOnce() {
		TestApp.prepare();
		// The first activity is stopped, so the push becomes a notification whose content intent
		// the test can replay.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		TestApp.settle();
		deliver("action", "MESSAGE", "message", "Sveiki");
		Intent tap = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(556).contentIntent).getSavedIntent();
		Robolectric.buildActivity(MainActivity.class, tap).setup();
		TestApp.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Sveiki", ((TextView) dialog.findViewById(R.id.plain_text)).getText().toString());
		dialog.dismiss();

		// A copy of the same intent, with the same extras. The loop below passes only if no dialog
		// other than the dismissed one shows message text.
		Robolectric.buildActivity(MainActivity.class, new Intent(tap)).setup();
		TestApp.settle();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertTrue(shown == dialog || shown.findViewById(R.id.plain_text) == null);
		}
	}

	/** Hands a message to the app as the push service does: its data as the extras of the service's start. */
	private void deliver(String... data) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		// Values come in key and value pairs, so an odd number of arguments throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < data.length; i += 2) {
			intent.putExtra(data[i], data[i + 1]);
		}
		// Checks that the manifest sends the messaging action to the app's own service class
		// before starting it.
		assertEquals(FirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		// Runs create, startCommand and destroy in order, like one delivery from the system.
		Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1).destroy();
		// The checks read results from work the service started, so this wait is needed before the
		// caller's assertions.
		TestApp.settle();
	}
}
