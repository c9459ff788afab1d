// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (com.google.firebase.iid),
// written from the calls this project makes; the push service cannot be reached from here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Told when this installation's push token has been made anew: FirebaseInstanceId starts the
 * service (action com.google.firebase.INSTANCE_ID_EVENT) and onTokenRefresh runs.
 */
public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
