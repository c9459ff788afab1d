/*
 * Shows the payment provider's page in a WebView and turns the payment outcome into a dialog.
 * buildGui loads the URL given to the constructor and hands MyWebViewClient this fragment. Each of
 * the four outcome callbacks shows a result dialog; when it is dismissed, the callback clears the
 * back stack and opens MyEventsFragment. Backing out asks for confirmation first and then opens
 * MainFragment.
 */
package lt.telnolor.daldatro.buy_tickets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IWebPaymentCallback;
import lt.telnolor.daldatro.main.MainFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsFragment;
import lt.daldatro.app.R;

public class PurchasePaymentWebViewFragment extends BaseFragment implements IWebPaymentCallback {

    private static final String TAG = "PurchasePaymentWebViewFragment";
    
    /**
     * Tags the release-confirmation dialog from goBack so dialogConfirmed(int) can recognise it.
     */
    private static final int END_PAYMENT_CONFIRM_DIALOG_BACK = 341;

    private WebView myWebView;

    /**
     * The page to load. Only the one-argument constructor sets it; after the no-argument one it is
     * null.
     */
    private String url;

    public PurchasePaymentWebViewFragment(String url) {
        this.url = url;
    }

    public PurchasePaymentWebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.purchase_payment_web_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When isFromInstance is set, the page is not reloaded and the default fragment is pushed
        // instead.
        if (!isFromInstance) {
            buildGui();
        } else {
            pushDefaultFragment();
        }
    }

    @Override
    protected void buildGui() {
        myWebView = (WebView) getActivity().findViewById(R.id.payment_webview);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // MyWebViewClient receives this fragment, which implements the IWebPaymentCallback outcome
        // methods below.
        myWebView.setWebViewClient(new MyWebViewClient(this));

        myWebView.requestFocus(View.FOCUS_DOWN);
        // Requesting focus on each press and release lets input fields inside the page take focus
        // and the keyboard. Returning false leaves the touch to the WebView's own handling.
        myWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });

        myWebView.loadUrl(url);
    }

    @Override
    public void paymentConfirmed(String reservationId) {
        // isAdded guards getResources, which fails once the fragment is detached, so a detached
        // fragment shows no dialog. After dismissal, the whole back stack is popped and
        // MyEventsFragment is pushed.
        if (isAdded()) {
            showDialog(getResources().getString(R.string.purchase_payment_confirmed_body), getResources().getString(R.string.purchase_payment_confirmed_title), null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    pushFragment(new MyEventsFragment(), "mineTag");
                }
            }, null, null);
        }

    }

    @Override
    public void paymentAccepted(String reservationId) {
        if (isAdded()) {
            showDialog(getResources().getString(R.string.purchase_payment_accepted_body), getResources().getString(R.string.purchase_payment_accepted_title), null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    pushFragment(new MyEventsFragment(), "mineTag");
                }
            }, null, null);
        }
    }

    @Override
    public void errorPayment(String reservationId) {
        if (isAdded()) {
            showDialog(getResources().getString(R.string.purchase_payment_error_body), getResources().getString(R.string.purchase_payment_error_title), null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    
                    // Unlike the other outcomes, this dismissal handler checks for a missing
                    // fragment manager and falls back to pushDefaultFragment.
                    if (getFragmentManager() != null  ){
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        pushFragment(new MyEventsFragment(), "mineTag");
                    } else {
                        pushDefaultFragment();
                    }
                }
            }, null, null);
        }
    }

    @Override
    public void paymentRejected(String reservationId) {
        if (isAdded()) {
            showDialog(getResources().getString(R.string.purchase_payment_rejected_body), getResources().getString(R.string.purchase_payment_rejected_title), null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    pushFragment(new MyEventsFragment(), "mineTag");
                }
            }, null, null);
        }
    }

    @Override
    public void dialogCanceled() {
        super.dialogCanceled();
    }

    @Override
    public void dialogConfirmed() {
        super.dialogConfirmed();
    }

    @Override
    public void goBack() {
        showDialogConfirm(Utils.getString(getActivity(), R.string.purchase_confirm_payment_release_body), Utils.getString(getActivity(), R.string.purchase_confirm_payment_release_title), END_PAYMENT_CONFIRM_DIALOG_BACK);
    }

    @Override
    public void dialogConfirmed(int code) {
        super.dialogConfirmed();
        
        // Confirming the release dialog pushes the main screen; other dialog codes get only the
        // base handling.
        if(code == END_PAYMENT_CONFIRM_DIALOG_BACK){
            pushFragment(new MainFragment(), "mainTag", false);
        }
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Stops any page still loading when the fragment is destroyed; myWebView is null if
        // buildGui never ran.
        if (myWebView != null){
            myWebView.stopLoading();
        }
    }
    

}
