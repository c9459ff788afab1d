/*
 * Shows a frameless dialog fragment that either asks for a line of text or, with hideInput, just
 * asks for confirmation, and reports the result to an IDialogInputListener. Title and body come
 * from constructor fields when the view is built. onActivityCreated then attaches touch listeners
 * across the container, so touching anything but a text box closes the soft keyboard. The listener
 * is cleared after a successful callback and on destroy, and an instance created without a
 * listener dismisses itself in onCreate.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import lt.telnolor.daldatro.interfaces.IDialogInputListener;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class DaldatroInputDialogFragment extends DialogFragment implements View.OnClickListener {

    private final String TAG;

    private IDialogInputListener mListener;

    /**
     * Fetched in onActivityCreated; the touch listeners use it, so it must be set before any touch
     * reaches them.
     */
    private InputMethodManager imm;

    private LayoutInflater layoutInflater;
    /**
     * True turns the dialog into a plain confirmation: the edit box is hidden and Continue calls
     * confirmed instead of inputEntered.
     */
    private boolean hideInput;
    private String bodyText;
    private String title;

    /**
     * Used by the system when it re-creates the dialog. The listener is not restored, so onCreate
     * closes such a dialog.
     */
    public DaldatroInputDialogFragment() {
        this(null, null, null, null, false);
    }

    public DaldatroInputDialogFragment(IDialogInputListener listener, String tag, String bodyText, String title, boolean hideInput) {
        TAG = tag;
        mListener = listener;
        this.hideInput = hideInput;
        this.bodyText = bodyText;
        this.title = title;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView already returns the inflated layout that
        // setupKeyboardListener searches.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        setupKeyboardListener(R.id.container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        // Only the no-argument constructor leaves the listener null here, so an instance
        // re-created that way closes at once rather than run without anyone to report to.
        if (mListener == null) {
            dismiss();
        }

        // Get an inflater for inflating the views of the dialog
        layoutInflater = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Content width and full height; the drawable replaces the default window background.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.cell_bg_show);

        View v = inflater.inflate(R.layout.daldatro_input_dialog, null);
        v.findViewById(R.id.dialog_button_continue).setOnClickListener(this);
        v.findViewById(R.id.dialog_close_btn).setOnClickListener(this);

        // A null title or body leaves that view as the layout inflated it.
        if (title != null) {
            TextView textView = v.findViewById(R.id.dialog_input_title);
            textView.setTypeface(TFLoader.getOswaldRegular());
            textView.setText(title);
        }

        if (bodyText != null) {
            TextView textView = v.findViewById(R.id.dialog_input_info);
            textView.setTypeface(TFLoader.getOswaldLight());
            textView.setText(this.bodyText);
        }

        if (!hideInput) {
            EditText editText = v.findViewById(R.id.dialog_input_edit);
            editText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        } else {
            v.findViewById(R.id.dialog_input_edit).setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_close_btn) {
            dismiss();
        } else if (id == R.id.dialog_button_continue) {
            // Stays empty when the input is hidden or the edit box is not found.
            String input = "";
            if (!hideInput) {
                EditText editInput = getDialog().findViewById(R.id.dialog_input_edit);
                if (editInput != null) {
                    input = editInput.getText().toString();
                }
                // Empty input keeps the dialog open and sends nothing. Example: typing "ab" sends
                // "ab" and then dismisses.
                if (input != null && input.length() > 0) {
                    mListener.inputEntered(input);
                    // Clearing the listener before dismiss means the result is delivered once.
                    mListener = null;
                    dismiss();
                }
            } else {
                mListener.confirmed();
                mListener = null;
                dismiss();
            }
        }
    }

    /**
     * Does nothing if the fragment's layout has no view with this id.
     */
    public void setupKeyboardListener(int id) {
        View v = getView().findViewById(id);
        if (v != null) {
            setupKeyboardListener(v);
        }
    }

    /**
     * Every view in the subtree that is not an EditText gets a touch listener, replacing any it
     * had. Returning false leaves the touch unconsumed, so buttons still receive their clicks
     * after the keyboard is hidden.
     */
    public void setupKeyboardListener(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                setupKeyboardListener(innerView);
            }
        }
    }

}
