/*
 * Shows the offers for a show in a slide-expandable list and can open one chosen offer when the
 * data arrives. onCreate reads "showId" and an optional OFFER_ID from the arguments. onStart
 * builds and loads an EventOffersModel once per instance. Its observer finds the position of the
 * chosen offer, marks it to open first, and refreshes the list. EventOffersBaseArrayAdapter reads
 * its data back through getEventOffers and reports take-button clicks through onTakeButtonClick.
 * Whether the list or the no-items text shows depends on the adapter count.
 */
package lt.telnolor.tiketaapp.fragment.event.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.ui.widgets.SlidingExpandableList.ActionSlideExpandableListView;
import lt.telnolor.daldatro.ui.widgets.SlidingExpandableList.SlideExpandableListAdapter;
import lt.telnolor.tiketaapp.entity.event.EventOffer;
import lt.telnolor.tiketaapp.model.event.EventOffersModel;
import lt.telnolor.tiketaapp.widget.event.EventOffersBaseArrayAdapter;
import lt.daldatro.app.R;

public class EventOffersFragment extends SimpleBaseFragment implements EventOffersBaseArrayAdapter.IEventOffersBaseArrayAdapter {

    /** The m offers model. */
    private EventOffersModel mModel;

    /** The show id. */
    private String showId;

    /** The m no item text. */
    private TextView mNoItemText;

    /** The m list view. */
    private ActionSlideExpandableListView mListView;

    /** The m adapter. */
    private EventOffersBaseArrayAdapter mAdapter;

    /** The m slide adaper. */
    private SlideExpandableListAdapter mSlideAdaper;
    
    /** The m open offer id. */
    private String mOpenOfferId;
    
    /** The Constant OFFER_ID. */
    public static final String OFFER_ID = "OFFER_ID";
    
    /** The Constant TAG. */
    private final static String TAG = "EventOffersFragment";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String showId = getArguments().getString("showId");
            if (showId != null)
                this.showId = showId;
            
            // When present, OFFER_ID names an offer to expand once the data has loaded.
            String offerId = getArguments().getString(OFFER_ID);
            if (offerId != null)
                setOpenOfferId(offerId);
        }
    }

    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (!isInnerFragment()) {
            setTitle(R.string.event_friends_title, true);
        }
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.event_offers, container, false);

            // The base adapter takes this fragment as its data source and click listener, and the
            // wrapper adds expand and collapse with its own button drawables.
            mAdapter = new EventOffersBaseArrayAdapter(getActivity(), this);
            mSlideAdaper = new SlideExpandableListAdapter(mAdapter, true);
            mSlideAdaper.setOpenCloseResId(R.drawable.info_button, R.drawable.info_button_pressed);
            mListView = (ActionSlideExpandableListView) rootView.findViewById(R.id.ticket_list);

            mNoItemText = (TextView) rootView.findViewById(R.id.pager_no_items_text);

        return rootView;
    }
    
    
    /**
     * Updates the no items' text visibility state.
     */
    private void updateListVisibility() {
        // The count comes from the adapter, which reads getEventOffers, so it is zero until the
        // model has an entity.
        if (mAdapter.getCount() > 0) {
            mNoItemText.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mNoItemText.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // The model is created and loaded only once; later onStart calls reuse it.
        if (mModel == null) {
            mModel = new EventOffersModel();
            mModel.setLoadingStateListener(this);
            mModel.setShowId(showId);
            
            mModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
                @Override
                public void onEntitySet(BaseEntityModel entity) {
                    // For offers with ids A, B and C and mOpenOfferId "B", the loop stops at i =
                    // 1, so position 1 opens first. If no id matches, nothing is opened. In both
                    // cases the id is cleared so later entity updates do not open it again.
                    if (mOpenOfferId != null) {
                        EventOffersModel tmpModel = (EventOffersModel) entity;
                        int i = 0;
                        for (EventOffer offer : tmpModel.getEntity().getOffers()) {
                            if (offer.getmOfferId().equals(mOpenOfferId)) {
                                mSlideAdaper.setFirtOpen(i);
                                break;
                            }                                
                            i++;
                        }
                        
                        mOpenOfferId = null;
                    }
                    
                    // The list is refreshed after setFirtOpen, so rows are drawn with the chosen
                    // one open.
                    mAdapter.notifyDataSetChanged();
                    updateListVisibility();
                }
            });
            mModel.setFailureObserver(this);
            mModel.load();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        LinearLayout slidingContainer = new LinearLayout(getActivity());       
        slidingContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 12));
        
        // The wrapper adapter is attached on every resume; visibility then follows the current
        // data, which before loading shows the no-items text.
        mListView.setAdapter(mSlideAdaper);
        updateListVisibility();
    }
    
    /**
     * Sets the open offer id.
     *
     * @param mOpenOfferId the new open offer id
     */
    public void setOpenOfferId(String mOpenOfferId) {
        this.mOpenOfferId = mOpenOfferId;
    }

    @Override
    public void onTakeButtonClick(String tag) {
        // The tag supplied by the adapter for the clicked offer is passed to displayEvent as the
        // event to open.
        EventFragment.displayEvent(EventOffersFragment.this, tag);
    }

    @Override
    public ArrayList<EventOffer> getEventOffers() {
        // Returns null rather than an empty list until the model's entity and offers exist.
        if (mModel != null && mModel.getEntity() != null && mModel.getEntity().getOffers() != null) {
            return mModel.getEntity().getOffers();
        } else {
            return null;
        }
    }
}
