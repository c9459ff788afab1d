/*
 * Runs an advanced event search form that edits a SearchParams object owned by MainActivity rather
 * than keeping its own copy. buildGui wires the activity's views to onClick, and updatePickers
 * copies searchParams into the picker labels on every resume, filling empty fields with "all"
 * headers and default dates. The category, city and place pickers start a caching async load whose
 * callback builds an option list and pushes a SelectOptionFragment. The date, price and sort
 * pickers push their picker fragments directly. Each picker writes its choice back into
 * searchParams, and the labels catch up when this fragment resumes.
 */
package lt.telnolor.daldatro.event_search;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import lt.telnolor.daldatro.asynctasks.SearchEvArenasAsync;
import lt.telnolor.daldatro.asynctasks.SearchEvCategoriesAsync;
import lt.telnolor.daldatro.asynctasks.SearchEvCitiesAsync;
import lt.telnolor.daldatro.data.SearchArenasResponse;
import lt.telnolor.daldatro.data.SearchCategoriesResponse;
import lt.telnolor.daldatro.data.SearchCitiesResponse;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.PriceOption;
import lt.telnolor.daldatro.general.SelectOption;
import lt.telnolor.daldatro.general.SelectOptionFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.ISearchEvArenasLoadedListiner;
import lt.telnolor.daldatro.interfaces.ISearchEvCategoriesLoadedListener;
import lt.telnolor.daldatro.interfaces.ISearchEvCitiesLoadedListener;
import lt.telnolor.daldatro.interfaces.Optional;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.ui.widgets.LocaleEditText;
import lt.telnolor.daldatro.utils.DateUtils;
import lt.telnolor.daldatro.utils.Enum.UserLoginType;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.daldatro.app.R;

/**
 * Must be hosted by MainActivity, because onAttach, onClick and dialogConfirmed all cast
 * getActivity() to it.
 */
