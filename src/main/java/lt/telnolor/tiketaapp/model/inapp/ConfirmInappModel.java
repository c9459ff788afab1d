/*
 * Builds the request that sends in-app purchase receipt data to the
 * Purchase/Reservation/InAppCheckReceipt endpoint, and parses the reply as PurchaseStatusResponse.
 * The setters must be called before the request is built, because createServerAsyncTask reads the
 * fields at that moment. Any field still null is left out of the parameters rather than sent
 * empty.
 */
package lt.telnolor.tiketaapp.model.inapp;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class ConfirmInappModel extends BaseEntityModel<ConfirmInappModel.PurchaseStatusResponse> {
    private String mNonce;
    private String mReceiptData;
    private String mSignature;
    private String mInAppCode;

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        NetworkAsyncTask credentialsChecker = new NetworkAsyncTask("Purchase/Reservation/InAppCheckReceipt", PurchaseStatusResponse.class);

        if (mNonce != null) {
            credentialsChecker.addParameter("Nonce", mNonce);
        }

        if(mReceiptData != null) {
            credentialsChecker.addParameter("ReceiptData", mReceiptData);
        }

        if (mSignature != null) {
            credentialsChecker.addParameter("Signature", mSignature);
        }

        if (mInAppCode != null) {
            credentialsChecker.addParameter("InAppCode", mInAppCode);
        }

        return credentialsChecker;
    }

    public void setNonce(String mNonce) {
        this.mNonce = mNonce;
    }

    public void setReceiptData(String mReceiptData) {
        this.mReceiptData = mReceiptData;
    }

    public void setSignature(String mSignature) {
        this.mSignature = mSignature;
    }

    public void setInAppCode(String mInAppCode) { this.mInAppCode = mInAppCode; }

    /**
     * Reply read from the JSON keys Success and ErrorMessage. getMessage overrides the base to
     * return the server's ErrorMessage text.
     */
    public static class PurchaseStatusResponse extends BaseResponse {

        @JsonProperty("Success")
        private int mSuccess;

        @JsonProperty("ErrorMessage")
        private String mMessage;

        public int getSuccess() {
            return mSuccess;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }
    }
}
