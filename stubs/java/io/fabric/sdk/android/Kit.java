// Stand-in for Fabric's Kit (io.fabric.sdk.android), written from the calls this project makes;
// the crash reporting service cannot be reached from here.
package io.fabric.sdk.android;

/** A tool that Fabric.with starts. */
public abstract class Kit {
}
