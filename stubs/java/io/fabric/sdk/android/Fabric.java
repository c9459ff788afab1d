// Stand-in for Fabric (io.fabric.sdk.android), written from the calls this project makes; the
// crash reporting service cannot be reached from here.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Takes the kits to start; with no service to report to, it only logs them. */
public class Fabric {

    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "kit: " + kit.getClass().getSimpleName());
        }
    }
}
