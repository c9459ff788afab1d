// Stand-in for Crashlytics (com.crashlytics.android), written from the calls this project makes;
// the crash reporting service cannot be reached from here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash reporting kit handed to Fabric.with. */
public class Crashlytics extends Kit {
}
