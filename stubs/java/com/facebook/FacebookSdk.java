// Stand-in for the Facebook SDK's FacebookSdk (com.facebook), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook;

import android.content.Context;

/** Holds the application context that the stand-in reads its test account from. */
public final class FacebookSdk {

    private static Context sApplicationContext;

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }

    public static synchronized Context getApplicationContext() {
        return sApplicationContext;
    }
}
