/*
 * Shows three notification toggles, for reminders, general offers and error reports, seeded from
 * the app's UserInfo. Taps on reminders and error reports write to UserInfo at once, and reminders
 * also schedule or cancel reservation notifications. General offers are kept on the server: each
 * resume fetches User/NotificationSettings and sets the toggle from SpecialOffer, and each tap
 * posts the new value to User/NotificationSettings/Save. Requests are told apart by their tag in
 * the success and failure callbacks. UserInfo is updated after a successful fetch or save, and the
 * toggle is flipped back when a save fails.
 */
package lt.telnolor.daldatro.settings.messages;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.settings.BaseSettingsFragment;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.model.reservation.ReservationsController;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.daldatro.app.R;

public class SettingsMessagesFragment extends BaseSettingsFragment implements View.OnClickListener {

	private static final String LOG_TAG = "SettingsMessagesFragment";
	/**
	 * Request tags that the callbacks read back to tell which request finished.
	 */
	private static final int RECEIVE_SETTINGS = 1000;
	private static final int EVENT_OFFER_TAG = 1111;
	private static final int GENERAL_OFFER_TAG = 1112;
	private ToggleButton mRemindersButton;
	private ToggleButton mErrorReportsButton;
	private ToggleButton mGeneralOffersButton;
	private UserInfo     mUserInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_messages_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		buildGui();
	}

	protected void buildGui() {
		super.buildGui();

		setTitle(R.string.settings_messages_title, true);

		// The toggles are seeded from this object, and later taps and replies write back into it.
		mUserInfo = app.getUserInfo();

		mRemindersButton = (ToggleButton) getView().findViewById(R.id.settings_messages_reminders_toggle);
		mRemindersButton.setChecked(mUserInfo.isRemindersEnabled());
		mRemindersButton.setOnClickListener(this);

		mGeneralOffersButton = (ToggleButton) getView().findViewById(R.id.settings_messages_general_offers_toggle);
		// This local value is shown until the fetch started in onResume succeeds and replaces it.
		mGeneralOffersButton.setChecked(mUserInfo.isGeneralOffersEnabled());
		mGeneralOffersButton.setOnClickListener(this);

		mErrorReportsButton = (ToggleButton) getView().findViewById(R.id.settings_messages_error_report_toggle);
		mErrorReportsButton.setChecked(mUserInfo.isErrorReportEnabled());
		mErrorReportsButton.setOnClickListener(this);

		setupLabels();
	}

	private void setupLabels() {
		setupLabel(R.id.settings_messages_error_report, R.string.settings_label_messages_error_report);
		setupLabel(R.id.settings_messages_general_offers, R.string.settings_label_messages_general_offers);
		setupLabel(R.id.settings_messages_reminders, R.string.settings_label_messages_reminder);
	}

	private void setupLabel(int resId, int labelId) {
		TextView label = (TextView) getView().findViewById(resId);
		setupLabel(label, labelId);
	}

	private void setupLabel(TextView v, int labelId) {
		v.setTypeface(TFLoader.getOswaldRegular());
		// Labels are shown in upper case (default locale) in the Oswald Regular face, whatever
		// case the string resource uses.
		v.setText(getString(labelId).toUpperCase());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so coming back to this screen refreshes the offers toggle from the
		// server; the reply is parsed as UserMessagesResponse.
		NetworkAsyncTask request = new NetworkAsyncTask("User/NotificationSettings", UserMessagesResponse.class);
		request.setTag(RECEIVE_SETTINGS);
		request.setLoadingStateListener(this);
		request.setRequestListener(this);
		request.execute();
	}

	@Override
	public void onClick(View v) {

		// A ToggleButton flips its checked state before it calls the click listener, so the toggle
		// methods read the new state.
		switch (v.getId()) {
			case R.id.settings_messages_reminders_toggle:
				toggleReminders();
				Log.v(LOG_TAG,"toggle reminders");
				break;
			case R.id.settings_messages_general_offers_toggle:
				togglePublicOffers();
				Log.v(LOG_TAG,"toggle general offers");
				break;
			case R.id.settings_messages_error_report_toggle:
				toggleErrorReports();
				Log.v(LOG_TAG, "toggle error report");
				break;
		}
	}

	private void toggleErrorReports() {
		// Only the local flag changes; nothing is sent to the server for error reports.
		mUserInfo.setErrorReportEnabled(mErrorReportsButton.isChecked());

	}
	private void toggleReminders() {
		mUserInfo.setRemindersEnabled(mRemindersButton.isChecked());

		// Checked after a tap means reminders were just turned on, so notifications are scheduled;
		// unchecked cancels them.
		if (mRemindersButton.isChecked()) {
			ReservationsController.getInstance().scheduleNotifications();
		} else {
			ReservationsController.getInstance().unscheduleNotifications();
		}
	}

	private void toggleEventOffers() {
		NetworkAsyncTask request = new NetworkAsyncTask("User/NotificationSettings/Save");
		request.setTag(EVENT_OFFER_TAG);
		request.addParameter("SpecialOffer", mGeneralOffersButton.isChecked() ? 1 : 0);
		request.setLoadingStateListener(this);
		request.setRequestListener(this);
		request.execute();
	}

	private void togglePublicOffers() {
		NetworkAsyncTask request = new NetworkAsyncTask("User/NotificationSettings/Save");
		request.setTag(GENERAL_OFFER_TAG);
		// Sends 1 when the toggle is now on and 0 when it is off; UserInfo is left unchanged until
		// the save succeeds.
		request.addParameter("SpecialOffer", mGeneralOffersButton.isChecked() ? 1 : 0);
		request.setLoadingStateListener(this);
		request.setRequestListener(this);
		request.execute();
	}

	@Override
	public void onRequestFail(NetworkAsyncTask request, NetworkError error) {
		super.onRequestFail(request, error);

		switch (request.getTag()) {
			// A failed fetch leaves the toggles at the UserInfo values set in buildGui.
			case RECEIVE_SETTINGS:
				break;
			case GENERAL_OFFER_TAG:
				// saving failed, restore the previous state
				mGeneralOffersButton.toggle();
				break;
			default:
		}
	}

	@Override
	public void onRequestSuccess(NetworkAsyncTask request, BaseResponse response) {

		switch (request.getTag()) {
			case RECEIVE_SETTINGS:
				// Any SpecialOffer other than 1, including 0 or a field missing from the reply
				// (which leaves the int at 0), turns the toggle off; UserInfo then takes that
				// server value.
				mGeneralOffersButton.setChecked(((UserMessagesResponse) response).getSpecialOffer() == 1);
				mUserInfo.setGeneralOffersEnabled(mGeneralOffersButton.isChecked());
				break;
			case GENERAL_OFFER_TAG:
				// The save went through, so the toggle's current state is now the stored state.
				mUserInfo.setGeneralOffersEnabled(mGeneralOffersButton.isChecked());
				break;
			default:
		}
	}

	/**
	 * Jackson maps the reply's SpecialOffer and ShowOffer fields onto these ints; this fragment
	 * reads only SpecialOffer.
	 */
	public static class UserMessagesResponse extends BaseResponse {

		private static final long serialVersionUID = 3150412400206528601L;
		@JsonProperty("SpecialOffer")
		private int specialOffer;
		@JsonProperty("ShowOffer")
		private int showOffer;

		public int getSpecialOffer() {
			return specialOffer;
		}

		public int getShowOffer() {
			return showOffer;
		}
	}
}