public class EventSearchAdvanceFragment extends BaseFragment implements View.OnClickListener, ISearchEvCategoriesLoadedListener,
		ISearchEvCitiesLoadedListener, ISearchEvArenasLoadedListiner {

	private static final String TAG = EventSearchAdvanceFragment.class.getSimpleName();
	/**
	 * Shared with MainActivity and taken from it in onAttach, so every selector and date listener
	 * below changes the activity's search state directly.
	 */
	private SearchParams searchParams;

	/**
	 * Value labels that open their pickers when tapped. They are filled from searchParams by
	 * updatePickers, not by the pickers themselves.
	 */
	private TextView categoryPickerText;
	private TextView placePickerText;
	private TextView dateFromPickerText;
	private TextView dateToPickerText;
	private TextView priceToPickerText;
	private TextView sortPickerText;
	private TextView cityPickerText;
	private LocaleEditText searchEdit;

	/**
	 * The running loader tasks are kept in fields so each loaded or error callback can dismiss the
	 * progress dialog that was opened for that same task.
	 */
	private SearchEvCategoriesAsync categoryAsync;
	private SearchEvCitiesAsync citiesAsync;
	private SearchEvArenasAsync arenasAsync;

	/**
	 * Placeholder options with value "-1" and an "all" title. They become the defaults for empty
	 * searchParams fields and the first entry of each option list.
	 */
	protected SelectOption cityHeader;
	protected SelectOption categoryHeader;
	protected SelectOption priceHeader;
	protected SelectOption arenaHeader;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// buildGui looks views up through the activity, so it needs the layout that onCreateView
		// has already inflated.
		buildGui();
		// headers
		categoryHeader = new SelectOption("-1", Utils.getString(getActivity(), R.string.category_all), false);
		// The headers are created here, before the first onResume, so updatePickers can use them
		// as defaults for null fields.
		priceHeader = new SelectOption("-1", Utils.getString(getActivity(), R.string.price_all), false);
		cityHeader = new SelectOption("-1", Utils.getString(getActivity(), R.string.city_all), false);
		arenaHeader = new SelectOption("-1", Utils.getString(getActivity(), R.string.place_all), false);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.event_search_advance_fragment, container, false);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs again when a pushed picker fragment is popped, so the choice made there
		// appears in the labels.
		updatePickers();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The text is stored in searchParams so the next updatePickers can restore it. If
		// searchParams is null, the typed text is not saved.
		EditText edit = (EditText) getActivity().findViewById(R.id.search_edit_text);
		if (searchParams != null) {
			searchParams.setSearchText(edit.getText().toString());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//load search parameters from main activity class
		searchParams = ((MainActivity) getActivity()).getSearchParams();
	}

	@Override
	protected void buildGui() {
		super.buildGui();
		setupKeyboardListener(R.id.container);
		setTitle(R.string.menu_event_search_advance);
		// Both top buttons send their taps to onClick: the left one leaves the screen and the
		// right one resets the form.
		menuButtonLeft = (Button) getActivity().findViewById(R.id.menu_button);
		menuButtonLeft.setOnClickListener(this);
		CustomGradientButton menuButtonRight = (CustomGradientButton) getActivity().findViewById(R.id.menu_right_button);
		menuButtonRight.setOnClickListener(this);
		menuButtonRight.setVisibility(View.VISIBLE);
		menuButtonRight.setLocaleText(R.string.search_menu_button);
		menuButtonRight.setTypeface(Typeface.create(TFLoader.getOswaldRegular(), Typeface.NORMAL));
		searchEdit = (LocaleEditText) getActivity().findViewById(R.id.search_edit_text);
		searchEdit.setLocaleHint(R.string.search_hint2);
		ImageView searchButton = (ImageView) getActivity().findViewById(R.id.search_edit_text_button);
		searchButton.setOnClickListener(this);

		TextView categoryText = (TextView) getActivity().findViewById(R.id.category_text);
		TextView cityText = (TextView) getActivity().findViewById(R.id.city_text);
		TextView placeText = (TextView) getActivity().findViewById(R.id.place_text);
		TextView dateFromText = (TextView) getActivity().findViewById(R.id.date_from_text);
		TextView dateToText = (TextView) getActivity().findViewById(R.id.date_to_text);
		TextView priceToText = (TextView) getActivity().findViewById(R.id.price_to_text);
		TextView sortText = (TextView) getActivity().findViewById(R.id.sort_text);

		categoryPickerText = (TextView) getActivity().findViewById(R.id.category_picker);
		cityPickerText = (TextView) getActivity().findViewById(R.id.city_picker);
		placePickerText = (TextView) getActivity().findViewById(R.id.place_picker);
		dateFromPickerText = (TextView) getActivity().findViewById(R.id.date_from_picker);
		dateToPickerText = (TextView) getActivity().findViewById(R.id.date_to_picker);
		priceToPickerText = (TextView) getActivity().findViewById(R.id.price_max_picker);
		sortPickerText = (TextView) getActivity().findViewById(R.id.sort_picker);

		TextView searchBtn = (TextView) getActivity().findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		categoryPickerText.setOnClickListener(this);
		cityPickerText.setOnClickListener(this);
		placePickerText.setOnClickListener(this);
		dateFromPickerText.setOnClickListener(this);
		dateToPickerText.setOnClickListener(this);
		priceToPickerText.setOnClickListener(this);
		sortPickerText.setOnClickListener(this);


		categoryText.setText(Utils.getString(getActivity(), R.string.category));
		cityText.setText(Utils.getString(getActivity(), R.string.city));
		placeText.setText(Utils.getString(getActivity(), R.string.place));
		dateFromText.setText(Utils.getString(getActivity(), R.string.date_from));
		dateToText.setText(Utils.getString(getActivity(), R.string.date_to));
		priceToText.setText(Utils.getString(getActivity(), R.string.price_from));
		sortText.setText(Utils.getString(getActivity(), R.string.sort_by));
		categoryPickerText.setText(Utils.getString(getActivity(), R.string.category_all));
		cityPickerText.setText(Utils.getString(getActivity(), R.string.city_all));
		placePickerText.setText(Utils.getString(getActivity(), R.string.place_all));
		// The starting dates are today and one month ahead, the same defaults that updatePickers
		// stores when searchParams has no dates.
		dateFromPickerText.setText(Utils.getCurrentDate());
		dateToPickerText.setText(Utils.getDateMonthAhead());
		priceToPickerText.setText(Utils.getString(getActivity(), R.string.price_from_value));
		sortPickerText.setText(Utils.getString(getActivity(), R.string.sort_by));
		searchBtn.setText(Utils.getString(getActivity(), R.string.begin_search));


		searchEdit.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		categoryText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		cityText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		placeText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		dateFromText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		dateToText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		priceToText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		sortText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		categoryPickerText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		cityPickerText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		placePickerText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		dateFromPickerText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		dateToPickerText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		priceToPickerText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		sortPickerText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		searchBtn.setTypeface(Typeface.create(TFLoader.getOswaldRegular(), Typeface.NORMAL));
	}

	private void updatePickers() {
		if (searchParams != null) {

			if (searchParams.getSearchText() != null) {
				//set searched text to search text box
				searchEdit.setText(searchParams.getSearchText());
				//place cursor to the end of text in search text box
				searchEdit.setSelection(searchParams.getSearchText().length());
			}

			// Each null field is replaced with its header and written back into searchParams.
			// Later code such as the matching loops in onClick and the loaded callbacks then calls
			// getValue() on these fields without checking for null.
			if (searchParams.getCategory() == null) {
				searchParams.setCategory(categoryHeader);
			}
			categoryPickerText.setText(searchParams.getCategory().getTitle());
			if (searchParams.getCity() == null) {
				searchParams.setCity(cityHeader);
			}
			cityPickerText.setText(searchParams.getCity().getTitle());
			if (searchParams.getArena() == null) {
				searchParams.setArena(arenaHeader);
			}
			placePickerText.setText(searchParams.getArena().getTitle());
			if (searchParams.getMaxPrice() == null) {
				searchParams.setMaxPrice(priceHeader);
			}
			priceToPickerText.setText(searchParams.getMaxPrice().getTitle());
			if (searchParams.getOrderingType() == null) {
				// The default ordering is value "0", the same value as the first entry of the sort
				// picker list.
				searchParams.setOrderingType(new SelectOption("0", Utils.getString(getActivity(), R.string.sort_name_popular), false));
			}
			sortPickerText.setText(searchParams.getOrderingType().getTitle());
			// Dates are held as strings. A missing start date becomes today and a missing end date
			// becomes one month ahead, and each default is written both to the label and to
			// searchParams.
			if (searchParams.getStartTime() != null) {
				dateFromPickerText.setText(searchParams.getStartTime());
			} else {
				searchParams.setStartTime(Utils.getCurrentDate());
				dateFromPickerText.setText(Utils.getCurrentDate());
			}
			if (searchParams.getEndTime() != null) {
				dateToPickerText.setText(searchParams.getEndTime());
			} else {
				dateToPickerText.setText(Utils.getDateMonthAhead());
				searchParams.setEndTime(Utils.getDateMonthAhead());
			}
		}
	}

	@Override
	public void onClick(View view) {
		// If onAttach has not set searchParams yet, it is taken from MainActivity here before any
		// branch uses it.
		if (searchParams == null) {
			searchParams = ((MainActivity) getActivity()).getSearchParams();
		}
		switch (view.getId()) {
			case R.id.search_edit_text_button:
				searchParams.setSearchText(searchEdit.getText().toString());
				popMeOut();
				break;
			case R.id.category_picker:
				// Each tap creates a new wrapper and task, because a task object runs only once.
				// The progress dialog is tied to the task, caching is turned on with the
				// application context, and the result arrives in eventSearchCategoriesLoaded or
				// eventSearchCategoriesError.
				ApiRequestWrapper wrapper = new ApiRequestWrapper();
				categoryAsync = new SearchEvCategoriesAsync(this, wrapper);
				showProgressDialog(categoryAsync);
				categoryAsync.setCacheData(true, getActivity().getApplicationContext());
				categoryAsync.execute();
				break;
			case R.id.city_picker:
				ApiRequestWrapper wrapper1 = new ApiRequestWrapper();
				citiesAsync = new SearchEvCitiesAsync(this, wrapper1);
				showProgressDialog(citiesAsync);
				citiesAsync.setCacheData(true, getActivity().getApplicationContext());
				citiesAsync.execute();
				break;
			case R.id.place_picker:
				ApiRequestWrapper wrapper2 = new ApiRequestWrapper();
				arenasAsync = new SearchEvArenasAsync(this, wrapper2);
				showProgressDialog(arenasAsync);
				arenasAsync.setCacheData(true, getActivity().getApplicationContext());
				arenasAsync.execute();
				break;

			case R.id.date_from_picker:
				// The start date cannot be earlier than today. The picker opens on the date
				// currently shown in the label.
				TimePickerMainFragment f = new TimePickerMainFragment();
				f.setTimeForFragment(dateFromPickerText.getText().toString());
				f.setTitleRes(R.string.date_from);
				f.setMinDate(DateUtils.parse(new Date(), DateUtils.YYYY_MM_DD));
				// If the chosen start date is after the stored end date, the end date is moved to
				// the same day, so the range stays in order. Only the end label is updated here;
				// the start label is updated by updatePickers on resume.
				f.setDateChangedListener(date -> {if (date.after(DateUtils.parse(searchParams.getEndTime(), DateUtils.YYYY_MM_DD))) {
					dateToPickerText.setText(DateUtils.YYYY_MM_DD.format(date));
					searchParams.setEndTime(DateUtils.YYYY_MM_DD.format(date));
				}
				searchParams.setStartTime(DateUtils.YYYY_MM_DD.format(date));});
				pushFragment(f, "advanceTimeFromTAG", true);
				break;
			case R.id.date_to_picker:
				TimePickerMainFragment f1 = new TimePickerMainFragment();
				f1.setTimeForFragment(dateToPickerText.getText().toString());
				f1.setTitleRes(R.string.date_to);
				// The earliest allowed end date is the stored start date, so a range that ends
				// before it starts cannot be picked.
				f1.setMinDate(DateUtils.parse(searchParams.getStartTime(), DateUtils.YYYY_MM_DD));
				// The end date is stored through Utils.getShortDateFromDate, not through the
				// DateUtils.YYYY_MM_DD formatter used by the start-date listener.
				f1.setDateChangedListener(date -> searchParams.setEndTime(Utils.getShortDateFromDate(date)));
				pushFragment(f1, "advanceTimeToTAG", true);
				break;
			case R.id.price_max_picker:
				SelectOptionFragment fragment2;
				// The list holds the "all" header followed by three price options built from the
				// shared template string, with values "10", "50" and "100".
				ArrayList<SelectOption> arrayList = new ArrayList<SelectOption>();
				arrayList.add(priceHeader);
				arrayList.add(new PriceOption(getActivity(), "10", Utils.getString(getActivity(), R.string.purchase_price_template_value)));
				arrayList.add(new PriceOption(getActivity(), "50", Utils.getString(getActivity(), R.string.purchase_price_template_value)));
				arrayList.add(new PriceOption(getActivity(), "100", Utils.getString(getActivity(), R.string.purchase_price_template_value)));
				// The first option whose value equals the stored maximum price is marked as
				// selected. For example, a stored "50" marks the third entry, and a stored "-1"
				// marks the header.
				for (SelectOption item : arrayList) {
					if (item.getValue().equals(searchParams.getMaxPrice().getValue())){
						item.setSelected(true);
						break;
					}
				}
				fragment2 = new SelectOptionFragment(R.string.price_from, arrayList, R.layout.event_search_price_item);
				fragment2.setOnOptionSelected(new PriceSelector());
				pushFragment(fragment2, "selectOption", true);
				break;
			case R.id.sort_picker:
				SelectOptionFragment fragment1 = null;
				ArrayList<SelectOption> arrayList1 = new ArrayList<>();
				// The sort values "0", "1" and "2" are the ones SortSelector checks. Choosing "2"
				// needs a suitable login.
				arrayList1.add(new SelectOption("0", Utils.getString(getActivity(),R.string.sort_name_popular), false ));
				arrayList1.add(new SelectOption("1",Utils.getString(getActivity(),R.string.sort_name_date), false ));
				arrayList1.add(new SelectOption("2",Utils.getString(getActivity(),R.string.sort_name_friends), false ));
				for (SelectOption item : arrayList1) {
					if (item.getValue().equals(searchParams.getOrderingType().getValue())) {
						item.setSelected(true);
						break;
					}
				}
				fragment1 = new SelectOptionFragment(R.string.sort_by, arrayList1);
				fragment1.setOnOptionSelected(new SortSelector());
				pushFragment(fragment1, "selectOption", true);
				break;

			// Does the same as the search icon next to the text box.
			case R.id.search_btn:
				//copy text from edit box to search paramteres
				searchParams.setSearchText(searchEdit.getText().toString());
				popMeOut();
				break;
			case R.id.menu_button:
				// Clears the search parameters but keeps the typed text, then leaves this screen
				// at once through the activity's back stack.
				searchParams.reset();
				searchParams.setSearchText(searchEdit.getText().toString());
				getActivity().getSupportFragmentManager().popBackStackImmediate();
				break;
			case R.id.menu_right_button:
				// Clears both the box and the stored text before the reset. updatePickers then
				// redraws every label and fills any null field with its header or default date.
				searchEdit.setText("");
				searchParams.setSearchText("");
				searchParams.reset();
				updatePickers();
				break;
		}
	}



	@Override
	public void eventSearchCategoriesLoaded(SearchCategoriesResponse searchCategoriesResponse) {
		// getArrayList marks the current category among the loaded entries. The loop also covers
		// the header, which matches when the stored category is still the "-1" default. If the
		// server returns no categories, the list is empty and has no header.
		ArrayList<SelectOption> arrayList = getArrayList(searchCategoriesResponse.getCategoryArrayList(), categoryHeader, searchParams.getCategory().getValue());
		for (SelectOption item : arrayList) {
			if (item.getValue().equals(searchParams.getCategory().getValue())){
				item.setSelected(true);
				break;
			}
		}
		SelectOptionFragment fragment = new SelectOptionFragment(R.string.category, arrayList);
		fragment.setOnOptionSelected(new CategorySelector());
		pushFragment(fragment, "selectOption", true);
		// The spinner is dismissed only after the picker has been pushed.
		dismissSpinner(categoryAsync);
	}

	@Override
	public void eventSearchCategoriesError() {
		// On failure the spinner is closed and the error is logged, and no picker is shown.
		dismissSpinner(categoryAsync);
		Log.e(TAG, "dialog error");
	}

	@Override
	public void eventSearchCitiesLoaded(SearchCitiesResponse searchCitiesResponse) {
		ArrayList<SelectOption> arrayList = getArrayList(searchCitiesResponse.getCityArrayList(), cityHeader, searchParams.getCity().getValue());
		for (SelectOption item : arrayList) {
			if (item.getValue().equals(searchParams.getCity().getValue())){
				item.setSelected(true);
				break;
			}
		}
		// The city and place pickers use the three-argument SelectOptionFragment constructor with
		// true, while the category picker uses the two-argument form.
		SelectOptionFragment fragment = new SelectOptionFragment(R.string.city, arrayList, true);
		fragment.setOnOptionSelected(new CitySelector());
		pushFragment(fragment, "selectOption", true);
		dismissSpinner(citiesAsync);
	}

	@Override
	public void eventSearchCitiesError() {
		dismissSpinner(citiesAsync);
		Log.e(TAG, "dialog error");
	}

	@Override
	public void eventSearchArenasLoaded(SearchArenasResponse searchArenasResponse) {
		ArrayList<SelectOption> arrayList = getArrayList(searchArenasResponse.getArenaArrayList(), arenaHeader, searchParams.getArena().getValue());
		for (SelectOption item : arrayList) {
			if (item.getValue().equals(searchParams.getArena().getValue())){
				item.setSelected(true);
				break;
			}
		}
		SelectOptionFragment fragment = new SelectOptionFragment(R.string.place, arrayList, true);
		fragment.setOnOptionSelected(new ArenaSelector());
		pushFragment(fragment, "selectOption", true);
		dismissSpinner(arenasAsync);
	}

	@Override
	public void eventSearchArenasError() {
		// Unlike the other two error callbacks, this one only closes the spinner and logs nothing.
		dismissSpinner(arenasAsync);
	}

	/**
	 * Returns an empty list when the source list is empty or the header is null. Otherwise it
	 * returns the header followed by one option per item, each marked selected when its value
	 * equals id. For example, id "5" with item values "3" and "5" gives [header, "3" unselected,
	 * "5" selected]. An item with a null value would throw a NullPointerException on equals.
	 */
	private ArrayList<SelectOption> getArrayList(ArrayList<? extends Optional> list, SelectOption header, String id) {
		ArrayList<SelectOption> result = new ArrayList<>();
		if (list.size() > 0 && header != null) {
			result.add(header);
			for (Optional item: list) {
				String value = item.getValue();
				String name = item.getName();
				boolean isSelected = value.equals(id);
				result.add(new SelectOption(value, name, isSelected));
			}
		}
		return result;
	}

	/**
	 * Each selector only stores the chosen option in the shared searchParams. The visible label
	 * changes when this fragment resumes and updatePickers runs.
	 */
	class CategorySelector implements SelectOptionFragment.OnOptionSelected {
		@Override
		public void onOptionSelected(SelectOption option) {
			searchParams.setCategory(option);
		}
	}

	class CitySelector implements SelectOptionFragment.OnOptionSelected {
		@Override
		public void onOptionSelected(SelectOption option) {
			searchParams.setCity(option);
		}
	}

	class ArenaSelector implements SelectOptionFragment.OnOptionSelected {
		@Override
		public void onOptionSelected(SelectOption option) {
			searchParams.setArena(option);
		}
	}

	class PriceSelector implements SelectOptionFragment.OnOptionSelected {
		@Override
		public void onOptionSelected(SelectOption option) {
			searchParams.setMaxPrice(option);
		}
	}

	class SortSelector implements SelectOptionFragment.OnOptionSelected {
		@Override
		public void onOptionSelected(SelectOption option) {

			// Ordering "2" is accepted only for a login type that is neither NO_LOGIN nor
			// LOGIN_DALDATRO; otherwise a confirm dialog is shown and the previous ordering is kept.
			if (option.getValue().equals("2")) {
				// In both refusing branches the confirm dialog leads, when accepted, to
				// dialogConfirmed, which opens the login screen. The ordering stays as it was.
				if (app.getUserLoginType() == UserLoginType.NO_LOGIN) {
					showDialogConfirm(getResources().getString(R.string.login_question),
							getResources().getString(R.string.share_not_logged_in));
				} else {
					if (app.getUserLoginType() == UserLoginType.LOGIN_DALDATRO) {
						showDialogConfirm(Utils.getString(getActivity(), R.string.login_connect_daldatro),
								getResources().getString(R.string.not_connected_to_facebook));
					} else {
						searchParams.setOrderingType(option);
					}
				}
			} else {
				searchParams.setOrderingType(option);
			}
		}
	}

	/**
	 * Reached when the user accepts a confirm dialog. In this fragment the only confirm dialogs
	 * are the two from SortSelector, so accepting one opens LoginFragment through MainActivity.
	 */
	@Override
	public void dialogConfirmed() {
		((MainActivity) getActivity()).pushFragment(new LoginFragment(), "loginTag", true);
	}
}
