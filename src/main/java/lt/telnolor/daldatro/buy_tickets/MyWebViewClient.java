package lt.telnolor.daldatro.buy_tickets;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IWebPaymentCallback;
import lt.telnolor.tiketaapp.model.reservation.ReservationsController;

public class MyWebViewClient extends WebViewClient {
    private final static String TAG = MyWebViewClient.class.getSimpleName();
    private final IWebPaymentCallback mCallback;
    private boolean handled;

    public MyWebViewClient(IWebPaymentCallback callback) {
        mCallback = callback;
    }

    public enum PurchasePaymentStatus {

        Unknown(0),
        ErrorOccured(1),
        Confirmed(1101),
        Rejected(1901),
        Accepted(1201),
        ;

        private PurchasePaymentStatus(final int newValue) {
            value = newValue;
        }

        /**
         * Searches the listed codes one by one and returns null for any unlisted code, such as
         * 1301, which the caller reports as an error.
         */
        public static PurchasePaymentStatus fromInt(int value) {
            for (PurchasePaymentStatus ps : PurchasePaymentStatus.values()) {
                if (Integer.compare(ps.value, value) == 0) {
                    return ps;
                }
            }
            return null;
        }

        public final int value;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "Loading URL " + url);
        Uri uri = Uri.parse(url);

        // Intercept the app's own purchase result URL (daldatro://purchase?...)
        if ("purchase".equals(uri.getHost()) && "daldatro".equals(uri.getScheme())) {
            Log.d(TAG, "URL intercepted with query " + uri.getQuery());
            String psid = uri.getQueryParameter("PSID");
            String rid = uri.getQueryParameter("RID");
            uri.getQueryParameter("brid");
            if (Utils.isNotEmpty(psid)) {
                if (!handled) {
                    // PSID must be a decimal integer, since Integer.valueOf throws
                    // NumberFormatException otherwise.
                    PurchasePaymentStatus ps = PurchasePaymentStatus.fromInt((Integer.valueOf(psid)));
                    if (ps != null) {
                        ReservationsController.getInstance().sync(null, ReservationsController.Method.RESERVATION_ONLY, rid);
                        switch (ps) {
                            case Unknown:
                                mCallback.errorPayment(rid);
                                break;
                            case ErrorOccured:
                                mCallback.errorPayment(rid);
                                break;
                            case Confirmed:
                                mCallback.paymentConfirmed(rid);
                                break;
                            case Rejected:
                                mCallback.paymentRejected(rid);
                                break;
                            case Accepted:
                                mCallback.paymentAccepted(rid);
                                break;
                        }
                    } else {
                        mCallback.errorPayment(rid);
                    }
                    // Set even when the status is unrecognised, so one PSID-bearing redirect
                    // closes out this client.
                    handled = true;
                } else {
                    // Callback already called
                    mCallback.errorPayment(rid);
                }

            } else {
                mCallback.errorPayment(rid);
            }
            // Returning true keeps the WebView from trying to load the custom scheme itself.
            return true;
        }
        // Let other pages load inside the webview
        return false;
    }
}
