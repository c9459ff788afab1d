// Stand-in for the Facebook SDK's GraphRequest (com.facebook), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Graph "me" request. It answers, on the main thread, with the asked fields (parameter
 * "fields": id, first_name, last_name, email) of the stand-in's test account, which is set in
 * stubs/res/values/facebook_standin.xml.
 */
public class GraphRequest {

    private static final String TAG = "GraphRequest";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        Context context = FacebookSdk.getApplicationContext();
        final JSONObject me = new JSONObject();
        for (String field : mParameters.getString("fields", "id").split(",")) {
            field = field.trim();
            int resId;
            switch (field) {
                case "id":
                    resId = R.string.facebook_standin_id;
                    break;
                case "first_name":
                    resId = R.string.facebook_standin_first_name;
                    break;
                case "last_name":
                    resId = R.string.facebook_standin_last_name;
                    break;
                case "email":
                    resId = R.string.facebook_standin_email;
                    break;
                default:
                    continue;
            }
            try {
                me.put(field, context.getString(resId));
            } catch (JSONException e) {
                Log.e(TAG, "field " + field, e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
