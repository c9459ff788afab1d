/*
 * Builds and posts a reminder notification from an intent with "title" and "showId" extras, such
 * as those ReservationNotificationScheduler sends. As an IntentService it runs onHandleIntent on a
 * worker thread, one intent at a time, and tapping the notification opens MainActivity.
 */
package lt.telnolor.tiketaapp.model.reservation;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import lt.telnolor.daldatro.general.MainActivity;
import lt.daldatro.app.R;

/**
 * Receives intents, created by AlarmManager. 
 * Shows notifications that will remind user about upcoming events. 
 *
 */
public class ReminderService extends IntentService {
	
	private static final String TAG = ReminderService.class.getSimpleName();
	
	/** ID for the notification so you can cancel this if desired. */
	private static final int EVENT_NOTIFICATION_ID = 555;

	// NOTE: parameter text constant to execute super() constructor. 
	public ReminderService() {
		
		// The name is given to IntentService for its worker thread.
		super("ReminderService");
	}
	
	@Override
	protected void onHandleIntent(Intent originalIntent) {
		
		final String eventName = originalIntent.getStringExtra("title");
		final String showId = originalIntent.getStringExtra("showId");

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		Log.d(TAG, "onHandleIntent title: " + eventName + " showId: " + showId);
		
		// The title is the fixed reminder text and the body is the event name; auto-cancel removes
		// the notification when it is tapped.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(getString(R.string.reminder_text))
				.setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentText(eventName);


		final Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity forward by finishing the activities above it
		// instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 555, so a tap
		// launches the newest one.
		notificationBuilder.setContentIntent(PendingIntent.getActivity(this, EVENT_NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT));

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// showId is the notify tag while the ID is constant, so reminders for different shows
		// coexist and a second reminder for the same show replaces the first.
		notificationManager.notify(showId, EVENT_NOTIFICATION_ID, notificationBuilder.build());

	}

}
