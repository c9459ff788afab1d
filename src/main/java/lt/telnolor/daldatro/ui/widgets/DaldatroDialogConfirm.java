/*
 * Shows a confirmation dialog with a subject, body text, an optional image, an optional info strip
 * and optional caller-supplied content, and reports the user's choice to an
 * IDialogConfirmListener. The views are looked up in onCreate, which runs on the first show, so
 * the text setters only take effect after show. The custom content, info text and button flag are
 * kept in fields and applied in onStart each time the dialog starts. The default buttons and any
 * submit_button or back_button inside the custom content share the same two click listeners, which
 * call the listener and then dismiss.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.daldatro.app.R;

public class DaldatroDialogConfirm extends AlertDialog {

    /**
     * Receives every confirm and cancel. The click listeners use it without a null check, so it
     * must be set before any button can be pressed.
     */
    private IDialogConfirmListener mListener;
    private Context context;
    /**
     * When positive, it is sent with the confirm callback; zero, the default, selects the untagged
     * callback instead.
     */
    private int mTag;

    private CustomGradientButton submitButton;
    private CustomGradientButton cancelButton;
    private TextView subjectTextView, textViewInfo;
    private TextView plainTextView;
    private ImageView dialogImg;
    /**
     * Kept until onStart, which places it in the container in place of the subject and plain text.
     */
    private ViewGroup customContentView;

    private LinearLayout infoContainer;
    private String infoText;

    private boolean disableDefaultButtons;

    /**
     * The context is kept because onCreate, setViewGroupFont and the fallback button titles read
     * assets and strings from it.
     */
    public DaldatroDialogConfirm(Context context, IDialogConfirmListener listener) {
        super(context);

        this.context = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daldatro_dialog_confirm);

        // These typefaces are built from asset files here, and setViewGroupFont builds its own
        // again on every call.
        Typeface boldTypeFace = Typeface.createFromAsset(context.getAssets(), "OswaldBold.ttf");
        Typeface regularTypeFace = Typeface.createFromAsset(context.getAssets(), "OswaldRegular.ttf");

        dialogImg = findViewById(R.id.dialog_img);
        subjectTextView = findViewById(R.id.subject_text);
        plainTextView = findViewById(R.id.plain_text);
        submitButton = findViewById(R.id.submit_button);
        cancelButton = findViewById(R.id.cancel_button);

        subjectTextView.setTypeface(boldTypeFace);
        plainTextView.setTypeface(regularTypeFace);
        submitButton.setTypeface(regularTypeFace);
        cancelButton.setTypeface(regularTypeFace);

        submitButton.setOnClickListener(mOnSubmitClick);
        cancelButton.setOnClickListener(mOnBackClick);

        infoContainer = findViewById(R.id.info_container);
        textViewInfo = findViewById(R.id.textViewInfo);
    }

    /**
     * Walks the view tree depth first and gives each TextView the same typeface; Button and
     * EditText extend TextView, so they get the font too. The recursive call reaches groups nested
     * at any depth.
     */
    private void setViewGroupFont(ViewGroup viewGroup, boolean isBold) {
        Typeface typeFace;
        if (isBold) {
            typeFace = Typeface.createFromAsset(context.getAssets(), "OswaldBold.ttf");
        } else {
            typeFace = Typeface.createFromAsset(context.getAssets(), "OswaldRegular.ttf");
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeFace);
            } else if (v instanceof ViewGroup) {
                setViewGroupFont((ViewGroup) v, isBold);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((LinearLayout) findViewById(R.id.container)).removeAllViews();
        if (customContentView != null) {
            subjectTextView.setVisibility(View.GONE);
            plainTextView.setVisibility(View.GONE);
            setViewGroupFont(customContentView, true);
            // A custom layout can supply its own buttons under these ids, and they are wired to
            // the same listeners as the default buttons.
            if (customContentView.findViewById(R.id.back_button) != null) {
                customContentView.findViewById(R.id.back_button).setOnClickListener(mOnBackClick);
            }
            if (customContentView.findViewById(R.id.submit_button) != null) {
                customContentView.findViewById(R.id.submit_button).setOnClickListener(mOnSubmitClick);
            }
            ((LinearLayout) findViewById(R.id.container)).addView(customContentView);
        } else {
            subjectTextView.setVisibility(View.VISIBLE);
            plainTextView.setVisibility(View.VISIBLE);
        }

        if (disableDefaultButtons) {
            submitButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }

        // A null info text hides the strip, while an empty string still shows it with no text.
        if (infoText != null) {
            infoContainer.setVisibility(View.VISIBLE);
            textViewInfo.setText(infoText);
            setViewGroupFont(infoContainer, false);
        } else {
            infoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until onCreate has found the view. Null and empty text hide the subject, and
     * any other text shows it.
     */
    public void setSubject(String subject) {
        if (subjectTextView != null) {
            if (subject == null) {
                subjectTextView.setVisibility(View.GONE);
            } else if (subject.equals("")) {
                subjectTextView.setVisibility(View.GONE);
            } else {
                subjectTextView.setVisibility(View.VISIBLE);
            }
            subjectTextView.setText(subject);
        }
    }

    public void setPlainText(String plainText) {
        // Null text leaves the previous text in place, as does a call made before onCreate.
        if (plainText != null && plainTextView != null) {
            plainTextView.setText(plainText);
        }
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    public void show() {
        if (dialogImg != null) {
            dialogImg.setVisibility(View.GONE);
        }
        // super.show triggers onCreate on first use, so on that first call dialogImg is still null
        // and the image keeps its layout default.
        super.show();
    }

    public void showWithImg(int resource) {
        // Showing first ensures that onCreate has found dialogImg before the resource is applied.
        super.show();
        if (dialogImg != null) {
            dialogImg.setImageResource(resource);
            dialogImg.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(IDialogConfirmListener listener) {
        mListener = listener;
    }

    //region <OnClickListeners>
    private View.OnClickListener mOnSubmitClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Example: after setTag(5) the listener gets dialogConfirmed(5); with the tag left at
            // 0 it gets dialogConfirmed() instead.
            if (mTag > 0)
                mListener.dialogConfirmed(mTag);
            else
                mListener.dialogConfirmed();
            dismiss();
        }
    };

    private View.OnClickListener mOnBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener runs before dismiss, while the dialog is still showing.
            mListener.dialogCanceled();
            dismiss();
        }
    };
    //endregion

    public static void showDialog(Context context, String text, String subject,
                                  IDialogConfirmListener mListener) {
        DaldatroDialogConfirm dialog = new DaldatroDialogConfirm(
                context,
                mListener
        );

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // show must come first, because the text setters ignore calls made before onCreate has
        // found the views.
        dialog.show();
        dialog.setPlainText(text);
        dialog.setSubject(subject);
    }

    /**
     * submitButton is set only once onCreate has run, so call this after show. Null restores the
     * default OK label from resources.
     */
    public void setOkTitle(String title) {
        if (title != null) {
            submitButton.setText(title);
        } else {
            submitButton.setText(Utils.getString(context, R.string.custom_dialog_ok));
        }
    }

    /**
     * Same precondition as setOkTitle; null restores the default cancel label.
     */
    public void setCancelTitle(String title) {
        if (title != null) {
            cancelButton.setText(title);
        } else {
            cancelButton.setText(Utils.getString(context, R.string.custom_dialog_cancel));
        }
    }

    /**
     * Takes effect at the next onStart, not right away.
     */
    public void setCustomContentView(ViewGroup customContentView) {
        this.customContentView = customContentView;
    }

    public void setInfoText(String info) {
        this.infoText = info;
    }

    /**
     * When true, each start hides the default submit and cancel buttons, leaving only buttons
     * inside the custom content.
     */
    public void setDisableDefaultButtons(boolean disableDefaultButtons) {
        this.disableDefaultButtons = disableDefaultButtons;
    }
}
