// Stand-in for the result class of Google Play's in-app billing helper, written from the calls
// this project makes; the billing service cannot be reached from here.
package lt.telnolor.tiketaapp.inapp.util;

/** The outcome of a billing operation: a response code (0 is success) and a message. */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
