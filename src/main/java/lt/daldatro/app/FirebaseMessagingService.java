/*
 * Receives Firebase push messages, turns their data map into a BaseNotificationEntity and hands it
 * on. Messages that fail to parse or carry no type are dropped. Each accepted message raises the
 * stored new-message count by one and is broadcast under the action "firebase_news_received". A
 * system notification is also shown, but only while the app is not in the foreground. Tapping the
 * notification opens MainActivity with the same entity attached.
 */
package lt.daldatro.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import lt.telnolor.daldatro.enums.NOTIFICATION_CHANNEL;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.models.BaseNotificationEntity;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.model.message.MessageModel;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Gson gson = new Gson();
        // The key/value data map is serialized to a JSON string so that
        // BaseNotificationEntity.parse can read it.
        String data = gson.toJson(message.getData());
        BaseNotificationEntity notificationEntity = BaseNotificationEntity.parse(data);
        this.onReceive(notificationEntity);
    }

    private void onReceive(BaseNotificationEntity message) {
        // An unparsed message or one without a type has no effect at all: no count change, no
        // broadcast and no notification.
        if(message == null || message.getType() == null) {
            return;
        }
        MessageModel.addNewMessageCount(this, 1);
        sendBroadcast(message);
        // While the app is in front, the broadcast alone delivers the message and no notification
        // is posted.
        if (!DaldatroApplication.isAppInFront()) {
            this.showNotification(message);
        }
    }

    private void showNotification(BaseNotificationEntity messageData) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL.NEWS.name())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(String.valueOf(messageData.getMessage()))
                .setTicker(String.valueOf(messageData.getMessage()))
                .setAutoCancel(true);
        // With request code 0 and FLAG_CANCEL_CURRENT, each new notification replaces the previous
        // pending intent, so only the latest message's extras are delivered, and only once.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, createIntent(messageData), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT));
        Notification notification = notificationBuilder.build();
        // These fields are set on the built Notification object, after the builder has finished.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 500;
        notification.ledOffMS = 500;
        // Vibration pattern: no initial delay, 300 ms of vibration, then no pause.
        notification.vibrate = new long[]{0, 300, 0};
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each new notification replaces the one already shown rather than
        // stacking.
        int notificationId = 556;
        manager.notify(notificationId, notification);
    }

    private void sendBroadcast(BaseNotificationEntity message) {
        final Intent intent = new Intent("firebase_news_received");
        intent.putExtra("notification_data", message);
        this.sendBroadcast(intent);
    }

    public Intent createIntent(BaseNotificationEntity message) {
        Intent intent = new Intent(this, MainActivity.class);
        // Reuses an existing top MainActivity, and clears the task when a new one is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("notification_data", message);
        return intent;
    }
}
