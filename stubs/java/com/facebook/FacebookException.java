// Stand-in for the Facebook SDK's FacebookException (com.facebook), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
