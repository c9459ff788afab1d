/*
 * Shows the rules page in a WebView. onCreateView first reapplies the stored locale through
 * MainActivity, then inflates the layout and loads either the LT or the EN HTML file from raw
 * resources. onActivityCreated then adds the menu button and the rules title. The host activity
 * must be a MainActivity, because resetLocale casts to it.
 */
package lt.telnolor.daldatro.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.locale.AppLocale;
import lt.telnolor.daldatro.models.LocaleSettings;
import lt.daldatro.app.R;

public class RulesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resetLocale();
        View fragment = inflater.inflate(R.layout.fragment_rules, container, false);
        loadWebView(fragment);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buildGui();
    }

    @Override
    protected void buildGui() {
        super.buildGui();
        showMenuButton();
        setTitle(R.string.settings_label_rules, true);
    }

    private void loadWebView(View view) {
        WebView webView = (WebView) view.findViewById(R.id.rules_web_view);

        // Only an exact match with AppLocale.LT's value picks the LT page; every other locale gets
        // the English page.
        if (LocaleSettings.getInstance().getLocale().equals(AppLocale.LT.value)) {
            webView.loadUrl("file:///android_res/raw/daldatro_rules_lt.html");
        } else {
            webView.loadUrl("file:///android_res/raw/daldatro_rules_en.html");
        }
    }

    /**
     * Re-applies the saved locale before inflating, so the layout and title strings resolve in
     * that language.
     */
    private void resetLocale() {
        String currentLocale = LocaleSettings.getInstance(getContext()).getLocale();
        ((MainActivity) getActivity()).changeLocale(currentLocale);
    }
}
