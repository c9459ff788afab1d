/*
 * Collects a user's details for loyalty-club registration on a form, validates them, then runs a
 * two-step server exchange. Typed fields flow into the shared SettingsAccountDaldatroModel through
 * ModelUpdatingWatcher. Country, city, birth date and gender are chosen on pushed picker fragments
 * whose callbacks write straight into the same model, and onResume redraws the form from it. On
 * submit the fields are validated in list order and a selections request runs. If that request
 * returns pricing classes, the user moves to a selection screen with the collected values;
 * otherwise registration is sent directly, and a positive reservation ID leads on to order
 * confirmation and the payment list.
 */
package lt.telnolor.daldatro.club;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.telnolor.daldatro.asynctasks.ClubRegisterSelectionsAsync;
import lt.telnolor.daldatro.asynctasks.ClubRegisterUserAsync;
import lt.telnolor.daldatro.buy_tickets.PurchasePaymentListFragment;
import lt.telnolor.daldatro.data.ClubRegisterResponse;
import lt.telnolor.daldatro.data.ClubSelectionResponse;
import lt.telnolor.daldatro.data.PurchaseConfirmOrderResponse;
import lt.telnolor.daldatro.event_search.TimePickerMainFragment;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.SelectOption;
import lt.telnolor.daldatro.general.SelectOptionFragment;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IClubLoadedListener;
import lt.telnolor.daldatro.interfaces.IClubSelectionLoadedListener;
import lt.telnolor.daldatro.interfaces.IPurchaseConfirmOrderListener;
import lt.telnolor.daldatro.models.PurchaseModel;
import lt.telnolor.daldatro.settings.account.GenderModel;
import lt.telnolor.daldatro.settings.account.SettingsAccountDaldatroModel;
import lt.telnolor.daldatro.settings.account.UserCitiesModel;
import lt.telnolor.daldatro.settings.account.UserCountriesModel;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.daldatro.app.R;

public class ClubRegisterFormFragment extends SimpleBaseFragment implements IClubLoadedListener, View.OnClickListener, IPurchaseConfirmOrderListener, IClubSelectionLoadedListener {

	/**
	 * Error message IDs parallel to inputFields: index i of both arrays refers to the same field,
	 * so reordering one without the other shows wrong messages and breaks the fixed-index checks
	 * in validateAllFields.
	 */
	private int[] emptyErrorStringIds;
	
	private static final String BUNDLE_CLUB_REGISTER_MODEL = "BUNDLE_CLUB_REGISTER_MODEL";

	/**
	 * The single holder of form state. Watchers and picker callbacks write into it,
	 * renderAccountInfo reads it, and onClubSelectionRequestSuccess builds the request values from
	 * it.
	 */
	private SettingsAccountDaldatroModel mModel = new SettingsAccountDaldatroModel();
	/**
	 * Position matters: validateAllFields treats index 2 as email, 4 as country, 5 as city, 8 as
	 * birth date and 9 as gender.
	 */
	private ArrayList<TextView> inputFields;

	private CheckBox termsCheck;

	/**
	 * Kept so that a repeated request cancels the previous task, and so that the spinner bound to
	 * the task can be dismissed in the result callbacks.
	 */
	private ClubRegisterUserAsync registerAsync;
	private ClubRegisterSelectionsAsync selectionAsync;
	/**
	 * Created only after registration returns a reservation, then handed on to
	 * PurchasePaymentListFragment.
	 */
	protected PurchaseModel purchaseModel;

