/*
 * Sets and cancels AlarmManager alarms that start ReminderService half an hour before reservations
 * begin. Alarms are told apart only by their PendingIntent request code, a counter 0, 1, 2 and so
 * on over printable reservations. To cancel them all, unscheduledAll must get a count at least as
 * large as the number that was scheduled.
 */
package lt.telnolor.tiketaapp.model.reservation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import lt.telnolor.daldatro.models.ReservationEntity;

public class ReservationNotificationScheduler {

  private Context mContext;

  /**
   * 30 * 60 * 1000 = 1,800,000 ms.
   */
  private static final long REMINDER_BEFORE_EVENT = 30 * 60 * 1000; // 30 min

  private static final String TAG = ReservationNotificationScheduler.class.getSimpleName();

  public ReservationNotificationScheduler(Context context) {
    if (context == null) { 
      throw new IllegalArgumentException("context cannot be null"); 
    }
    mContext = context;
  }

  public void scheduleNotifications(List<ReservationEntity> reservations) {
    Log.d(TAG, "schedule reminders");
    // i grows only for reservations with canBePrinted == 1, so request codes stay contiguous: of
    // three reservations where only the first and third can be printed, those two get codes 0 and
    // 1.
    int i = 0;
    for (ReservationEntity reservation : reservations) {
      if (reservation.getCanBePrinted() == 1) {
        scheduleNotification(reservation, i++);
      }
    }
  }

  private void scheduleNotification(ReservationEntity reservation, int requestCode) {
    AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    PendingIntent intent = createIntent(reservation, requestCode);
    // A start at 20:00 gives a trigger at 19:30; a start less than 30 minutes away, or already
    // past, gives a past trigger and no alarm is set.
    long timeToTrigger = reservation.getStartTime().getTime() - REMINDER_BEFORE_EVENT;
    if (timeToTrigger > System.currentTimeMillis()) {
      // RTC does not wake the device; the alarm is delivered once the device is awake.
      alarmManager.set(AlarmManager.RTC, timeToTrigger, intent);
      Log.d(TAG, "scheduled reminder: " + reservation.getsId() + " at: " + timeToTrigger + " title: " + reservation.getEventName() + "now is " + System.currentTimeMillis());
    }
  }

  private PendingIntent createIntent(ReservationEntity reservation, int requestCode) {
    Intent intent = new Intent(mContext, ReminderService.class);
    intent.putExtra("showId", reservation.getsId());
    intent.putExtra("title", reservation.getEventName());
    // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this request code but replaces its
    // extras, so reusing a code retargets it to the new reservation.
    PendingIntent pendingIntent = PendingIntent.getService(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    return pendingIntent;
  }

  public void unscheduledAll(int maxReservationsCount) {
    Log.d(TAG, "unscheduledAll");
    AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    for (int i = 0; i < maxReservationsCount; ++i) {
      Intent intent = new Intent(mContext, ReminderService.class);
      // PendingIntent matching ignores extras, so this extra-less intent matches the scheduled one
      // by component and request code.
      PendingIntent pendingIntent = PendingIntent.getService(mContext, i, intent, 0);
      try {
        alarmManager.cancel(pendingIntent);
      }
      catch (Exception e) {
        Log.e(TAG, "AlarmManager update was not canceled. " + e.toString());
      }
    }
  }

}
