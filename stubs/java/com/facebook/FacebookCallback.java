// Stand-in for the Facebook SDK's FacebookCallback (com.facebook), written from the calls this
// project makes; the sign-in service cannot be reached from here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