	/**
	 * Adds no form values to outState; on recreation onActivityCreated switches to the default
	 * fragment instead of restoring the form.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public SettingsAccountDaldatroModel getModel() {
		return mModel;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On the restored path buildGui is skipped, so inputFields, the watchers and the click
		// listeners are never set up.
		if (savedInstanceState != null) {
			pushDefaultFragment();
		} else {
			buildGui();
		}
	}

	@Override
	public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.club_register_fragment, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Any view in the window supplies a usable token for hiding the soft keyboard; the name
		// field is used here.
		EditText editName = (EditText) getActivity().findViewById(R.id.club_register_txt_name);
		imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from a picker, so the model is the source of
		// what the form shows. Setting text on the edit fields fires ModelUpdatingWatcher,
		// which writes the same value back into the model.
		if (!isFromInstance) {
			renderAccountInfo();
		}
	}

	/**
	 * Copies the model into the views. Each picker-backed field shows its value in black, or its
	 * placeholder label in the hint colour when the value is null.
	 */
	private void renderAccountInfo() {
		setValueLabel(R.id.club_register_txt_name, mModel.getEntity().getFirstName());
		setValueLabel(R.id.club_register_txt_last_name, mModel.getEntity().getLastName());

		String date = Utils.getShortDateFromDate(mModel.getEntity().getBirthDate());
		TextView clubRegisterTxtBirthDate = (TextView) getView().findViewById(R.id.club_register_txt_birth_day);
		// A null formatted date shows the placeholder label in place of a date.
		if (date != null) {
			clubRegisterTxtBirthDate.setText(date);
			clubRegisterTxtBirthDate.setTextColor(getResources().getColor(R.color.black));
		} else {
			clubRegisterTxtBirthDate.setText(noBirthDateLabel());
			clubRegisterTxtBirthDate.setTextColor(getResources().getColor(R.color.reg_hint));
		}

		String country = mModel.getEntity().getCountry();
		TextView clubRegisterTxtCountry = (TextView) getView().findViewById(R.id.club_register_txt_country);
		if (country != null) {
			clubRegisterTxtCountry.setText(country);
			clubRegisterTxtCountry.setTextColor(getResources().getColor(R.color.black));

		} else {
			clubRegisterTxtCountry.setText(noCountryLabel());
			clubRegisterTxtCountry.setTextColor(getResources().getColor(R.color.reg_hint));
		}

		String city = mModel.getEntity().getCity();
		TextView clubRegisterTxtCity = (TextView) getView().findViewById(R.id.club_register_txt_city);
		if (city != null) {
			clubRegisterTxtCity.setText(city);
			clubRegisterTxtCity.setTextColor(getResources().getColor(R.color.black));
		} else {
			clubRegisterTxtCity.setText(noCityLabel());
		}

		// A null result from genderFromInt falls back to the placeholder label.
		String gender = GenderModel.genderFromInt(getActivity(), mModel.getEntity().getGender());
		TextView clubRegisterTxtGender = (TextView) getView().findViewById(R.id.club_register_txt_gender);
		if (gender != null) {
			clubRegisterTxtGender.setText(gender);
			clubRegisterTxtGender.setTextColor(getResources().getColor(R.color.black));
		} else {
			clubRegisterTxtGender.setText(noGenderLabel());
			clubRegisterTxtGender.setTextColor(getResources().getColor(R.color.reg_hint));
		}

		setValueLabel(R.id.club_register_txt_phone, mModel.getEntity().getPhoneNo());
		setValueLabel(R.id.club_register_txt_email, mModel.getEntity().getEmail());
		setValueLabel(R.id.club_register_txt_post_code, mModel.getEntity().getPostCode());
		setValueLabel(R.id.club_register_txt_address, mModel.getEntity().getAddress());
	}

	/**
	 * Ids that are not found in the fragment's view are skipped quietly.
	 */
	private void setValueLabel(int id, String value) {
		TextView tv = (TextView) getView().findViewById(id);
		if (tv != null) {
			tv.setText(value);
		}
	}

