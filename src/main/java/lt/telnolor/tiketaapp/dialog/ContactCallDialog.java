/*
 * Dialog fragment offering the support phone number, with a dismiss button and a button that opens
 * the phone dialer. onCreateDialog removes the title bar, and onCreateView inflates the layout,
 * applies three fonts loaded from asset files, and attaches one shared click listener to both
 * buttons. That listener dials only for the call button and dismisses the dialog in both cases.
 */
package lt.telnolor.tiketaapp.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import lt.daldatro.app.R;

public class ContactCallDialog extends DialogFragment {

    private static final String primaryPrice = "0.43 €";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog gets its content, which happens
        // later when the view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The typefaces are read from the asset files again each time the view is created.
        Typeface oswaldBold = Typeface.createFromAsset(getActivity().getAssets(), "OswaldBold.ttf");
        Typeface oswaldRegular = Typeface.createFromAsset(getActivity().getAssets(), "OswaldRegular.ttf");
        Typeface akzidenzGroteskRoman = Typeface.createFromAsset(getActivity().getAssets(), "AkzidenzGroteskRoman.ttf");

        View view = inflater.inflate(R.layout.dialog_contact_call, container, false);

        TextView callHeader = (TextView) view.findViewById(com.facebook.R.id.title);
        TextView phoneNumber = (TextView) view.findViewById(R.id.label_call_phone_number);
        TextView price = (TextView) view.findViewById(R.id.label_call_price);

        callHeader.setTypeface(oswaldRegular);
        phoneNumber.setTypeface(oswaldBold);
        price.setTypeface(akzidenzGroteskRoman);

        view.findViewById(R.id.btn_dismiss).setOnClickListener(onClick);
        view.findViewById(R.id.btn_call_distributor).setOnClickListener(onClick);
        return view;
    }

    /**
     * Shared by both buttons, so any click other than the call button only dismisses.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.btn_call_distributor) {
                call(getString(R.string.contact_phone_number));
            }
            // Runs after the dial intent has been started, so one click both opens the dialer and
            // closes this dialog.
            dismiss();
        }
    };

    private void call(String number) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call,
            // so no call permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.custom_dialog_error_general, Toast.LENGTH_LONG).show();
        }
    }

}
