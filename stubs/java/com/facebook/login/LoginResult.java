// Stand-in for the Facebook SDK's LoginResult (com.facebook.login), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
