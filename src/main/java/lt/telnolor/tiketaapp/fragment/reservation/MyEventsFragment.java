/*
 * Shows the user's reservations in a paged list split into two tabs, with data synced through the
 * ReservationsController singleton. buildGui runs from onActivityCreated and wires the tab
 * buttons, pager and adapter before onResume registers for bus events and starts a full sync.
 * While resumed, the fragment observes the controller, and each notification copies its list into
 * the shared reservations list that the pager adapter reads, then reapplies the current tab's
 * filter. Layout listeners size the pager to whole ticket rows and choose between banner and
 * footer. Adapter button callbacks open maps, a share popup, the gallery (behind a storage
 * permission) or the tickets screen.
 */
package lt.telnolor.tiketaapp.fragment.reservation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.daldatro.event_search.CustomCirclePageIndicator;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.locale.LocaleChangeEvent;
import lt.telnolor.daldatro.models.ReservationEntity;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.ui.widgets.LocaleButton;
import lt.telnolor.daldatro.ui.widgets.DaldatroSharePopup;
import lt.telnolor.tiketaapp.FBManager;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.fragment.gallery.GalleryFragment;
import lt.telnolor.tiketaapp.model.reservation.ReservationsController;
import lt.telnolor.tiketaapp.widget.reservation.MyEventsPagerAdapter;
import lt.daldatro.app.R;

