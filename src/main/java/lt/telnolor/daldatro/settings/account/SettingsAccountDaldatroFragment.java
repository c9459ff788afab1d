/*
 * Shows and edits the user's account details, which are held in the entity of a
 * SettingsAccountDaldatroModel, and sends the edits to the server. buildGui styles the titles and
 * entry rows and wires the buttons. onResume then fills the rows from the entity through
 * setValueLabel, so values changed on pushed screens appear again when this screen resumes. Typed
 * rows write back through the shared TextWatcher, while gender, birth date, country and city open
 * pickers whose callbacks write straight into the entity. Save posts the entity's fields, and the
 * model and its entity are kept across recreation in the saved-instance bundle.
 */
package lt.telnolor.daldatro.settings.account;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import lt.telnolor.daldatro.data.UserInfoResponse;
import lt.telnolor.daldatro.event_search.TimePickerMainFragment;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.SelectOption;
import lt.telnolor.daldatro.general.SelectOptionFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.settings.BaseSettingsFragment;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.daldatro.app.R;

public class SettingsAccountDaldatroFragment extends BaseSettingsFragment implements View.OnClickListener, TextWatcher {
    private static final String TAG = "SettingsAccountDaldatroFragment";
    /**
     * The model and its entity are stored under separate keys and are restored in that pairing,
     * the entity being attached after the model is read back.
     */
    private static final String BUNDLE_SETTINGS_MODEL = "BUNDLE_SETTINGS_MODEL";
    private static final String BUNDLE_SETTINGS_MODEL_ENTITY = "BUNDLE_SETTINGS_MODEL_ENTITY";
    /**
     * Callers reach this through getModel. The pickers and save read its entity without a null
     * check, while onResume skips rendering when the entity is null.
     */
    private SettingsAccountDaldatroModel mModel = new SettingsAccountDaldatroModel();

    public SettingsAccountDaldatroModel getModel() {
        return mModel;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mModel != null) {
            outState.putSerializable(BUNDLE_SETTINGS_MODEL, mModel);
        }
        if (mModel.getEntity() != null) {
            outState.putSerializable(BUNDLE_SETTINGS_MODEL_ENTITY, mModel.getEntity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_account_daldatro_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On recreation the model comes from the bundle and gets its entity from the second key.
        // If there is no entity to show, the default screen is pushed instead and the GUI is never
        // built.
        if (null != savedInstanceState) {
            mModel = (SettingsAccountDaldatroModel) savedInstanceState.getSerializable(BUNDLE_SETTINGS_MODEL);
            mModel.setEntity((UserInfoResponse) savedInstanceState.getSerializable(BUNDLE_SETTINGS_MODEL_ENTITY));
            if (mModel.getEntity() == null) {
                pushDefaultFragment();
                return;
            }
        }

        buildGui();
    }

    /**
     * Sets up only the static parts: labels, fonts, listeners and buttons. Field values are filled
     * later in onResume, which runs after onActivityCreated.
     */
    @Override
    protected void buildGui() {
        super.buildGui();
        setupKeyboardListener(R.id.container);
        setTitle(R.string.settings_title, true);
        setupTitleLabels();
        setupEntryLabels();
        setupButtons();
    }

    /**
     * The save button in the right menu and the change-password button both route to onClick.
     */
    private void setupButtons() {
        showRightMenuButton(R.string.settings_button_save, this);

        TextView changePasswordButton = (TextView) getActivity().findViewById(R.id.change_password_button);
        changePasswordButton.setOnClickListener(this);
        changePasswordButton.setText(getString(R.string.settings_account_change_password_button).toUpperCase());
        changePasswordButton.setTypeface(Typeface.create(TFLoader.getOswaldRegular(), Typeface.NORMAL));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mModel.getEntity() != null) {
            renderAccountInfo();
        }
    }

