/*
 * Lets the user change their password. The three inputs are checked locally, the old and new
 * passwords are posted to the user save endpoint, and the server's message is shown on success.
 * Dismissing that dialog goes back to the previous screen, and the fields are cleared.
 */
package lt.telnolor.daldatro.settings.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.settings.BaseSettingsFragment;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.daldatro.app.R;

public class SettingsChangePasswordFragment extends BaseSettingsFragment implements View.OnClickListener {
    /**
     * These three inputs are looked up once in setupEntryLabels and read by both validation and
     * the request.
     */
    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mRepeatPasswordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_change_password_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buildGui();
    }

    @Override
    protected void buildGui() {
        super.buildGui();

        setupKeyboardListener(R.id.container);

        setTitle(R.string.settings_change_password_title);
        setupEntryLabels();
        showRightMenuButton(R.string.settings_button_change_pass_save, this);
    }

    private void setupEntryLabels() {
        mOldPasswordEditText = getEditText(R.id.settings_change_password_old);
        mNewPasswordEditText = getEditText(R.id.settings_change_password_new);
        mRepeatPasswordEditText = getEditText(R.id.settings_change_password_repeat);

        setEntryLabel(R.id.settings_change_password_old, R.string.settings_change_password_old);
        setEntryLabel(R.id.settings_change_password_new, R.string.settings_change_password_new);
        setEntryLabel(R.id.settings_change_password_repeat, R.string.settings_change_password_repeat);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the keyboard on the old-password field each time the screen resumes.
        showKeyboardFromView(mOldPasswordEditText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_right_button:
                if (validatePassword()) {
                    changePassword();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Checks run in order: old password empty, new password empty, new password too short, then
     * repeat mismatch. The first failure shows its dialog and stops the request.
     */
    private boolean validatePassword() {
        if (TextUtils.isEmpty(mOldPasswordEditText.getText())) {
            showDialog(getString(R.string.fill_old_password));
            return false;
        }
        if (TextUtils.isEmpty(mNewPasswordEditText.getText())) {
            showDialog(getString(R.string.fill_new_password));
            return false;
        }
        // A new password must be at least 6 characters. For example, "abc12" has length 5 and gets
        // the too-short message.
        if (mNewPasswordEditText.getText().length() < 6) {
            showDialog(getString(R.string.fill_new_password_short));
            return false;
        }
        // An empty repeat field with a non-empty new password fails here as a mismatch, since
        // there is no separate empty check for it.
        if (!mNewPasswordEditText.getText().toString().equals(mRepeatPasswordEditText.getText().toString())) {
            showDialog(getString(R.string.fill_new_password_missmatch));
            return false;
        }

        return true;
    }

    /**
     * Only the old and new passwords are sent; the repeat field is checked on the device and never
     * leaves it.
     */
    private void changePassword() {
        NetworkAsyncTask task = new NetworkAsyncTask("User/Info/Save");

        task.addParameter("OldPassword", mOldPasswordEditText.getText().toString());
        task.addParameter("Password", mNewPasswordEditText.getText().toString());

        task.setLoadingStateListener(this);
        task.setRequestListener(this);
        task.execute();
    }

    @Override
    public void onRequestSuccess(NetworkAsyncTask task, BaseResponse response) {
        // Shows the server's message as an info dialog and goes back only once the user dismisses
        // it.
        showDialog(response.getMessage(),
                getString(R.string.custom_dialog_default_subject_info),
                null,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        goBack();
                    }
                }, null, null);
        // Clears all three fields so the typed passwords do not remain in the inputs.
        mOldPasswordEditText.setText(null);
        mNewPasswordEditText.setText(null);
        mRepeatPasswordEditText.setText(null);
    }
}
