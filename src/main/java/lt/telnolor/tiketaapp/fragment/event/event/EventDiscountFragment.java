/*
 * Shows the discounts of one event as a list under the event title; each row gives a logo, an
 * upper-case caption and a rounded value with its symbol. Callers supply the data through
 * setEventTitle and setDiscounts before the view is built. When the fragment is re-created, those
 * values come back from the saved bundle instead, and if no discounts can be found it pushes the
 * default fragment. The inner adapter keeps no copy of the data: it reads its count and items
 * straight from the fragment's mDiscounts list.
 */
package lt.telnolor.tiketaapp.fragment.event.event;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

import lt.telnolor.daldatro.data.EventInfoResponse;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.image.RoundedBitmapProcessor;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class EventDiscountFragment extends SimpleBaseFragment {

    private static final String BUNDLE_EVENT_FRAGMENT_MODEL = "BUNDLE_EVENT_FRAGMENT_MODEL";
    private static final String BUNDLE_EVENT_DISCOUNT_FRAGMENT_NAME = "BUNDLE_EVENT_DISCOUNT_FRAGMENT_NAME";

    private List<EventInfoResponse.ShowInfo.Discount> mDiscounts;
    private String mEventTitle;

    private DiscountsAdapter mDiscountsAdapter;
    private ListView mDiscountsListView;

    private TextView mTitleView;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast requires the supplied list to be serializable; a list type that is not would
        // throw ClassCastException here.
        outState.putSerializable(BUNDLE_EVENT_FRAGMENT_MODEL, (Serializable) mDiscounts);
        outState.putString(BUNDLE_EVENT_DISCOUNT_FRAGMENT_NAME, mEventTitle);
        super.onSaveInstanceState(outState);
    }


    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if (savedInstanceState != null) {
            // Values already set through the setters win; the bundle fills only fields that are
            // still null.
            if (mDiscounts == null)
                mDiscounts = (List<EventInfoResponse.ShowInfo.Discount>) savedInstanceState.getSerializable(BUNDLE_EVENT_FRAGMENT_MODEL);
            if (mEventTitle == null)
                mEventTitle = savedInstanceState.getString(BUNDLE_EVENT_DISCOUNT_FRAGMENT_NAME);

            // With nothing to list, the fragment hands over to the default fragment and returns an
            // empty placeholder view instead of inflating the layout.
            if (mDiscounts == null) {
                pushDefaultFragment();
                return new View(getActivity());
            }
        }

        setTitle(R.string.event_discount_title, true);

        View v = inflater.inflate(R.layout.event_discounts_fragment, container,
                false);

        mDiscountsListView = (ListView) v.findViewById(R.id.event_discount_list);
        mDiscountsAdapter = new DiscountsAdapter(getActivity(), R.layout.event_discount_item);
        mDiscountsListView.setAdapter(mDiscountsAdapter);

        // The adapter takes its count from mDiscounts, not from ArrayAdapter's own storage, so
        // this refresh shows the list as it was set.
        mDiscountsAdapter.notifyDataSetChanged();

        mTitleView = (TextView) v.findViewById(R.id.event_title_text);
        mTitleView.setTypeface(TFLoader.getOswaldBold());

        setBlackTitle(mEventTitle, mTitleView);
        mTitleView.setVisibility(View.VISIBLE);

        showFooter(30);

        return v;
    }


    public void setEventTitle(String eventTitle) {
        mEventTitle = eventTitle;
    }

    public void setDiscounts(List<EventInfoResponse.ShowInfo.Discount> discounts) {
        mDiscounts = discounts;
    }


    /**
     * Overrides getCount and getItem to read the outer mDiscounts while ArrayAdapter's internal
     * list stays empty, so mDiscounts must be non-null whenever the list asks for rows.
     */
    protected class DiscountsAdapter extends ArrayAdapter<EventInfoResponse.ShowInfo.Discount> {

        private Context context;
        private int layoutResourceId;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;


        public DiscountsAdapter(Context context, int layoutResourceId) {

            super(context, layoutResourceId);

            this.context = context;
            this.layoutResourceId = layoutResourceId;

            // display options with rounded corners

            float cornerRadiusDP = 6;
            // Converts the 6 dp corner radius to pixels, e.g. 18 px at density 3.0, for the
            // pre-processor that rounds each logo.
            float cornerRadiusPixles = cornerRadiusDP * getResources().getDisplayMetrics().density;


            // These options cache each rounded logo in memory and on disc.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
            .preProcessor(new RoundedBitmapProcessor(cornerRadiusPixles))
                    .build();

        }

        @Override
        public int getCount() {
            return mDiscounts.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItem = convertView;
            if (listItem == null) {
                // A convertView is reused when one is given; otherwise the row is inflated, which
                // requires the adapter's context to be an Activity.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                listItem = inflater.inflate(layoutResourceId, parent, false);
            }

            TextView titleView = (TextView) listItem.findViewById(R.id.discount_title_name);
            titleView.setText(getItem(position).getCaption().toUpperCase());
            titleView.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());

            TextView titleValue = (TextView) listItem.findViewById(R.id.discount_title_value);
            String value = "";
            try {
                // DecimalFormat "#" drops the fraction with half-even rounding, so "15.7" becomes
                // "16" and "12.5" becomes "12"; a value that is not a number is shown unchanged.
                value = new DecimalFormat("#").format(Float.parseFloat(getItem(position).getValue()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                value = getItem(position).getValue();
            }
            // The symbol is appended and the whole text upper-cased, e.g. "16" with "%" gives
            // "16%".
            titleValue.setText((value + getItem(position).getSymbol()).toUpperCase());
            titleValue.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());

            ImageView imageView = (ImageView) listItem.findViewById(R.id.discount_image);
            // Loads the row's logo into its ImageView using the rounded, cached options.
            imageLoader.displayImage(getItem(position).getLogoUrl(), imageView, options);

            return listItem;
        }

        @Override
        public EventInfoResponse.ShowInfo.Discount getItem(int position) {
            return mDiscounts.get(position);
        }
    }

}
