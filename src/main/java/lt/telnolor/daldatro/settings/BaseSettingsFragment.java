/*
 * Gives settings screens shared helpers for entry rows. Each entry is a view found by ID inside
 * the fragment's view, and it holds some of three children with fixed IDs: a label, an input line
 * edit and a select text. Every entry helper first finds the entry and then the child, so it needs
 * getView() to be non-null and the entry ID to exist. Otherwise it throws NullPointerException.
 * The keyboard helpers use the imm field inherited from BaseFragment.
 */
package lt.telnolor.daldatro.settings;

import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class BaseSettingsFragment extends BaseFragment {

    private static final String TAG = "BaseSettingsFragment";

    /**
     * Each of the three children is handled only if the entry contains it. Only the input line
     * takes the enabled flag; the label gets its text and font, and the select text gets only the
     * font.
     */
    protected void setEntryLabel(int entryId, int labelId, boolean enabled) {
        View entryView = getView().findViewById(entryId);

        if (entryView.findViewById(R.id.settings_account_entry_label) != null) {
            TextView entryLabel = (TextView) entryView.findViewById(R.id.settings_account_entry_label);
            entryLabel.setText(labelId);
            entryLabel.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        }
        EditText inputLine = (EditText) entryView.findViewById(R.id.settings_account_input_line_edit);
        if (inputLine != null) {
            inputLine.setTypeface(TFLoader.getAkzidenzGroteskRoman());
            inputLine.setEnabled(enabled);
        }
        TextView spinner = (TextView) entryView.findViewById(R.id.settings_account_select_text);
        if (spinner != null) {
            spinner.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        }
    }

    /**
     * Shorthand that leaves the entry's input line enabled.
     */
    protected void setEntryLabel(int entryId, int labelId) {
        setEntryLabel(entryId, labelId, true);
    }

    /**
     * Does nothing when the entry has no input line; an entry ID missing from the view still
     * throws.
     */
    protected void setEntryInputType(int entryId, int inputType) {
        View entryView = getView().findViewById(entryId);
        EditText inputLine = (EditText) entryView.findViewById(R.id.settings_account_input_line_edit);
        if (inputLine != null) {
            Log.d(TAG, "setInputType: " + inputType);
            inputLine.setInputType(inputType);
        }
    }

    /**
     * Focus is requested at once, but the soft keyboard request is posted to the view's queue and
     * runs 200 ms later. showKeyboardFromView does both steps immediately.
     */
    protected void showKeyboardFromViewAfterDelay(final View view) {
        view.requestFocus();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

    }

    protected void showKeyboardFromView(View view) {
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void clearEditValue(int entryId) {
        View entryView = getView().findViewById(entryId);
        EditText inputLine = (EditText) entryView.findViewById(R.id.settings_account_input_line_edit);
        // Passing null to setText empties the field.
        if (inputLine != null) inputLine.setText(null);
    }

    /**
     * Returns null when the entry has no input line. Otherwise it returns the current text, which
     * may be empty.
     */
    protected String getEditValue(int entryId) {
        EditText inputLine = getEditText(entryId);
        if (inputLine != null) {
           return inputLine.getText().toString();
        }
        return null;
    }

    /**
     * Only the entry is required; the returned EditText may be null.
     */
    protected EditText getEditText(int entryId) {
        View entryView = getView().findViewById(entryId);
        return (EditText) entryView.findViewById(R.id.settings_account_input_line_edit);
    }
}