    /**
     * Fills every row from the entity. Gender, birth date, country and city fall back to their
     * "not selected" text when missing, whereas address, postcode, phone and email are set as they
     * are, null included. For example, gender 0 makes genderFromInt return null, so the
     * unknown-gender label is shown.
     */
    private void renderAccountInfo() {
        setValueLabel(R.id.settings_account_name, mModel.getEntity().getFirstName());
        setValueLabel(R.id.settings_account_surname, mModel.getEntity().getLastName());

        String genderStr = GenderModel.genderFromInt(getActivity(), mModel.getEntity().getGender());
        if (genderStr != null) {
            setValueLabel(R.id.settings_account_sex, genderStr);
        } else {
            setValueLabel(R.id.settings_account_sex, getNoGender());
        }

        String mBirthDate = Utils.getShortDateFromDate(mModel.getEntity().getBirthDate());
        if (null != mBirthDate) {
            setValueLabel(R.id.settings_account_birth_date, mBirthDate);
        } else {
            setValueLabel(R.id.settings_account_birth_date, noBirthDateLabel());
        }

        String country = mModel.getEntity().getCountry();
        if (country != null) {
            setValueLabel(R.id.settings_account_country, country);
        } else {
            setValueLabel(R.id.settings_account_country, noCountryLabel());
        }
        String city = mModel.getEntity().getCity();
        if (city != null) {
            setValueLabel(R.id.settings_account_city, city);
        } else {
            setValueLabel(R.id.settings_account_city, noCityLabel());
        }
        setValueLabel(R.id.settings_account_address, mModel.getEntity().getAddress());
        setValueLabel(R.id.settings_account_postcode, mModel.getEntity().getPostCode());
        setValueLabel(R.id.settings_account_phone_number, mModel.getEntity().getPhoneNo());
        setValueLabel(R.id.settings_account_email, mModel.getEntity().getEmail());


        //For loyalty clubs
        View loyaltyClubsTitleView = getView().findViewById(R.id.settings_label_loaylty_clubs);
        LinearLayout loyaltyClubsContainerView = (LinearLayout) getView().findViewById(R.id.settings_account_loyalty_container);
        // The section is shown only for a non-empty club list. The container is emptied first so
        // that each resume rebuilds the rows instead of adding duplicates.
        if (mModel.getEntity().getLoyaltyClubArray() != null && mModel.getEntity().getLoyaltyClubArray().size() != 0) {
            loyaltyClubsTitleView.setVisibility(View.VISIBLE);
            loyaltyClubsContainerView.setVisibility(View.VISIBLE);
            loyaltyClubsContainerView.removeAllViews();

            for (UserInfoResponse.LoyaltyClub club : mModel.getEntity().getLoyaltyClubArray()) {
                Utils.print("loyaltyClubsContainerView: " + club.getEndTime());
                // Each club gets its own inflated row, with its caption as the label and its end
                // date as the value.
                View loyaltyItem = getActivity().getLayoutInflater().inflate(R.layout.settings_account_loyalty_line, null, true);

                // setup label
                TextView label = (TextView) loyaltyItem.findViewById(R.id.settings_account_entry_label);
                label.setTypeface(TFLoader.getAkzidenzGroteskRoman());
                label.setText(club.getCaption());

                // setup value
                TextView value = (TextView) loyaltyItem.findViewById(R.id.settings_account_entry_value);
                value.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
                // An end time that cannot be parsed leaves that value blank instead of stopping
                // the rest of the list.
                try {
                    value.setText(Utils.getShortDateFromString(club.getEndTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                    value.setText("");
                }

                loyaltyClubsContainerView.addView(loyaltyItem);
            }

        } else {
            // With no clubs, both the title and the container are hidden, and any rows left from
            // an earlier render are removed.
            loyaltyClubsTitleView.setVisibility(View.GONE);
            loyaltyClubsContainerView.setVisibility(View.GONE);
            if (loyaltyClubsContainerView.getChildCount() > 0) {
                loyaltyClubsContainerView.removeAllViews();
            }
        }
    }

    /**
     * Writes into whichever child the row layout has: an EditText input line, or a select text.
     * The select text is also made clickable and routed to onClick. A row with neither is left
     * unchanged.
     */
    private void setValueLabel(int viewId, String value) {
        View container = getView().findViewById(viewId);

        View editText = container.findViewById(R.id.settings_account_input_line_edit);
        if (null != editText) {
            ((EditText) editText).setText(value);

        } else if (null != container.findViewById(R.id.settings_account_select_text)) {
            TextView selectText = (TextView) container.findViewById(R.id.settings_account_select_text);
            selectText.setText(value);
            selectText.setOnClickListener(this);
            selectText.setClickable(true);
        }
    }


    /**
     * Registers this fragment as the watcher of a row's input and tags the input with the row id.
     * afterTextChanged switches on that tag to pick the entity field. Rows without an input line
     * get nothing.
     */
    private void addEditTextChangedListener(int viewId) {
        View container = getView().findViewById(viewId);

        View editText = container.findViewById(R.id.settings_account_input_line_edit);
        if (null != editText) {
            ((EditText) editText).addTextChangedListener(this);
            editText.setTag(viewId);
        }
    }

    /**
     * Only name, surname, address and postcode get watchers, so these are the typed fields that
     * reach the entity. The other rows change through pickers, or, for the phone, through its own
     * screen.
     */
    private void setupEntryLabels() {
        setEntryLabel(R.id.settings_account_name, R.string.settings_account_name);
        setEntryLabel(R.id.settings_account_surname, R.string.settings_account_surname);
        setEntryLabel(R.id.settings_account_sex, R.string.settings_account_sex);
        setEntryLabel(R.id.settings_account_birth_date, R.string.settings_account_birth_date);
        setEntryLabel(R.id.settings_account_country, R.string.settings_account_country);
        setEntryLabel(R.id.settings_account_city, R.string.settings_account_city);
        setEntryLabel(R.id.settings_account_address, R.string.settings_account_address);
        setEntryLabel(R.id.settings_account_postcode, R.string.settings_account_postcode);
        // The postcode row opens a numeric keyboard.
        setEntryInputType(R.id.settings_account_postcode, InputType.TYPE_CLASS_NUMBER);
        setEntryLabel(R.id.settings_account_phone_number, R.string.settings_account_phone_number);
        setEntryLabel(R.id.settings_account_email, R.string.settings_account_email, false);

        addEditTextChangedListener(R.id.settings_account_name);
        addEditTextChangedListener(R.id.settings_account_surname);
        addEditTextChangedListener(R.id.settings_account_address);
        addEditTextChangedListener(R.id.settings_account_postcode);
    }


    private void setupTitleLabels() {
        setupTitleLabel((TextView) getView().findViewById(R.id.settings_label_personal_data));
        setupTitleLabel((TextView) getView().findViewById(R.id.settings_label_loaylty_clubs));
        setupTitleLabel((TextView) getView().findViewById(R.id.settings_label_password));
        setupTitleLabel((TextView) getView().findViewById(R.id.settings_label_login));
    }

    /**
     * Paints the title text with a vertical two-colour gradient running from y 0 to y 20 in the
     * text's drawing coordinates. CLAMP keeps the end colour for anything below that.
     */
    private void setupTitleLabel(TextView textView) {
        textView.setTypeface(TFLoader.getOswaldRegular());
        LinearGradient gradient = new LinearGradient(0, 0, 0, 20,
                new int[]{getResources().getColor(R.color.settings_account_label_start), getResources().getColor(R.color.settings_account_label_end)},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(gradient);
    }

    /**
     * These labels replace missing values on screen. noCityLabel is also written into the entity
     * as the city name when the country changes.
     */
    public String noCityLabel() {
        return getString(R.string.settings_user_city_not_selected);
    }

    public String noCountryLabel() {
        return getString(R.string.settings_user_country_not_selected);
    }

    public String noBirthDateLabel() {
        return getString(R.string.settings_user_birth_date_not_selected);
    }

    public String getNoGender() {
        return getString(R.string.settings_gender_uknown);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.menu_right_button:
                Utils.print("save");
                save();
                break;

            case R.id.change_password_button:
                Utils.print("showChangePassword");
                showChangePassword();
                break;

            case R.id.settings_account_select_text:
                Log.d(TAG, "settings_account_select_text");

                // The select text sits two levels below its row, so the grandparent's id names the
                // row and decides which screen opens. For example, a tap in the sex row yields
                // R.id.settings_account_sex and calls showGender.
                final int btnId = ((ViewGroup) v.getParent().getParent()).getId();
                switch (btnId) {
                    case R.id.settings_account_sex:
                        Utils.print("showGender");
                        showGender();
                        break;

                    case R.id.settings_account_birth_date:
                        Utils.print("showBirthDate");
                        showBirthDate();
                        break;

                    case R.id.settings_account_country:
                        Utils.print("showCountries");
                        showCountries();

                        break;
                    case R.id.settings_account_city:
                        Utils.print("showCities");
                        showCities();
                        break;

                    case R.id.settings_account_phone_number:
                        Utils.print("showChangePhone");
                        showChangePhone();
                        break;

                    default:
                        break;
                }
            default:
                break;
        }
    }

    /**
     * The phone screen is handed this same model, so it works on the entity shown here.
     */
    private void showChangePhone() {
        SettingsChangePhoneFragment changePhoneFragment = new SettingsChangePhoneFragment();
        changePhoneFragment.setModel(mModel);
        pushFragment(changePhoneFragment, "changePhone", true);
    }

    private void showBirthDate() {
        // The newest allowed birth date is today minus 12 years. It serves both as the picker's
        // upper limit and as its starting date when the entity has no birth date.
        Date latestBirthDate = Utils.getDateMinusYears(new Date(), 12);
        Date entityDate = mModel.getEntity().getBirthDate();
        String date;
        if (entityDate != null) {
            date = Utils.getShortDateFromDate(entityDate);
        } else {
            date = Utils.getShortDateFromDate(latestBirthDate);
        }
        TimePickerMainFragment fragment = new TimePickerMainFragment();
        fragment.setTimeForFragment(date);
        fragment.setMaxDate(latestBirthDate);
        fragment.setTitleRes(R.string.settings_account_birth_date);
        pushFragment(fragment, "birthDate", true);
        // The chosen date goes straight into the entity, and the row shows it when onResume
        // renders again.
        fragment.setDateChangedListener(new TimePickerMainFragment.OnDateChangedListener() {
            @Override
            public void onDateChanged(Date newDate) {
                mModel.getEntity().setBirthDate(newDate);
            }
        });
    }

    private void showChangePassword() {
        SettingsChangePasswordFragment changePasswordFragment = new SettingsChangePasswordFragment();
        pushFragment(changePasswordFragment, "changePassword", true);
    }

    /**
     * Loads the country list first. Only in the entity callback are the options built, with the
     * entity's current country id used to mark the selected one, and the picker pushed.
     */
    public void showCountries() {
        UserCountriesModel countriesModel = new UserCountriesModel();
        countriesModel.setLoadingStateListener(this);
        countriesModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
            @Override
            public void onEntitySet(BaseEntityModel model) {
                UserCountriesModel.Entity entity = (UserCountriesModel.Entity) model.getEntity();
                ArrayList<SelectOption> options = SelectOption.getSelectOptionsList(entity.getCountries(), "getCountryId", "getName", getModel().getEntity().getCountryID());

                SelectOptionFragment selectFragment = new SelectOptionFragment(R.string.settings_user_country_title, options);
                pushFragment(selectFragment, "selectOption", true);
                selectFragment.setOnOptionSelected(new SelectOptionFragment.OnOptionSelected() {
                    @Override
                    public void onOptionSelected(SelectOption option) {
                        // Picking a country resets the city: its name becomes the "not selected"
                        // label and its id becomes null, since the old city may belong to another
                        // country.
                        getModel().getEntity().setCountry(option.getTitle());
                        getModel().getEntity().setCountryID(option.getValue());
                        getModel().getEntity().setCity(noCityLabel());
                        getModel().getEntity().setCityID(null);
                    }
                });
            }
        });
        // Load failures and loading-state changes are reported to this fragment.
        countriesModel.setFailureObserver(this);
        countriesModel.load();
    }

