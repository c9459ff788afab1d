// Stand-in for the purchase class of Google Play's in-app billing helper, written from the calls
// this project makes; the billing service cannot be reached from here.
package lt.telnolor.tiketaapp.inapp.util;

/** A bought product and its signature. The billing stand-in never makes one: it answers unpaid. */
public class Purchase {

    private String mSku;
    private String mSignature;

    public String getSku() {
        return mSku;
    }

    public String getSignature() {
        return mSignature;
    }
}
