/*
 * Shows an alert dialog built from the daldatro_dialog layout with a subject, a body text, an
 * optional info strip and either the built-in submit button or caller-supplied content. Setters
 * store values in fields so they can be called before the dialog is shown. onCreate runs once and
 * applies fonts, the submit button's visibility and any stored texts. onStart runs on each show,
 * swaps the custom content in or out and shows or hides the info strip. Pressing submit reports
 * the dialog's id to the confirm listener and closes the dialog, and both buttons close through
 * dismiss, which first hides the soft keyboard.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.daldatro.app.R;

public class DaldatroDialog extends AlertDialog {

    /**
     * Kept for loading asset fonts and string resources.
     */
    private Context context;

    private LinearLayout infoContainer;
    private TextView textViewInfo;
    private TextView plainTextView;
    private TextView subjectTextView;
    private CustomGradientButton submitButton;

    /**
     * Texts are held here so values set before onCreate can be applied once the views exist.
     */
    private String plainText;
    private String subjectText;
    private String infoText;

    /**
     * When set, this replaces the subject and body text on each onStart, and its own back_button
     * and submit_button, if present, are wired to this dialog's handlers.
     */
    private ViewGroup customContent;

    private IDialogConfirmListener mListener;
    /**
     * Stays 0 unless setId is called, and an id of 0 or below suppresses the listener callback.
     */
    private int id;
    /**
     * Read only in onCreate, so enableSubmitButton must be called before the first show to have an
     * effect.
     */
    private boolean submitEnabled = true;

    public DaldatroDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DaldatroDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected DaldatroDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public DaldatroDialog(Context context, String plainText, String subjectText) {
        super(context);
        this.context = context;
        this.plainText = plainText;
        this.subjectText = subjectText;
    }

    public DaldatroDialog(Context context, String plainText) {
        super(context);
        this.context = context;
        this.plainText = plainText;
    }

    public DaldatroDialog(Context context, IDialogConfirmListener listener) {
        super(context);
        this.context = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daldatro_dialog);
        // Fonts are loaded from assets by file name, so both files must exist in the assets folder
        // or createFromAsset throws.
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(),
                "OswaldBold.ttf");
        Typeface regularFont = Typeface.createFromAsset(context.getAssets(),
                "OswaldRegular.ttf");

        subjectTextView = (TextView) findViewById(R.id.subject_text);
        plainTextView = (TextView) findViewById(R.id.plain_text);
        submitButton = (CustomGradientButton) findViewById(R.id.submit_button);
        infoContainer = (LinearLayout) findViewById(R.id.info_container);
        textViewInfo = (TextView) findViewById(R.id.textViewInfo);

        subjectTextView.setTypeface(boldFont);
        plainTextView.setTypeface(regularFont);
        if (submitEnabled) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setTypeface(regularFont);
            submitButton.setOnClickListener(mOnSubmitClick);
        } else {
            submitButton.setVisibility(View.GONE);
        }

        // A null text leaves the layout's own text in place.
        if (subjectText != null) {
            subjectTextView.setText(subjectText);
        }
        if (plainText != null) {
            plainTextView.setText(plainText);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The container is emptied on every start so that showing the same dialog again does not
        // stack a second copy of the content.
        LinearLayout customContentLayOut = (LinearLayout) findViewById(R.id.custom_content);
        // First remove all previous content
        customContentLayOut.removeAllViews();
        // In case custom content was set include it in the layout
        if (customContent != null) {
            // Custom content takes the place of the subject and body text views.
            subjectTextView.setVisibility(View.GONE);
            plainTextView.setVisibility(View.GONE);
            // Every text view inside the custom content, at any depth, gets the bold font.
            setViewGroupFont(customContent, true);

            if (customContent.findViewById(R.id.back_button) != null) {
                customContent.findViewById(R.id.back_button).setOnClickListener(
                        mOnBackClick);
            }
            if (customContent.findViewById(R.id.submit_button) != null) {
                customContent.findViewById(R.id.submit_button).setOnClickListener(mOnSubmitClick);
            }
            // addView throws IllegalStateException when customContent already has another parent.
            // The exception is only printed, and the dialog then shows without the custom content.
            try {
                ((LinearLayout) findViewById(R.id.custom_content))
                        .addView(customContent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            subjectTextView.setVisibility(View.VISIBLE);
            plainTextView.setVisibility(View.VISIBLE);
        }

        // The info strip uses the regular font and is hidden at each start while no info text is
        // set.
        if (infoText != null) {
            infoContainer.setVisibility(View.VISIBLE);
            textViewInfo.setText(infoText);
            setViewGroupFont(infoContainer, false);
        } else {
            infoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the view tree depth first. TextView and its subclasses get the font, other ViewGroups
     * are searched recursively, and the remaining views are skipped. The font asset is loaded
     * again on each call, including each recursive one.
     */
    private void setViewGroupFont(ViewGroup viewGroup, boolean isBold) {
        final Typeface font = isBold ? Typeface.createFromAsset(
                context.getAssets(), "OswaldBold.ttf") : Typeface
                .createFromAsset(context.getAssets(), "OswaldRegular.ttf");
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View view = viewGroup.getChildAt(i);
            if (view instanceof TextView) {
                final TextView textView = (TextView) view;
                textView.setTypeface(font);
            } else if (view instanceof ViewGroup) {
                final ViewGroup innerGroup = (ViewGroup) view;
                setViewGroupFont(innerGroup, isBold);
            }
        }
    }

    private View.OnClickListener mOnSubmitClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With id 0 (the default) the listener is not called but the dialog still closes.
            // After setId(3) with a listener set, dialogConfirmed(3) runs before dismiss.
            if (id > 0 && mListener != null) {
                mListener.dialogConfirmed(id);
            }
            dismiss();
        }
    };

    private View.OnClickListener mOnBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Only changes the button once onCreate has looked it up. A null text, or a call made before
     * the dialog is created, has no effect.
     */
    public void setOkButtonText(String text) {
        if (text != null) {
            if (submitButton != null) {
                submitButton.setText(text);
            }
        }
    }

    /**
     * Null is ignored. Otherwise the text is stored and, if the view already exists, shown at
     * once, so the call works both before and after show.
     */
    public void setSubject(String subject) {
        if (subject != null) {
            this.subjectText = subject;
            if (subjectTextView != null) {
                subjectTextView.setText(subjectText);
            }
        }
    }

    public void setPlainText(String plainText) {
        if (plainText != null) {
            this.plainText = plainText;
            if (plainTextView != null) {
                plainTextView.setText(this.plainText);
            }
        }
    }

    /**
     * Replaces the subject with the custom_dialog_default_subject string.
     */
    public void resetSubject() {
        setSubject(Utils.getString(context,
                R.string.custom_dialog_default_subject));
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Read in onStart, so a change appears the next time the dialog starts.
     */
    public void setCustomContent(ViewGroup customContent) {
        this.customContent = customContent;
    }

    public void enableSubmitButton(boolean value) {
        this.submitEnabled = value;
    }

    /**
     * Null hides the info strip at the next onStart.
     */
    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss removes the window, while the focused view
        // still has a window token.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        super.dismiss();
    }
}
