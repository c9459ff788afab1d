// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), written
// from the calls this project makes; the push service cannot be reached from here.
package com.google.firebase.messaging;

import java.util.Map;

/** A push message: its data as key/value pairs. */
public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
