// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.R;

import java.util.Collection;

/**
 * Login with the stand-in's test account (stubs/res/values/facebook_standin.xml): every login,
 * whatever the permissions, succeeds. The result comes back, on the main thread, through the
 * asking fragment's onActivityResult, which hands it to its CallbackManager.
 */
public class LoginManager {

    private static final int REQUEST_CODE = 0xFB1;
    private static final String EXTRA_TOKEN = "com.facebook.login.ACCESS_TOKEN";

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN))));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(fragment);
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(fragment);
    }

    /** The stand-in keeps no session, so there is nothing to end. */
    public void logOut() {
    }

    private void logIn(final Fragment fragment) {
        final Intent data = new Intent().putExtra(EXTRA_TOKEN, fragment.getString(R.string.facebook_standin_access_token));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
                }
            }
        });
    }
}