    private void showCities() {
        UserCitiesModel citiesModel = new UserCitiesModel();
        citiesModel.setLoadingStateListener(this);
        citiesModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
            @Override
            public void onEntitySet(BaseEntityModel model) {
                UserCitiesModel.Entity entity = (UserCitiesModel.Entity) model.getEntity();
                ArrayList<SelectOption> options = new ArrayList<>();
                // Only cities whose country id equals the entity's are offered, so with no country
                // id set nothing matches and the list is empty. A city is preselected when its id
                // equals the stored city id.
                String countryID = getModel().getEntity().getCountryID();
                for (UserCitiesModel.City city : entity.getCities()) {
                    if (city.getCountryId().equals(countryID)) {
                        boolean selected = city.getCityId().equals(getModel().getEntity().getCityID());
                        options.add(new SelectOption(city.getCityId(), city.getName(), selected));
                    }
                }

                SelectOptionFragment selectFragment = new SelectOptionFragment(R.string.settings_user_city_title, options);
                pushFragment(selectFragment, "selectOption", true);
                selectFragment.setOnOptionSelected(new SelectOptionFragment.OnOptionSelected() {
                    @Override
                    public void onOptionSelected(SelectOption option) {
                        getModel().getEntity().setCity(option.getTitle());
                        getModel().getEntity().setCityID(option.getValue());
                    }
                });

            }
        });
        citiesModel.setFailureObserver(this);
        citiesModel.load();
    }

    private void showGender() {
        // The options carry the codes "1" and "2", with the entity's current gender preselected.
        ArrayList<SelectOption> options = GenderModel.genderSelectOptions(getActivity(), getModel().getEntity().getGender());

        SelectOptionFragment selectFragment = new SelectOptionFragment(R.string.settings_user_gender_title, options);
        pushFragment(selectFragment, "selectOption", true);
        selectFragment.setOnOptionSelected(new SelectOptionFragment.OnOptionSelected() {
            @Override
            public void onOptionSelected(SelectOption option) {
                // The option value is the code as a string, parsed back into the int the entity
                // stores.
                getModel().getEntity().setGender(Integer.parseInt(option.getValue()));
            }
        });
    }

    /**
     * Sends name, surname, gender, country id, city id, address and postcode, plus the birth date
     * as a short date string only when one is set. Phone and email are not part of this request.
     * This fragment receives the reply and the loading state.
     */
    private void save() {
        NetworkAsyncTask task = new NetworkAsyncTask("User/Info/Save");

        // User information parameters
        task.addParameter("FirstName", mModel.getEntity().getFirstName()); // FirstName: Vardas
        task.addParameter("LastName", mModel.getEntity().getLastName()); // LastName: Pavardė
        task.addParameter("Gender", mModel.getEntity().getGender()); // Gender: Lytis (0 – neapibrėžta, 1 – vyriška, 2 – moteriška)
        if (mModel.getEntity().getBirthDate() != null) { // BirthDate: Gimimo data
            task.addParameter("BirthDate", Utils.getShortDateFromDate(mModel.getEntity().getBirthDate()));
        }
        task.addParameter("CountryID", mModel.getEntity().getCountryID()); // CountryID: Šalies identifikaciniasi numeris
        task.addParameter("CityID", mModel.getEntity().getCityID()); // CityID: Miesto identifikacinis numeris
        task.addParameter("Address", mModel.getEntity().getAddress()); // Address: Adresas
        task.addParameter("PostCode", mModel.getEntity().getPostCode()); // PostCode: Pašto kodas

        task.setRequestListener(this);
        task.setLoadingStateListener(this);
        task.execute();
    }

    /**
     * Unused; the entity is updated only once an edit completes, in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // One watcher serves all fields, so the target field comes from the focused view's tag;
        // text set into the other fields while one has focus (renderAccountInfo) is not its own.
        View view = getActivity().getCurrentFocus();
        // only fields registered in addEditTextChangedListener carry an id tag
        if (null != view && view.getTag() instanceof Integer && ((EditText) view).getText() == editable) {
            // Each case copies the whole current text of the field into its entity field.
            int tag = (int) view.getTag();
            switch (tag) {
                case R.id.settings_account_name:
                    mModel.getEntity().setFirstName(editable.toString());
                    break;

                case R.id.settings_account_surname:
                    mModel.getEntity().setLastName(editable.toString());
                    break;

                case R.id.settings_account_address:
                    mModel.getEntity().setAddress(editable.toString());
                    break;

                case R.id.settings_account_postcode:
                    mModel.getEntity().setPostCode(editable.toString());
                    break;

                default:
                    break;
            }
        }
    }
}