	@Override
	protected void buildGui() {
		super.buildGui();
		setupKeyboardListener(R.id.container);
		showMenuButton();
		showScaledFooter();
		// A fresh list on each build, so the indexes always start from the name field.
		inputFields = new ArrayList<TextView>();
		setTitle(R.string.club_register_daldatro_header, true);
		EditText txtName = (EditText) getActivity().findViewById(R.id.club_register_txt_name);
		EditText txtLastName = (EditText) getActivity().findViewById(R.id.club_register_txt_last_name);
		EditText txtEmail = (EditText) getActivity().findViewById(R.id.club_register_txt_email);
		EditText txtPhone = (EditText) getActivity().findViewById(R.id.club_register_txt_phone);
		Button txtCountry = (Button) getActivity().findViewById(R.id.club_register_txt_country);
		Button txtCity = (Button) getActivity().findViewById(R.id.club_register_txt_city);
		EditText txtPostCode = (EditText) getActivity().findViewById(R.id.club_register_txt_post_code);
		EditText txtAddress = (EditText) getActivity().findViewById(R.id.club_register_txt_address);
		Button txtBirthDate = (Button) getActivity().findViewById(R.id.club_register_txt_birth_day);
		Button txtGender = (Button) getActivity().findViewById(R.id.club_register_txt_gender);

		txtName.setHint(Utils.getString(getActivity(), R.string.club_register_txt_name));
		txtLastName.setHint(Utils.getString(getActivity(), R.string.club_register_txt_surname));
		txtEmail.setHint(Utils.getString(getActivity(), R.string.club_register_txt_email));
		txtPhone.setHint(Utils.getString(getActivity(), R.string.club_register_txt_phone));
		txtCountry.setHint(Utils.getString(getActivity(), R.string.club_register_txt_country));
		txtCity.setHint(Utils.getString(getActivity(), R.string.club_register_txt_city));
		txtPostCode.setHint(Utils.getString(getActivity(), R.string.club_register_txt_post_code));
		txtAddress.setHint(Utils.getString(getActivity(), R.string.club_register_txt_address));
		txtBirthDate.setHint(Utils.getString(getActivity(), R.string.club_register_txt_birth_day));
		txtGender.setHint(Utils.getString(getActivity(), R.string.club_register_txt_gender));

		// This order must match emptyErrorStringIds and the index checks in validateAllFields.
		inputFields.add(txtName);
		inputFields.add(txtLastName);
		inputFields.add(txtEmail);
		inputFields.add(txtPhone);
		inputFields.add(txtCountry);
		inputFields.add(txtCity);
		inputFields.add(txtPostCode);
		inputFields.add(txtAddress);
		inputFields.add(txtBirthDate);
		inputFields.add(txtGender);

		setupTitleLabel(inputFields);

		// Only the six EditTexts get watchers. The four Buttons are filled through pickers and the
		// model, and shown again by renderAccountInfo on resume.
		txtName.addTextChangedListener(new ModelUpdatingWatcher(txtName));
		txtLastName.addTextChangedListener(new ModelUpdatingWatcher(txtLastName));
		txtEmail.addTextChangedListener(new ModelUpdatingWatcher(txtEmail));
		txtPhone.addTextChangedListener(new ModelUpdatingWatcher(txtPhone));
		txtPostCode.addTextChangedListener(new ModelUpdatingWatcher(txtPostCode));
		txtAddress.addTextChangedListener(new ModelUpdatingWatcher(txtAddress));

		// These four Buttons route to this fragment's onClick switch, which opens the matching
		// picker.
		txtCountry.setOnClickListener(this);
		txtCity.setOnClickListener(this);
		txtBirthDate.setOnClickListener(this);
		txtGender.setOnClickListener(this);

		// Same order as inputFields, so that emptyErrorStringIds[i] is the message for
		// inputFields.get(i).
		emptyErrorStringIds = new int[] { R.string.club_register_txt_name_error, R.string.club_register_txt_surname_error, R.string.club_register_txt_email_error,
				R.string.club_register_txt_phone_error, R.string.club_register_txt_country_error, R.string.club_register_txt_city_error,
				R.string.club_register_txt_post_code_error, R.string.club_register_txt_address_error, R.string.club_register_txt_birth_day_error, R.string.club_register_txt_gender_error };

		CustomGradientButton sent = (CustomGradientButton) getActivity().findViewById(R.id.submit_button);
		sent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// validateAllFields throws with a localized message at the first failure. The
				// message is shown in a dialog and loadSelections is not reached.
				try {
					validateAllFields();
					loadSelections();

				} catch (Exception e) {
					e.printStackTrace();
					showDialog(e.getMessage());
				}
			}
		});
		
		sent.setTypeface(oswaldRegular);
	}

	private void setupTitleLabel(ArrayList<TextView> inputFields) {
		for (TextView tv : inputFields) {
			tv.setTypeface(TFLoader.getOswaldRegular());
		}

	}

	private void clearUnderline(ArrayList<TextView> inputFields) {
		for (TextView tv : inputFields) {
			tv.clearComposingText();
		}
	}

	private void validateAllFields() throws Exception {

		for (int i = 0; i < inputFields.size(); i++) {
			TextView tv = inputFields.get(i);
			// This check also covers the Buttons. A picker showing its placeholder label has
			// non-empty text, which is why the later checks at indexes 4, 5, 8 and 9 look at the
			// model instead.
			if (tv.getText() == null || tv.getText().toString().equals("")) {
				throw new Exception(Utils.getString(getActivity(), emptyErrorStringIds[i]));
			}

			if (i == 2) { // email
				String email = inputFields.get(i).getText().toString();
				Pattern pat = Patterns.EMAIL_ADDRESS;
				Matcher mat = pat.matcher(email);

				if (!mat.matches()) {
					throw new Exception(Utils.getString(getActivity(), R.string.login_register_txt_2_error2));
				}

			}

			if (i == 4) { // country
				if (mModel.getEntity().getCountryID() == null)
					throw new Exception(Utils.getString(getActivity(), emptyErrorStringIds[i]));
			}

			if (i == 5) { // city
				if (mModel.getEntity().getCityID() == null)
					throw new Exception(Utils.getString(getActivity(), emptyErrorStringIds[i]));
			}

			if (i == 8) { // birth day
				if (mModel.getEntity().getBirthDate() == null)
					throw new Exception(Utils.getString(getActivity(), emptyErrorStringIds[i]));

			}

			if (i == 9) { // gender
				// A gender value of 0 counts as not chosen.
				if (mModel.getEntity().getGender() == 0)
					throw new Exception(Utils.getString(getActivity(), emptyErrorStringIds[i]));

			}

		}
	}

	
	/**
	 * Asks for the club's pricing selections with a fixed club ID of "1". Any running selection
	 * request is cancelled first, and the progress dialog is bound to the new task.
	 */
	private void loadSelections() {
		ApiRequestWrapper w = new ApiRequestWrapper();
		w.addParameter("LoyaltyClubID", "1");
		w.addParameter("LCID", "1");
		w.addParameter("UID", String.valueOf(app.getUserId_2()));
		if (selectionAsync != null) {
			selectionAsync.cancel(true);
			selectionAsync = null;
		}
		selectionAsync = new ClubRegisterSelectionsAsync(this, w);
		selectionAsync.addBaseParameters();
		selectionAsync.execute();
		showProgressDialog(selectionAsync);
	}
	
	/**
	 * Builds the registration request from the bundle prepared in onClubSelectionRequestSuccess,
	 * cancelling any earlier registration task before starting a new one.
	 */
	private void loadRegister(Bundle bundle) {
		ApiRequestWrapper w = new ApiRequestWrapper();
		w.addParameter("FirstName", bundle.getString("FirstName"));
		w.addParameter("LastName", bundle.getString("LastName"));
		w.addParameter("Email", bundle.getString("Email"));
		w.addParameter("PhoneNo", bundle.getString("PhoneNo"));
		w.addParameter("CountryCode", bundle.getString("CountryCode"));
		w.addParameter("City", bundle.getString("City"));
		w.addParameter("PostCode", bundle.getString("PostCode"));
		w.addParameter("Address", bundle.getString("Address"));
		w.addParameter("BirthDay", bundle.getString("BirthDay"));
		w.addParameter("Gender", bundle.getString("Gender"));
		w.addParameter("LoyaltyClubID", bundle.getString("LoyaltyClubID"));
		w.addParameter("UID", bundle.getString("UID"));
		if (registerAsync != null) {
			registerAsync.cancel(true);
			registerAsync = null;
		}
		registerAsync = new ClubRegisterUserAsync(this, w);
		registerAsync.addBaseParameters();
		registerAsync.execute();
		showProgressDialog(registerAsync);
	}

	@Override
	public void onClubSelectionRequestSuccess(ClubSelectionResponse selectionResponse) {
		// The bundle carries the country ID under "CountryCode" and the city name, not its ID,
		// under "City". The birth date goes in as a short date string and gender as its integer in
		// text form.
		Bundle bundle = new Bundle(); 
		bundle.putString("FirstName", mModel.getEntity().getFirstName());
		bundle.putString("LastName", mModel.getEntity().getLastName());
		bundle.putString("Email", mModel.getEntity().getEmail());
		bundle.putString("PhoneNo", mModel.getEntity().getPhoneNo());
		bundle.putString("CountryCode", mModel.getEntity().getCountryID());
		bundle.putString("City", mModel.getEntity().getCity());
		bundle.putString("PostCode", mModel.getEntity().getPostCode());
		bundle.putString("Address", mModel.getEntity().getAddress());
		bundle.putString("BirthDay", Utils.getShortDateFromDate(mModel.getEntity().getBirthDate()));
		bundle.putString("Gender", String.valueOf(mModel.getEntity().getGender()));
		bundle.putString("LoyaltyClubID", "1");
		bundle.putString("UID", String.valueOf(app.getUserId_2()));
		
		// With a non-empty pricing class array, the user picks on ClubRegisterSelectionFragment.
		// Otherwise registration starts at once. The selection spinner is dismissed only on the
		// first branch.
		if(selectionResponse.getPricingClass() != null && selectionResponse.getPricingClass().length > 0) {
			dismissSpinner(selectionAsync);
			pushFragment(ClubRegisterSelectionFragment.newInstance(selectionResponse, bundle), ClubSelectionResponse.class.getSimpleName(), true);
		} else {
			// Any exception while starting registration is logged and its message shown in a
			// dialog.
			try {
				loadRegister(bundle);
			} catch (Exception e) {
				e.printStackTrace();
				showDialog(e.getMessage());
			}
		}
	}

	@Override
	public void onClubSelectionRequestFail(String errorMsg) {
		dismissSpinner(selectionAsync);
		showDialog(errorMsg);
	}

	@Override
	public void onClubRequestSuccess(ClubRegisterResponse clubRegistrationResponse) {
		// The registration spinner is dismissed before the result is examined, whichever branch
		// follows.
		dismissSpinner(registerAsync);

		// A positive reservation ID continues into order confirmation. With zero or less, a
		// non-empty server message is shown and two back-stack entries are popped; an empty
		// message leaves the screen as it is.
		if (clubRegistrationResponse.getReservationID() > 0) {
			// This progress dialog is not bound to a task; orderConfirmLoaded or orderConfirmError
			// dismisses it.
			showProgressDialog();
			purchaseModel = new PurchaseModel();
			purchaseModel.setPurchaseConfirmOrderListener(this);
			purchaseModel.resumePurchaseConfirmOrder(clubRegistrationResponse.getReservationID());
		} else {
			if (Utils.isNotEmpty(clubRegistrationResponse.getMessage())) {
				showDialog(clubRegistrationResponse.getMessage());
				getFragmentManager().popBackStack();
				getFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public void onClubRequestFail(String errorMsg) {
		dismissSpinner(registerAsync);
		showDialog(errorMsg);
	}

	@Override
	public void orderConfirmLoaded(PurchaseConfirmOrderResponse response) {
		// The payment list gets the same purchaseModel that resumed the order confirmation.
		dismissProgressDialog();
		pushFragment(new PurchasePaymentListFragment(purchaseModel), "confirmOrderTag", true);
	}

	@Override
	public void orderConfirmError(String errorMessage) {
		dismissProgressDialog();
		showDialog(errorMessage);
	}

	/**
	 * Loads the country list asynchronously, with this fragment as progress and failure listener.
	 * When the entity arrives it builds options with the current country ID preselected and pushes
	 * a picker. The choice lands in the model and is shown by renderAccountInfo when the form
	 * resumes.
	 */
	public void showCountries() {

		UserCountriesModel model = new UserCountriesModel();
		model.setLoadingStateListener(this); // progress listener

		model.setEntityObserver(new BaseEntityModel.EntityObserver() {
			@Override
			public void onEntitySet(BaseEntityModel m) {

				// Options are built from the countries by naming the ID and title getters as
				// strings, and the option matching the model's current country ID is marked.
				ArrayList<SelectOption> list = SelectOption.getSelectOptionsList(((UserCountriesModel.Entity) m.getEntity()).getCountries(), "getCountryId", "getName", getModel().getEntity()
						.getCountryID());

				SelectOptionFragment fragment = new SelectOptionFragment(R.string.club_register_txt_country, list);
				pushFragment(fragment, "selectOption", true);

				// The listener is attached after the push; it runs later, when the user picks an
				// option.
				fragment.setOnOptionSelected(new SelectOptionFragment.OnOptionSelected() {
					@Override
					public void onOptionSelected(SelectOption option) {
						getModel().getEntity().setCountry(option.getTitle());
						getModel().getEntity().setCountryID(option.getValue());

						// a new country invalidates the chosen city
						getModel().getEntity().setCity(noCityLabel());
						getModel().getEntity().setCityID(null);
					}
				});
			}
		});
		model.setFailureObserver(this);
		model.load();
	}

	/**
	 * Keeps only cities whose country ID equals the model's country ID and whose name is not
	 * empty. The current city is marked as checked, and the chosen city's name and ID are written
	 * to the model.
	 */
	private void showCities() {

		UserCitiesModel model = new UserCitiesModel();
		model.setLoadingStateListener(this); // progress listener
		model.setEntityObserver(new BaseEntityModel.EntityObserver() {
			@Override
			public void onEntitySet(BaseEntityModel m) {
				ArrayList<SelectOption> list = new ArrayList<SelectOption>();
				String ctCode = getModel().getEntity().getCountryID();
				for (UserCitiesModel.City ct : ((UserCitiesModel.Entity) m.getEntity()).getCities()) {
					if (ct.getCountryId().equals(ctCode)) {
						if (Utils.isNotEmpty(ct.getName())) {
							boolean checked = ct.getCityId().equals(getModel().getEntity().getCityID());
							list.add(new SelectOption(ct.getCityId(), ct.getName(), checked));
						}
					}
				}
				SelectOptionFragment fragment = new SelectOptionFragment(R.string.club_register_txt_city, list);
				pushFragment(fragment, "selectOption", true);

				fragment.setOnOptionSelected(new SelectOptionFragment.OnOptionSelected() {
					@Override
					public void onOptionSelected(SelectOption option) {
						getModel().getEntity().setCity(option.getTitle());
						getModel().getEntity().setCityID(option.getValue());
					}
				});

			}
		});
		model.setFailureObserver(this);
		model.load();
	}

	/**
	 * Gender options come from GenderModel with the current value marked; the chosen option's
	 * value is parsed back to the int stored in the model.
	 */
	private void showGender() {
		ArrayList<SelectOption> list = GenderModel.genderSelectOptions(getActivity(), getModel().getEntity().getGender());
		SelectOptionFragment fragment = new SelectOptionFragment(R.string.club_register_txt_gender, list);
		pushFragment(fragment, "selectOption", true);

		fragment.setOnOptionSelected(new SelectOptionFragment.OnOptionSelected() {
			@Override
			public void onOptionSelected(SelectOption option) {
				getModel().getEntity().setGender(Integer.parseInt(option.getValue()));
			}
		});
	}

	/**
	 * The latest selectable date is today minus twelve years. The picker opens on the model's
	 * birth date, or on that latest date when none is set; for example, with no birth date stored
	 * it opens exactly twelve years back.
	 */
	private void showBirthDate() {
		Date date = Utils.getDateMinusYears(new Date(), 12);
		Date currentDate = mModel.getEntity().getBirthDate();
		String currentDateSet = null;
		if (currentDate != null) {
			currentDateSet = Utils.getShortDateFromDate(currentDate);
		} else {
			currentDateSet = Utils.getShortDateFromDate(date);
		}

		TimePickerMainFragment timeFragment = new TimePickerMainFragment();
		timeFragment.setTimeForFragment(currentDateSet);
		timeFragment.setMaxDate(date);
		timeFragment.setTitleRes(R.string.club_register_txt_birth_day);
		pushFragment(timeFragment, "birthDate", true);
		// The listener is set after the push and writes each date change into the model, which
		// renderAccountInfo then formats on resume.
		timeFragment.setDateChangedListener(new TimePickerMainFragment.OnDateChangedListener() {
			@Override
			public void onDateChanged(Date date) {
				mModel.getEntity().setBirthDate(date);
			}
		});
	}

	/**
	 * The placeholder labels reuse the field hint strings and are shown while a picker-backed
	 * value is null.
	 */
	public String noCityLabel() {
		return getString(R.string.club_register_txt_city);

	}

	public String noCountryLabel() {
		return getString(R.string.club_register_txt_country);
	}

	public String noBirthDateLabel() {
		return getString(R.string.club_register_txt_birth_day);
	}

	public String noGenderLabel() {
		return getString(R.string.club_register_txt_gender);
	}

	/**
	 * Dispatches the four picker Buttons. The city picker opens only after a country ID is set;
	 * before that, tapping city does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.club_register_txt_country:
			Utils.print("showCountries");
			showCountries();
			break;
		case R.id.club_register_txt_city:
			Utils.print("showCities");
			if (Utils.isNotEmpty(getModel().getEntity().getCountryID())) {
				showCities();
			}
			break;
		case R.id.club_register_txt_birth_day:
			Utils.print("showBirthDate");
			showBirthDate();
			break;
		case R.id.club_register_txt_gender:
			Utils.print("showGender");
			showGender();
			break;
		}
	}

	/**
	 * Copies each edit of a text field into the matching model field, keyed by the view's ID.
	 * Views without a case here only get clearComposingText.
	 */
	private class ModelUpdatingWatcher implements TextWatcher {

		/**
		 * The watched view; its ID selects which model field afterTextChanged writes.
		 */
		private TextView view;

		ModelUpdatingWatcher(TextView view) {
			this.view = view;
		}

		/**
		 * Writes only while the model and its entity exist. clearComposingText runs for every
		 * watched view, whether or not its ID has a case.
		 */
		public void afterTextChanged(Editable editable) {
			if (mModel != null && mModel.getEntity() != null) {
				switch (view.getId()) {
				case R.id.club_register_txt_name:
					mModel.getEntity().setFirstName(editable.toString());
					break;
				case R.id.club_register_txt_last_name:
					mModel.getEntity().setLastName(editable.toString());
					break;
				case R.id.club_register_txt_email:
					mModel.getEntity().setEmail(editable.toString());
					break;
				case R.id.club_register_txt_phone:
					mModel.getEntity().setPhoneNo(editable.toString());
					break;
				case R.id.club_register_txt_post_code:
					mModel.getEntity().setPostCode(editable.toString());
					break;
				case R.id.club_register_txt_address:
					mModel.getEntity().setAddress(editable.toString());
					break;
				}
			}
			view.clearComposingText();
		}

		/**
		 * Left empty on purpose: only the finished text in afterTextChanged is used.
		 */
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

}
