// Stand-in for the Facebook SDK's CallbackManager (com.facebook), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Routes an activity result to the callback registered for its request code (login results come
 * back through the host fragment's onActivityResult).
 */
public class CallbackManager {

    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final SparseArray<ResultHandler> mHandlers = new SparseArray<>();

    public void register(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }
}