import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MyEventsFragment extends SimpleBaseFragment implements MyEventsPagerAdapter.IMyEventsButtonsListener, Observer, DaldatroSharePopup.OnShareClickListener {
    private static final String TAG = MyEventsFragment.class.getSimpleName();

    /**
     * Each tab's index matches the filter string that switchTab hands to the adapter: "1" for
     * tabBeen and "2" for tabWillBe.
     */
    public enum EventTab {
        tabBeen(1), tabWillBe(2), tabUnknown(0);
        private final int index;

        EventTab(int index) {
            this.index = index;
        }
        public int index() {
            return index;
        }
    }
    // Reservations list to populate
    private ArrayList<ReservationEntity> reservations;
    private TextView noEventsText;
    private ViewPager myEventsPager;
    private CustomCirclePageIndicator mIndicator;
    private MyEventsPagerAdapter myEventsAdapter;
    private EventTab eventTab;
    private LocaleButton btnWillBe;
    private LocaleButton btnBeen;

    private DaldatroSharePopup daldatroSharePopup;
    private String selectedSid;
    /**
     * Caches the inflated layout so that loadContentView reuses it when the view is recreated,
     * instead of inflating a fresh copy.
     */
    private View mOldView;
    private boolean switchTabToFirstAfterFilter = false;  //this flag resets the pager to the first page once filtering completes.

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fbManager belongs to the base class and is read later by onFbShareClick, so it has to
        // exist before any share click can happen.
        fbManager = new FBManager(this);
        buildGui();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout. Later calls reuse the cached view but detach it from
        // its old parent first, because a view can have only one parent and adding it to a new one
        // would otherwise throw.
        if(mOldView == null) {
            mOldView = inflater.inflate(R.layout.my_events_fragment, container, false);
        } else {
            if(mOldView.getParent() != null) {
                ((ViewGroup)mOldView.getParent()).removeView(mOldView);
            }
        }
        return mOldView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus registration here is undone in onPause, so locale change events arrive only while
        // the fragment is resumed.
        DaldatroApplication.getBus().register(this);
        forceReloadMyEvents();
    }

    @SuppressLint("NewApi")
    @Override
    protected void buildGui() {
        super.buildGui();
        setTitle(R.string.mine_header_title, true);
        setReload(true);
        menuButtonReload.setVisibility(View.GONE);
        btnWillBe = (LocaleButton)getActivity().findViewById(R.id.button_tab_1);
        btnBeen = (LocaleButton)getActivity().findViewById(R.id.button_tab_2);
        btnWillBe.setTypeface(Typeface.create(oswaldRegular, Typeface.NORMAL));
        btnWillBe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(EventTab.tabWillBe);
            }
        });
        btnBeen.setTypeface(Typeface.create(oswaldRegular, Typeface.NORMAL));
        btnBeen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(EventTab.tabBeen);
            }
        });
        // The list is created only once, so the adapter built below and every later render share
        // the same instance; renderReservations clears and refills it rather than replacing it.
        if (reservations == null)
            reservations = new ArrayList<>();
        mIndicator = (CustomCirclePageIndicator)getView().findViewById(R.id.indicator);
        noEventsText = (TextView)getView().findViewById(R.id.pager_no_items_text);
        myEventsPager = (ViewPager) getActivity().findViewById(R.id.my_events_pager);
        // The pager starts at full height so that the first layout pass measures all available
        // space for updateLineCount.
        myEventsPager.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        myEventsAdapter = new MyEventsPagerAdapter(getActivity(), reservations, this);
        myEventsPager.setAdapter(myEventsAdapter);
        // This is how we set the correct amount of lines shown depending on screen size
        myEventsPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays attached until a positive height is measured. updateLineCount
                // returns false for a height of zero, which is what the pager reports before its
                // first real layout.
                if (updateLineCount(myEventsPager.getMeasuredHeight())) {
                    // removeGlobalOnLayoutListener is the older name of the same call, used on
                    // platforms below API 16.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        myEventsPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        myEventsPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
        mIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The indicator is re-bound and redrawn on every layout pass until it reports its
                // slider as laid out; only then does the listener remove itself.
                mIndicator.setViewPager(myEventsPager);
                mIndicator.invalidate();
                if (mIndicator.isSliderLayedOut()) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        mIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
        // A rebuild keeps the previously chosen tab and otherwise defaults to tabWillBe. Passing
        // true skips the page reset that a user tab switch triggers.
        if (null == eventTab) {
            switchTab(EventTab.tabWillBe, true);
        } else {
            switchTab(eventTab, true);
        }
    }

    /**
     * Works out how many whole ticket rows fit in height h after reserving indicator space, passes
     * that count to the adapter and shrinks the pager to exactly those rows. For example, h=1000,
     * item 200, padding 20 and indicator 60 give rows=(1000-60)/220≈4.27, so 4 lines and a pager
     * height of 880, leaving free space of 1000-880-60=60 px. It returns false only when h is not
     * positive.
     */
    private boolean updateLineCount(double h) {
        if (h > 0) {
            double itemHeight = getResources().getDimension(R.dimen.ticket_item_height);
            double paddingHeight = getResources().getDimension(R.dimen.ticket_item_padding);
            double indicatorHeight = getResources().getDimension(R.dimen.ticket_item_indicator_space);
            double rows = (h-indicatorHeight) / (itemHeight+paddingHeight);
            int lineCount = (int) Math.floor(rows);
            myEventsAdapter.setLineCount(lineCount);

            // Now that we know how the start display will look, adjust the height of pager
            myEventsPager.getLayoutParams().height = (int)(lineCount*(itemHeight+paddingHeight));

            showDefaultFooter();
            int freeSpace = (int) h - myEventsPager.getLayoutParams().height - (int)(indicatorHeight);
            // If the leftover space is larger than the banner height, the banner is shown.
            // Otherwise the banner is hidden and the space, minus 9 dp and never below zero, goes
            // to the footer.
            if(freeSpace > Utils.DpToPx(getActivity(), BANNER_HEIGHT_DP)) {
                showBanner();
            }else {
                hideBanner();
                freeSpace = Math.max(0, freeSpace - Utils.DpToPx(getActivity(), 9));
                showFooterPx(freeSpace);
                // When the footer gets 2 dp or less, the indicator's top margin is set to 4 dp,
                // keeping its other margins.
                if(freeSpace <= Utils.DpToPx(getActivity(), 2)) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mIndicator.getLayoutParams();
                    lp.setMargins(lp.leftMargin, Utils.DpToPx(getActivity(), 4), lp.rightMargin, lp.bottomMargin);

                    mIndicator.setLayoutParams(lp);
                }
            }
            return true;
        }
        return false;
    }

    private void updateIndicatorVisibility() {
        // The indicator is meant to appear only when there is more than one page. INVISIBLE is
        // used rather than GONE so that it still keeps its space in the layout.
        if (myEventsAdapter.getCount() > 1) {
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.INVISIBLE);
        }

        // After a user tab switch, the first filter completion resets the indicator to page 0 and
        // clears the flag, so the reset happens once per switch.
        if (switchTabToFirstAfterFilter) {
            switchTabToFirstAfterFilter = false;
            try {
                mIndicator.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateEmptyView() {
        // The empty message needs both conditions: no sync in progress and no items. While a sync
        // with no items is running, neither the message nor the pager is visible.
        if (!ReservationsController.getInstance().isSyncing() && myEventsAdapter.getCount() <= 0) {
            noEventsText.setVisibility(View.VISIBLE);
        } else {
            noEventsText.setVisibility(View.GONE);
        }

        if (myEventsAdapter.getCount() > 0) {
            myEventsPager.setVisibility(View.VISIBLE);
        } else {
            myEventsPager.setVisibility(View.GONE);
        }
    }

    private void switchTab(final EventTab newEventTab) {
        switchTab(newEventTab, false);
    }

    /**
     * Marks the matching tab button as selected and runs the adapter's filter with "1" or "2".
     * Android's Filter.filter works asynchronously, so the visible items change after this
     * returns. Unless directImmediate is set, it also arms the after-filter page reset and moves
     * the indicator to page 0 straight away. The tab is stored so that rebuilds and renders can
     * apply it again.
     */
    private void switchTab(final EventTab newEventTab, boolean directImmediate) {
        switch (newEventTab) {
        case tabBeen:
            btnWillBe.setSelected(false);
            btnBeen.setSelected(true);

            myEventsAdapter.getFilter().filter("1");
            break;
        case tabWillBe:
            btnWillBe.setSelected(true);
            btnBeen.setSelected(false);

            myEventsAdapter.getFilter().filter("2");
            break;
        }

        if (!directImmediate) {
            switchTabToFirstAfterFilter = true;
            try {
                mIndicator.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        eventTab = newEventTab;
    }

    /**
     * The fragment registers as an observer before starting the full sync so that the completion
     * notification reaches update(). Both onResume and locale changes call this;
     * java.util.Observable skips an observer that is already registered.
     */
    private void forceReloadMyEvents() {
        ReservationsController.getInstance().addObserver(this);
        ReservationsController.getInstance().sync(this, ReservationsController.Method.ALL);
    }

    private void loadMyEvents() {
        renderReservations();
        if (ReservationsController.getInstance().hookToSync(this)) {
            ReservationsController.getInstance().addObserver(this);
        } else {
            // Load my events
            ReservationsController.getInstance().addObserver(this);
            ReservationsController.getInstance().sync(this, ReservationsController.Method.NEW_RESERVATIONS);
        }
    }

    /**
     * Copies the controller's current list into the shared list in place so the adapter sees the
     * change, then refreshes the empty view and the indicator. It then reapplies the stored tab's
     * filter through the non-immediate path, which also returns the pager to the first page.
     */
    private void renderReservations() {
        List<ReservationEntity> reservationsList = ReservationsController.getInstance().retrieveReservations();
        Log.d(TAG, "reservations reservationsList: " + reservationsList);
        reservations.clear();
        reservations.addAll(reservationsList);
        myEventsAdapter.notifyDataSetChanged();
        updateEmptyView();
        updateIndicatorVisibility();

        // if re-sync was called while tab was selected, switch tab filter when event is fetched
        switchTab(eventTab);
    }

    @Override
    public void mapButtonClicked(float lat, float lng) {
        Intent intent = null;
        // The coordinates go into the q parameter as "lat,lng" using Java's float formatting, for
        // example q=54.68,25.28.
        intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + lat + "," + lng));
        
        getActivity().startActivity(intent);
    }

    @Override
    public void shareButtonClicked(String sid, CustomGradientButton buttonShare) {
        // The sid is stored because the popup's click callbacks take no arguments; both email and
        // Facebook sharing read it back from here.
        selectedSid = sid;

        // Show share popup
        createSearchDropDown(buttonShare);
    }

    @Override
    public void galleryButtonClicked(String id, String eventName) {
        // The dispatcher calls openGallery directly if storage permission is already held.
        // Otherwise it calls openGallery once the permission is granted, with the same id and
        // event name.
        MyEventsFragmentPermissionsDispatcher.openGalleryWithPermissionCheck(this, id, eventName);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void openGallery(String id, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("showId", id);
        bundle.putInt("argReadOnly", 0);
        bundle.putString("argEventName", eventName);

        GalleryFragment fragment = GalleryFragment.newInstance();
        fragment.setArguments(bundle);
        pushFragment(fragment, GalleryFragment.class.getName(), true);
    }

    @Override
    public void containerClicked(String sid) {
        EventFragment.displayEvent(this, sid);
    }

    /**
     * The popup spans the fragment view's width minus 16 dp and is placed 70 dp from the top,
     * centred horizontally, in buttonShare's window. pxPerDpi converts dp to pixels; for example,
     * a density of 2 gives a width 32 px narrower than the view and a 140 px offset.
     */
    public void createSearchDropDown(CustomGradientButton buttonShare) {
        daldatroSharePopup = new DaldatroSharePopup(getActivity(), this);
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
		float pxPerDpi = displayMetrics.density;
		int screenWidth = getView().getWidth();
		daldatroSharePopup.createSharePopup(screenWidth - (int)(16*pxPerDpi))
			        .showAtLocation(buttonShare, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int)(70 * pxPerDpi));
    }

    @Override
    public void onPause() {
        super.onPause();
        DaldatroApplication.getBus().unregister(this);
        // Controller notifications stop while the fragment is paused; onResume adds the observer
        // again through forceReloadMyEvents.
        ReservationsController.getInstance().deleteObserver(this);

        // hide popup
        if (daldatroSharePopup != null && daldatroSharePopup.isShowing()) {
            daldatroSharePopup.close();
        }
    }

    @Override
    public void onEmailShareClick() {
        shareEventOnEmail(selectedSid, "1");
    }

    @Override
    public void onFbShareClick() {
        // Shares the event URL of the reservation whose sid was last chosen; getShareUrl gives
        // null when no loaded reservation matches.
        fbManager.share(null, getShareUrl(), null);
    }

    /**
     * Does a linear search of the loaded reservations by sid, and the first match wins. It returns
     * null before any list exists or when nothing matches.
     */
    public String getShareUrl() {
        if (null == reservations) {
            return null;
        }

        for (ReservationEntity reservation : reservations) {
            if (reservation.getsId().equals(selectedSid)) {
                return reservation.getEventUrl();
            }
        }

        return null;
    }

    @Override
    public void ticketClicked(ReservationEntity reservation) {
        // Push the reservation's tickets screen on to this tab
    	MyEventTicketsFragment fragment = new MyEventTicketsFragment(reservation);
        Bundle bundle = new Bundle();
        // The inner-fragment flag goes into the arguments before the push, so the pushed tickets
        // screen receives it when it is created.
        bundle.putBoolean(SimpleBaseFragment.ARGUMENT_INNER_FRAGMENT, true);
        fragment.setArguments(bundle);
        
        pushFragment(fragment, "mineDeeperTag", true);
    }

    @Override
    public void update(Observable observable, Object data) {
        Log.d(TAG, "reservations controller sync notifcation received: " + observable);
        renderReservations();
    }

    @Override
    public void itemsFiltered() {
        updateIndicatorVisibility();
        updateEmptyView();
    }

    @Subscribe
    public void onLocaleChangeEvent(LocaleChangeEvent event) {
        // After a locale change, the pager returns to the first page and a full sync runs again.
        myEventsPager.setCurrentItem(0);
        forceReloadMyEvents();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // The result is forwarded to the dispatcher, which opens the gallery only for its own
        // request code when the grant results pass verification.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyEventsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
