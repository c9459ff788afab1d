/*
 * Lets the user enter a new phone number, checks its format locally, and asks the server to send a
 * confirmation code for it through User/Code/Create. The right menu button starts validation and
 * then the request. On success the fragment pushes a SettingsConfirmPhoneFragment and hands it the
 * shared account model and the entered number. setModel must be called before the request
 * succeeds, because the model is only forwarded from here and never created.
 */
package lt.telnolor.daldatro.settings.account;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.settings.BaseSettingsFragment;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.daldatro.app.R;

public class SettingsChangePhoneFragment extends BaseSettingsFragment implements View.OnClickListener {

	private EditText            mNewPhoneEditText;
	/**
	 * Account model shared with the confirm screen; this fragment never reads it and only passes
	 * it on in onRequestSuccess.
	 */
	private SettingsAccountDaldatroModel mModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_change_phone_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		buildGui();
	}

	protected void buildGui() {
		super.buildGui();

		setTitle(R.string.settings_change_phone_title, true);

		mNewPhoneEditText = getEditText(R.id.settings_change_phone);
		mNewPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		// The field starts out filled with the phone prefix string, so the empty check in
		// validatePhone fires only if the user deletes that prefix.
		mNewPhoneEditText.setText(getString(R.string.phone_prefix));
		mNewPhoneEditText.setHint(R.string.phone_hint);

		setupEntryLabels();
		showRightMenuButton(R.string.settings_button_change_phone_save, this);
	}

	private void setupEntryLabels() {
		setEntryLabel(R.id.settings_change_phone, R.string.settings_change_phone);
	}


	@Override
	public void onResume() {
		super.onResume();
		// The keyboard is opened on every resume, not only when the screen is first created.
		showKeyboardFromView(mNewPhoneEditText);
	}

	@Override
	public void onClick(View v) {
		// Only the right menu button set up in buildGui is handled here; any other click is
		// ignored.
		if (v.getId() == R.id.menu_right_button) {
			if (validatePhone()) {
				changePhone();
			}
		}
	}

	/**
	 * Shows a dialog and returns false at the first rule that fails. Example: "+123456789" (nine
	 * digits) passes, "12345678" (eight digits) fails, and "123 456 789" fails because spaces are
	 * not allowed.
	 */
	private boolean validatePhone() {
		if (TextUtils.isEmpty(mNewPhoneEditText.getText())) {
			showDialog(getString(R.string.fill_phone));
			return false;
		}
		// optional leading "+" followed by 9 to 13 digits
		if (!mNewPhoneEditText.getText().toString().matches("^[+]?[0-9]{9,13}$")) {
			showDialog(getString(R.string.fill_phone_invalid));
			return false;
		}
		return true;
	}

	private void changePhone() {
		// Only the number is sent; this fragment receives the loading and result callbacks, and
		// onRequestSuccess continues the flow.
		NetworkAsyncTask request = new NetworkAsyncTask("User/Code/Create");
		request.addParameter("PhoneNo", mNewPhoneEditText.getText().toString());
		request.setLoadingStateListener(this);
		request.setRequestListener(this);
		request.execute();
	}
	@Override
	public void onRequestSuccess(NetworkAsyncTask request, BaseResponse response) {
		super.onRequestSuccess(request, response);
		SettingsConfirmPhoneFragment confirm = new SettingsConfirmPhoneFragment();
		confirm.setModel(mModel);
		// The number is read from the field again and becomes the PhoneNo that the confirm screen
		// sends along with the code.
		confirm.setmPhoneToConfirm(mNewPhoneEditText.getText().toString());
		pushFragment(confirm, "confirmPhone", true);
	}

	public void setModel(SettingsAccountDaldatroModel model) {
		mModel = model;
	}
}
