/*
 * Checks that starting the logged-in app schedules one reminder alarm, for the paid reservation
 * whose show is still to come. It also checks that running ReminderService with the alarm's intent
 * posts the reminder notification. The reservations come from MyEventsTest's seed, and the
 * expected time and text are read back through ReservationsController.
 */
package lt.telnolor.tiketaapp.model.reservation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.models.ReservationEntity;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsTest;

@RunWith(RobolectricTestRunner.class)
public class EventReminderTest {

	@Test
	public void paidShowToComeGetsAReminderHalfAnHourBefore() {
		MyEventsTest.seedReservations();
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		// Scheduling happens during app start, so the alarms are read only after it.
		TestApp.start();
		Context app = RuntimeEnvironment.getApplication();

		// Only the paid show to come (7001, show 1001) has tickets to remind of.
		ReservationEntity paid = null;
		for (ReservationEntity r : ReservationsController.getInstance().retrieveReservations()) {
			// Picks reservation 7001 from what the app loaded; if it were missing, paid would stay
			// null and the next checks would throw.
			if ("7001".equals(r.getReservationId())) paid = r;
		}
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Unpaid 7002 and past 7003 must get no alarm, so exactly one is expected.
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC, alarms.get(0).getType());
		// The alarm fires 30 * 60 * 1000 = 1,800,000 ms (half an hour) before the show starts.
		assertEquals(paid.getStartTime().getTime() - 30 * 60 * 1000, alarms.get(0).getTriggerAtMs());

		PendingIntent operation = alarms.get(0).operation;
		Intent fired = shadowOf(operation).getSavedIntent();
		assertEquals(ReminderService.class.getName(), fired.getComponent().getClassName());
		// Runs the service directly with the alarm's saved intent instead of waiting for the alarm
		// to fire.
		Robolectric.buildIntentService(ReminderService.class, fired).create().handleIntent();

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, notifications.getAllNotifications().size());
		// The notification is tagged with the show id of 7001, which is 1001.
		Notification reminder = notifications.getNotification("1001", 555);
		assertEquals(app.getString(R.string.reminder_text), reminder.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(paid.getEventName(), reminder.extras.getString(Notification.EXTRA_TEXT));
	}
}
