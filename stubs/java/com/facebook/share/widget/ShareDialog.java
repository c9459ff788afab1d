// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares a link for the stand-in's test account: the share is logged and reported done, on the
 * main thread, to the registered callback.
 */
public class ShareDialog {

    private static final String TAG = "ShareDialog";

    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(ShareLinkContent content) {
        Log.i(TAG, "shared " + content.getContentUrl() + " quote: " + content.getQuote());
        final FacebookCallback<Sharer.Result> callback = mCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new Sharer.Result());
                }
            });
        }
    }
}
