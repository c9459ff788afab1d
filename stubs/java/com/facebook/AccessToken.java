// Stand-in for the Facebook SDK's AccessToken (com.facebook), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook;

public class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
