/*
 * Dialog fragment announcing a new app version, built from a title, a message, a URL and a flag
 * saying whether the user may close it. getInstance packs these into the fragment's arguments,
 * onCreateView reads them back to fill the layout, and onClick either dismisses or opens the URL
 * in whatever app handles it. When closing is not allowed, the dialog cannot be cancelled and its
 * dismiss button is hidden, so only the action button remains usable.
 */
package lt.telnolor.tiketaapp.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class VersionUpdateDialog extends DialogFragment implements View.OnClickListener {
    public static final String DIALOG_TAG = "VersionUpdateDialog";

    public static final String URL = "url";
    private static final String TITLE = "title";
    private static final String TEXT = "text";
    private static final String ALLOW_CLOSE = "allowClose";

    public static VersionUpdateDialog getInstance(String title, String text, boolean allowClose, String url) {
        VersionUpdateDialog dialog = new VersionUpdateDialog();
        // Values go into the arguments Bundle so the platform can restore them when it recreates
        // the fragment through the no-argument constructor.
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(TEXT, text);
        bundle.putBoolean(ALLOW_CLOSE, allowClose);
        bundle.putString(URL, url);
        dialog.setArguments(bundle);
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        // With allowClose false, back presses and taps outside the dialog do not close it.
        dialog.setCancelable(allowClose);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.version_update, container, false);

        TextView subject = (TextView) v.findViewById(R.id.subject_text);
        subject.setTypeface(TFLoader.getOswaldRegular());
        subject.setText(getArguments().getString(TITLE));

        TextView text = (TextView) v.findViewById(R.id.plain_text);
        text.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        text.setText(getArguments().getString(TEXT));

        CustomGradientButton action = (CustomGradientButton) v.findViewById(R.id.action_button);
        action.setTypeface(TFLoader.getOswaldRegular());
        action.setOnClickListener(this);

        Button dismiss = (Button) v.findViewById(R.id.dismiss_button);
        if (getArguments().getBoolean(ALLOW_CLOSE)) {
            dismiss.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE keeps the button's space so the layout does not shift; in
            // this case the button also has no click listener.
            dismiss.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dismiss_button) {
            dismiss();
        } else if (id == R.id.action_button) {
            // The action button never dismisses the dialog, and a null URL makes the click do
            // nothing.
            String url = getArguments().getString(URL);
            if (url != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                // Any failure to start the activity, such as no app for the URL's scheme, is
                // printed and swallowed, leaving the dialog open.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
