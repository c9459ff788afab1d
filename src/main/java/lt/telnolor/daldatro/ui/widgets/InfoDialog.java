/*
 * Shows a dialog with a close button and a WebView that displays HTML text fetched by
 * CachedNetworkAsyncTask. onCreate picks the request path from the TermsWindowType given to the
 * constructor and starts the task with this dialog as listener. onRequestSuccess puts the text of
 * a PolicyResponse into the WebView. onStop detaches the listener so that a response arriving
 * afterwards does not reach the dialog.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.data.PolicyResponse;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.daldatro.app.R;

public class InfoDialog extends AlertDialog implements NetworkAsyncTask.RequestListener {

    CachedNetworkAsyncTask termsAndConditionAsync;
    private WebView webView;
    private final TermsWindowType termsWindowType;

    public InfoDialog(Context context, TermsWindowType termsWindowType) {
        super(context);
        this.termsWindowType = termsWindowType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_dialog);
        findViewById(R.id.close_button).setOnClickListener(view -> dismiss());

        webView = (WebView) findViewById(R.id.terms_and_conditions_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // Each type maps to one request path, and both responses are parsed as PolicyResponse.
        switch (termsWindowType) {
            case POLICY:
                loadTermsAndConditions("IndexPage/Policy");
                break;
            case TC_RULE:
                loadTermsAndConditions("IndexPage/TCRules");
                break;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (termsAndConditionAsync != null) {
            // Only the listener is cleared; the task itself is not stopped here.
            termsAndConditionAsync.setRequestListener(null);
        }
    }

    @Override
    public void onRequestSuccess(final NetworkAsyncTask sender, final BaseResponse response) {
        // Responses of any other class are ignored.
        if (response instanceof PolicyResponse) {
            PolicyResponse policyResponse = (PolicyResponse) response;
            String termsAndConditions = policyResponse.getPolicy();
            this.loadWebView("text/html", "UTF-8", termsAndConditions);
        }
    }

    private void loadWebView(String mimeType, String encoding, String data) {
        // Empty base and history URLs are passed, so the HTML is loaded with no page address
        // behind it.
        webView.loadDataWithBaseURL("", data, mimeType, encoding, "");
    }

    @Override
    public void onRequestFail(final NetworkAsyncTask sender, final NetworkError error) {

    }


    private void loadTermsAndConditions(final String method) {
        // cached for one day
        termsAndConditionAsync = new CachedNetworkAsyncTask(method, PolicyResponse.class, 1000L * 60 * 60 * 24);
        termsAndConditionAsync.setRequestListener(this);
        termsAndConditionAsync.execute();
    }

    public enum TermsWindowType {

        POLICY, TC_RULE

    }
}
