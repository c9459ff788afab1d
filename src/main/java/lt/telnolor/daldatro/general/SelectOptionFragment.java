/*
 * Shows a list of SelectOptions, marks the tapped one as selected, reports it to an
 * OnOptionSelected listener and leaves the screen. buildGui, run from onActivityCreated, finds the
 * list view and, when search is enabled, shows the search field and attaches the text watcher. The
 * adapter is created right after that. Each keystroke runs search, which filters the full option
 * list by title while ignoring case and diacritics, and hands the result to the adapter. The
 * adapter can therefore show a subset while the fragment keeps the complete list.
 */
package lt.telnolor.daldatro.general;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class SelectOptionFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "SelectOptionFragment";
	private int mSelectOptionTitleRes = 0;
	private OnOptionSelected mOnOptionSelected;
    private ArrayList<SelectOption> mOptionArrayList;
    private ListView listView;
    private OptionListAdapter mOptionsListAdapter;

    /**
     * -1 means the default row layout, event_search_list_item.
     */
    private int customResLayout = -1;
    private boolean showSearch = false;

	public interface OnOptionSelected {
		public void onOptionSelected(SelectOption option);
	}

	public SelectOptionFragment(int title, ArrayList<SelectOption> list) {
		this.mOptionArrayList = list;
		this.mSelectOptionTitleRes = title;
	}

    public SelectOptionFragment(int title, ArrayList<SelectOption> list, int customResLayout) {
        this(title, list);
        this.customResLayout = customResLayout;
    }

    public SelectOptionFragment(int title, ArrayList<SelectOption> list, boolean showSearch) {
        this(title, list);
        this.showSearch = showSearch;
    }

	public void setOnOptionSelected(OnOptionSelected optionSelected) {
		this.mOnOptionSelected =optionSelected;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the adapter is set, because it finds the list view.
		buildGui();

        mOptionArrayList.size();
        mOptionsListAdapter = new OptionListAdapter(
                getActivity(),
                customResLayout==-1 ? R.layout.event_search_list_item : customResLayout,
                mOptionArrayList);
        listView.setAdapter(mOptionsListAdapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return  inflater.inflate(R.layout.select_option_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}




	@Override
	protected void buildGui() {
		super.buildGui();
		setTitle(this.mSelectOptionTitleRes, true);

		listView = (ListView) getActivity().findViewById(R.id.select_option_list_view);

        setupSearch();
	}

    private void setupSearch() {
        if (showSearch) {
            getActivity().findViewById(R.id.search_container).setVisibility(View.VISIBLE);
            EditText search = (EditText) getActivity().findViewById(R.id.search_edit_text);

            search.addTextChangedListener(searchListener);
        }
    }

    @Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		// Clears the flag on the full list, not just the shown subset, so no option hidden by the
		// filter stays selected.
		for(SelectOption option : mOptionArrayList){
			option.setSelected(false);
		}
		// The tapped option is marked and reported only when a listener is set; the screen is left
		// either way.
		if (mOnOptionSelected!=null) {	

            // Read through the adapter because position indexes the filtered list currently shown,
            // not mOptionArrayList.
            mOptionsListAdapter.getItem(position).setSelected(true);

			mOnOptionSelected.onOptionSelected(mOptionsListAdapter.getItem(position));
		}
        mOptionsListAdapter.notifyDataSetChanged();

		popMeOut();
	}

    /**
     *	The Adapter for the options
     */
    protected class OptionListAdapter extends ArrayAdapter<SelectOption> {
        private Context context;
        private int layoutResourceId;
        /**
         * The superclass is given no items, so getCount, getItem and getView all read this list
         * instead; setList swaps it and redraws.
         */
        private ArrayList<SelectOption> list = new ArrayList<SelectOption>();

        public OptionListAdapter(Context context, int layoutResourceId, ArrayList<SelectOption> list) {
            super(context, layoutResourceId);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.list = list;
        }

        public void setList(ArrayList<SelectOption> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if(row == null) {
                // Rows are inflated by casting the context to an Activity, so the adapter needs an
                // activity context.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row= inflater.inflate(layoutResourceId, parent, false);
            }

            View textView = row.findViewById(R.id.text1);
            // When text1 is a plain TextView it shows the title. For a MultiCurrencyTextView,
            // price options show their value as a price and other options show their title.
            if (textView instanceof TextView) {
                TextView title = (TextView) textView;
                String Token = list.get(position).getTitle();
                title.setText(Token);
                title.setTypeface(TFLoader.getAkzidenzGroteskRoman());
            } else if (textView instanceof MultiCurrencyTextView) {
                MultiCurrencyTextView title = (MultiCurrencyTextView) textView;
                String Token = list.get(position).getTitle();
                String valueToken = list.get(position).getValue();
                if (list.get(position) instanceof PriceOption) {
                    title.setPrice(valueToken);
                } else {
                    title.setSimpleText(Token);
                }
            }

            ImageView checked = (ImageView) row.findViewById(R.id.item_checked);
            // A recycled row may carry a visible tick from an earlier option, so the tick is
            // hidden again when this option is not selected.
            if (list.get(position).isSelected()) {
                checked.setVisibility(View.VISIBLE);
            } else if (checked.getVisibility()== View.VISIBLE) {
                checked.setVisibility(View.INVISIBLE);
            }

            return row;
        }

        @Override
        public SelectOption getItem(int position) {
            return this.list.get(position);
        }
    }

    private ArrayList<SelectOption> search(String query) {
        // Queries under three characters return the full list itself, so deleting text back to two
        // characters restores every option.
        if (query.length()<3) return mOptionArrayList;
        String normalizedQuery = normalizeString(query);
        ArrayList<SelectOption> deepSearchResult = new ArrayList<SelectOption>();

        for (SelectOption w : mOptionArrayList) {
            String normalizedTitle = normalizeString(w.title);
            if (normalizedTitle.contains(normalizedQuery)) {
                deepSearchResult.add(w);
            }
        }

        return deepSearchResult;

    }

    /**
     * Example: "Šiauliai" lowercases to "šiauliai", NFD splits š into s plus a combining caron,
     * and removing combining marks gives "siauliai", so the query "šiau" or "SIAU" matches it.
     */
    private String normalizeString(String query) {
        String normalized = query.toLowerCase();
        normalized = Normalizer.normalize(normalized, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        normalized = pattern.matcher(normalized).replaceAll("");
        return normalized;
    }

    TextWatcher searchListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Replaces the shown list with the filtered result on every change; the adapter is
            // created in onActivityCreated right after the watcher is attached.
            mOptionsListAdapter.setList(search(s.toString()));

        }
    };
}
