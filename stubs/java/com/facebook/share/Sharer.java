// Stand-in for the Facebook SDK's Sharer (com.facebook.share), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook.share;

public interface Sharer {

    /** A finished share. */
    class Result {
    }
}
