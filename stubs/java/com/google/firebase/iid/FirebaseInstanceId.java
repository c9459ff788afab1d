// Stand-in for Firebase Instance ID's FirebaseInstanceId (com.google.firebase.iid), written from
// the calls this project makes; the push service cannot be reached from here.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * This installation's push token, made on this machine (a random UUID) and kept in the app's
 * preferences until deleteInstanceId. When a token is made anew the app's
 * FirebaseInstanceIdService is started, so its onTokenRefresh runs.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    private static FirebaseInstanceId sInstance;

    private final Application mApplication;

    private FirebaseInstanceId(Application application) {
        mApplication = application;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId(ActivityThread.currentApplication());
        }
        return sInstance;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = mApplication.getSharedPreferences(PREFS, 0);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
            mApplication.startService(new Intent(ACTION_TOKEN_REFRESH).setPackage(mApplication.getPackageName()));
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        mApplication.getSharedPreferences(PREFS, 0).edit().remove(KEY_TOKEN).apply();
    }
}
