/*
 * List adapter for event offers, where each row shows a logo with rounded corners, a caption, a
 * description and a take button. Rows are read from the listener's getEventOffers list rather than
 * from the ArrayAdapter's own storage, so the listener owns the data and both getCount and getView
 * index into it. The take button appears only for offers with a non-empty EID and hands that EID
 * back to the listener.
 */
package lt.telnolor.tiketaapp.widget.event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import lt.telnolor.daldatro.image.RoundedBitmapProcessor;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.entity.event.EventOffer;
import lt.daldatro.app.R;

/**
 * Renginio pasiulymu (offers) adapteris.
 */
public class EventOffersBaseArrayAdapter extends ArrayAdapter<EventOffer> {

    //region Private fields

    private final FragmentActivity mActivity;
    /**
     * Serves as both the data source and the click target for the rows.
     */
    private IEventOffersBaseArrayAdapter mListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    //endregion



    //region Constructor section

    public EventOffersBaseArrayAdapter(FragmentActivity activity, IEventOffersBaseArrayAdapter listener) {
        super(activity, R.layout.event_offers_lw);

        mActivity = activity;
        mListener = listener;
        imageLoader = ImageLoader.getInstance();

        float density = mActivity.getResources().getDisplayMetrics().density;
        // The corner radius is 6 dp in pixels, so at density 2.0 the logo corners get 12 px.
        // Images are cached in memory and on disc.
        float radius = 6.0f * density;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .preProcessor(new RoundedBitmapProcessor(radius))
                .build();
    }

    //endregion


    //region Overriden methods

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are rebound as they are; only a missing view is inflated.
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.event_offers_lw, parent, false);
        }

        convertView.findViewById(R.id.expandable_toggle_rl).setClickable(true);

        // getCount returns 0 when the listener or its list is null, so rows are only asked for
        // when this lookup has data.
        final EventOffer offerEntity = mListener.getEventOffers().get(position);

        ImageView iv = (ImageView) convertView.findViewById(R.id.icon_img);
        imageLoader.displayImage(offerEntity.getmLogo(), iv, options);

        TextView tv = (TextView) convertView.findViewById(R.id.header_text);
        tv.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        tv.setText(offerEntity.getmCaption());

        tv = (TextView) convertView.findViewById(R.id.offer_text);
        tv.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        tv.setText(offerEntity.getmDesctription());

        CustomGradientButton b = (CustomGradientButton) convertView.findViewById(R.id.take_btn);
        b.setTypeface(TFLoader.getOswaldRegular());
        // A null or empty EID hides the button with GONE. Otherwise a new click listener is set on
        // each bind, replacing any listener left from the offer a recycled row showed before.
        if (offerEntity.getmEID() != null && !offerEntity.getmEID().equals("")) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTakeButtonClick(offerEntity.getmEID());
                    }
                }
            });
            b.setVisibility(View.VISIBLE);
        } else {
            b.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        if (mListener != null && mListener.getEventOffers() != null) {
            return mListener.getEventOffers().size();
        } else {
            return 0;
        }
    }

    //endregion


    //region Public static interfaces

    public interface IEventOffersBaseArrayAdapter {

        //region Abstract methods

        ArrayList<EventOffer> getEventOffers();

        /**
         * Called with the EID of the offer whose take button was tapped.
         */
        void onTakeButtonClick(String eID);

        //endregion
    }

    //endregion

}
