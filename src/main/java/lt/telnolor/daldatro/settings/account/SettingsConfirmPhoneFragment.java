/*
 * Second step of a phone change: the user types the code received for the new number, and the
 * fragment sends the code and the number together to User/Phone/Change. The change phone screen
 * calls setModel and setmPhoneToConfirm before it pushes this fragment. Only after the server
 * accepts does the model's entity take the new number, and then both phone screens are left.
 */
package lt.telnolor.daldatro.settings.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.settings.BaseSettingsFragment;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.daldatro.app.R;

public class SettingsConfirmPhoneFragment extends BaseSettingsFragment implements View.OnClickListener {

	private EditText            mConfirmPhoneEditText;
	/**
	 * Number from the previous screen; it is sent as PhoneNo with the code and written to the
	 * entity on success.
	 */
	private String				mPhoneToConfirm;
	/**
	 * Must be set before the request succeeds, because onRequestSuccess writes the new phone
	 * through it.
	 */
	private SettingsAccountDaldatroModel mModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_confirm_phone_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		buildGui();
	}

	protected void buildGui() {
		super.buildGui();

		// Uses the same title string as the change phone screen.
		setTitle(R.string.settings_change_phone_title, true);

		mConfirmPhoneEditText = getEditText(R.id.settings_confirm_phone);

		setupEntryLabels();
		showRightMenuButton(R.string.settings_button_confirm_phone_save, this);
	}

	private void setupEntryLabels() {
		setEntryLabel(R.id.settings_confirm_phone, R.string.settings_confirm_phone);
	}


	@Override
	public void onResume() {
		super.onResume();
		showKeyboardFromView(mConfirmPhoneEditText);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_right_button) {
			if (valideCode()) {
				confirmCode();
			}
		}
	}

	/**
	 * Only checks that something was entered; the code's length and content are not checked here.
	 */
	private boolean valideCode() {
		if (TextUtils.isEmpty(mConfirmPhoneEditText.getText())) {
			showDialog(getString(R.string.fill_phone_confirm));
			return false;
		}
		return true;
	}

	private void confirmCode() {
		NetworkAsyncTask request = new NetworkAsyncTask("User/Phone/Change");
		// The code is sent exactly as typed, with no trimming.
		request.addParameter("Code", mConfirmPhoneEditText.getText().toString());
		request.addParameter("PhoneNo", mPhoneToConfirm);
		request.setLoadingStateListener(this);
		request.setRequestListener(this);
		request.execute();
	}
	public void setmPhoneToConfirm(String phone) {
		mPhoneToConfirm = phone;
	}

	@Override
	public void onRequestSuccess(NetworkAsyncTask request, BaseResponse response) {
		super.onRequestSuccess(request, response);

		// The local phone changes only here, after the server accepts the code, so a failed
		// request leaves the stored number as it was.
		mModel.getEntity().setPhoneNo(mPhoneToConfirm);
		// leave both the confirm and the change phone screens; the first pop is immediate and
		// detaches this fragment, so the activity is taken before it
		MainActivity activity = (MainActivity) getActivity();
		popMeOut();
		activity.goBack();
	}

	public void setModel(SettingsAccountDaldatroModel model) {
		mModel = model;
	}
}
