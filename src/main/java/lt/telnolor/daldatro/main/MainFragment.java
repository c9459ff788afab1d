/*
 * Drives the home screen: a pager of promoted top events and a paged "best offers" block, each
 * page showing up to two offers. buildGui looks up the views, builds both adapters and click
 * listeners, and starts the top-events download when none are held. onResume starts the
 * best-offers download when no pages exist and a club-membership check that sets the offers
 * header. Both downloads are cached network tasks. onRequestSuccess matches the finished task
 * against the current field and hands the data to topEventsLoaded or bestOffersLoaded. Those
 * refill lists shared with the adapters and notify them. Event-bus registration lasts from
 * onResume to onPause, so locale changes force a reload only while resumed.
 */
package lt.telnolor.daldatro.main;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;

import lt.telnolor.daldatro.asynctasks.ClubMembersStatusAsync;
import lt.telnolor.daldatro.buy_tickets.PurchaseShowSearchFragment;
import lt.telnolor.daldatro.club.ClubRegisterFirstFragment;
import lt.telnolor.daldatro.data.BaseEvent;
import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.data.ClubMainResponse;
import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.daldatro.event_search.CustomCirclePageIndicator;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.BestOfferListener;
import lt.telnolor.daldatro.interfaces.IClubMembersStatusLoadedListener;
import lt.telnolor.daldatro.interfaces.ITopEventsLoadedListener;
import lt.telnolor.daldatro.interfaces.MainPagerListener;
import lt.telnolor.daldatro.locale.LocaleChangeEvent;
import lt.telnolor.daldatro.models.PromoEventEntity;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.ui.widgets.LocaleTextView;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.tiketaapp.FBManager;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.fragment.event.event.EventFriendsFragment;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.daldatro.app.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * Main screen with best offers and promotions.
 */
public class MainFragment extends SimpleBaseFragment implements ITopEventsLoadedListener, BaseEntityModel.EntityObserver {

    private final static String TAG = MainFragment.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores bestOfferList and onActivityCreated reads
     * it back.
     */
    private static final String KEY_OFFERS = "offers";
    /**
     * Request code passed to showDialogConfirm from the header click; dialogConfirmed matches it
     * to open the login screen.
     */
    private static final int CONFIRM_LOGIN = 1;

    private IconPageIndicator indicator;
    /**
     * Distance in pixels the promo pager slides left and back in showScrollRunnable;
     * TranslateAnimation takes pixel deltas.
     */
    private final float SCROLL_BY = 20;
    private static final long SCROLL_DELAY = 2000;
    private static final int ROLL_ARROW_ANIMATION_DURATION = 800;

    private ViewPager mainScreenPager;
    private Runnable showScrollRunnable;
    /**
     * Set to true on the first page selection; from then on showScrollRunnable returns without
     * animating.
     */
    private boolean pagerScrolled = false;
    private MainPagerAdapter mainAdapter;

    /**
     * The same list instance is returned to mainAdapter through getData(), so it must be refilled
     * in place, never replaced.
     */
    private ArrayList<PromoEventEntity> promoList;
    private View mHeaderArrow;
    private LocaleTextView mHeaderText1, mHeaderText2;

    private ArrayList<BaseEvent> bestOfferList = new ArrayList<>();
    /**
     * One fragment per pair of offers; this exact list is handed to BestOfferPagerAdapter, so
     * bestOffersLoaded clears and refills it rather than assigning a new one.
     */
    private ArrayList<BestOfferFragment> mBestOfferFragmentList = new ArrayList<>();
    private BestOfferPagerAdapter mBestOffersAdapter;
    private ViewPager bestOfferPager;
    private CustomCirclePageIndicator bestOffersIndicator;
    private View mBestOffersLayout;
    private LinearLayout mSpecialOffersTopBar;

    /**
     * Latest task for each request; onRequestSuccess compares by identity, so results from a task
     * replaced by a newer one are ignored.
     */
    private CachedNetworkAsyncTask bestOffersAsync;
    private CachedNetworkAsyncTask eventsAsync;
    private ClubMembersStatusAsync mClubMembersStatusAsync;

    /**
     * Inflated once per fragment instance and returned again when the view is recreated.
     */
    private View mOldView;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // buildGui must run first: the restore loop below needs bestOfferPager to be assigned.
        buildGui();

        if (savedInstanceState != null) {
            bestOfferList = (ArrayList<BaseEvent>) savedInstanceState.getSerializable(KEY_OFFERS);
            if (bestOfferList != null) {
                // Offers are grouped two per page, so (n + 1) / 2 pages hold offers; e.g. 5 offers
                // give 3 pages, indices 0 to 2.
                for (int i = 0; i < ((bestOfferList.size() + 1) / 2); i++) {
                    // Fragments recreated by the child FragmentManager come back without their
                    // listener; each is looked up by the tag form android:switcher:<pager
                    // id>:<position> and given mBestOfferListener again.
                    BestOfferFragment fragment = (BestOfferFragment) getChildFragmentManager()
                            .findFragmentByTag("android:switcher:" + bestOfferPager.getId() + ":" + i);
                    if (fragment != null)
                        fragment.setCallback(mBestOfferListener);
                }
            }
        }
    }

    @Override
    public View loadContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (mOldView == null) {
            mOldView = inflater.inflate(R.layout.main_fragment, container, false);
        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before being returned for reuse.
            if (mOldView.getParent() != null) {
                ((ViewGroup) mOldView.getParent()).removeView(mOldView);
            }
        }
        return mOldView;
    }

    @Override
    protected void buildGui() {
        super.buildGui();

        showDefaultFooter();

        int resize;

        // With the banner, 306 is passed to availableScreenHeight; without it, 246. The result
        // becomes the promo pager's fixed height further down.
        if (bannerFits()) {
            Log.d(TAG, "banner fits");
            showBanner();
            resize = availableScreenHeight(296 + 10);
        } else {
            hideBanner();
            resize = availableScreenHeight(246);
        }

        mBestOffersLayout = getActivity().findViewById(R.id.best_offers_layout);

        // Hint that the pager swipes: it slides SCROLL_BY px left over 500 ms, then back over 500
        // ms. It does nothing if the pager is missing or the user has already changed pages.
        showScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (mainScreenPager == null || pagerScrolled)
                    return;

                final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                final TranslateAnimation animation = new TranslateAnimation(0, -SCROLL_BY, 0, 0);
                final TranslateAnimation scrollBackAnim = new TranslateAnimation(-SCROLL_BY, 0, 0, 0);
                animation.setDuration(500);
                animation.setInterpolator(interpolator);
                scrollBackAnim.setDuration(500);
                scrollBackAnim.setInterpolator(interpolator);

                mainScreenPager.setAnimationCacheEnabled(false);
                mainScreenPager.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // Chained on the end of the first animation, so the pager returns to its
                        // resting offset.
                        mainScreenPager.startAnimation(scrollBackAnim);
                    }
                });
            }
        };

        menuLogo.setVisibility(View.VISIBLE);

        final Button loginButton = (Button) getActivity().findViewById(R.id.navigate_button_right);
        loginButton.setBackgroundResource(R.drawable.button_login);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LoginFragment fragment = new LoginFragment();
                pushFragment(fragment, "loginTag", true);
            }
        });

        // The login button stays visible only for NO_LOGIN users; any other login type hides it.
        if (app.getUserLoginType() == lt.telnolor.daldatro.utils.Enum.UserLoginType.NO_LOGIN)
            loginButton.setVisibility(View.VISIBLE);
        else
            loginButton.setVisibility(View.GONE);

        mainScreenPager = (ViewPager) getActivity().findViewById(R.id.main_screen_pager);

        // resize pager to fit on screen
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mainScreenPager.getLayoutParams();
        LinearLayout.LayoutParams pagerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resize);
        pagerLp.setMargins(ll.leftMargin, ll.topMargin, ll.rightMargin, ll.bottomMargin);
        mainScreenPager.setLayoutParams(pagerLp);
        // ViewPager raises offscreen limits below 1 to 1, so one neighbouring page on each side is
        // still kept.
        mainScreenPager.setOffscreenPageLimit(0);

        // promoList survives view rebuilds, so top events are fetched only when it is still empty.
        if (promoList == null)
            promoList = new ArrayList<>();

        fbManager = new FBManager(this);
        // Promo page actions: buy opens the purchase search, friends opens the event's friends
        // list, and tapping the event opens its details. The last clears the selected show first,
        // as the best-offers listener does.
        mainAdapter = new MainPagerAdapter(getActivity(), new MainPagerListener() {
            @Override
            public void onBuyClicked(final String eventId) {
                PurchaseShowSearchFragment.displayPurhcaseShowSearch(MainFragment.this, eventId);
            }

            @Override
            public void onFriendsClicked(final String eventId) {
                EventFriendsFragment.displayEventFriends(MainFragment.this, eventId);
            }

            @Override
            public void onEventClicked(final String eventId) {
                ((MainActivity) getActivity()).setSelectedShow("");
                EventFragment.displayEvent(MainFragment.this, eventId);
            }

            @Override
            public ArrayList<PromoEventEntity> getData() {
                return promoList;
            }
        }, fbManager);

        if (promoList.size() <= 0) {
            loadTopEvents(false);
        }
        mainScreenPager.setAdapter(mainAdapter);

        indicator = null;
        indicator = (IconPageIndicator) getView().findViewById(R.id.indicator);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int pageIndex, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(final int status) {
            }

            @Override
            public void onPageSelected(final int pageIndex) {
                // Any page selection, by swipe or through the indicator, stops the scroll hint for
                // good.
                pagerScrolled = true;
            }
        });
        indicator.setViewPager(mainScreenPager);

        // -- Best Offers set up --
        mSpecialOffersTopBar = (LinearLayout) getActivity().findViewById(R.id.best_offers_header);
        mSpecialOffersTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user with getUserId_2 set goes straight to club registration. Otherwise a
                // confirmation dialog appears, and confirming it in dialogConfirmed opens the
                // login screen.
                if (app.getUserId_2() != null) {
                    ClubRegisterFirstFragment fragment = new ClubRegisterFirstFragment();
                    pushFragment(fragment, "clubRegisterTag", true);
                } else {
                    showDialogConfirm(Utils.getString(getActivity(), R.string.mine_no_login_info), Utils.getString(getActivity(), R.string.mine_no_login_subject), CONFIRM_LOGIN);
                }
            }
        });

        bestOffersIndicator = (CustomCirclePageIndicator) getView().findViewById(R.id.best_offers_indicator);
        mBestOffersAdapter = new BestOfferPagerAdapter(getChildFragmentManager(), mBestOfferFragmentList, mBestOfferListener);
        bestOfferPager = (ViewPager) getActivity().findViewById(R.id.best_offers_pager);
        bestOfferPager.setAdapter(mBestOffersAdapter);
        // Keeps up to four best-offer pages on each side alive, so swiping between nearby pages
        // does not recreate fragments.
        bestOfferPager.setOffscreenPageLimit(4);
        // The slider height is 6 dp converted to pixels for the current display.
        bestOffersIndicator.setSliderHeight(Utils.DpToPx(getActivity().getApplicationContext(), 6));
        bestOffersIndicator.setViewPager(bestOfferPager);
        bestOffersIndicator.setCurrentItem(0);
        bestOffersIndicator.setVisibility(View.VISIBLE);

        mHeaderText1 = (LocaleTextView) getActivity().findViewById(R.id.best_offers_header_text1);
        mHeaderText1.setTypeface(TFLoader.getOswaldBold());
        mHeaderText2 = (LocaleTextView) getActivity().findViewById(R.id.best_offers_header_text2);
        mHeaderText2.setTypeface(TFLoader.getOswaldBold());

        mHeaderArrow = getView().findViewById(R.id.best_offers_header_arrow);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // At hdpi (240 dpi) or lower, both header lines drop to 13 sp so the two lines fit.
        if(metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            mHeaderText1.setTextSize(13);
            mHeaderText2.setTextSize(13);
        }
    }

    /**
     * A field initializer, so it exists before onActivityCreated and buildGui use it. A single
     * instance is shared by the adapter and every BestOfferFragment.
     */
    private BestOfferListener mBestOfferListener = new BestOfferListener() {

        @Override
        public void onEventClicked(final String eventId) {
            ((MainActivity) getActivity()).setSelectedShow("");
            EventFragment.displayEvent(MainFragment.this, eventId);
        }

        @Override
        public void onBuyClicked(String eventId) {
            PurchaseShowSearchFragment.displayPurhcaseShowSearch(MainFragment.this, eventId);
        }
    };

    private void showOffersHeader(final boolean isTitleMember) {
        // Members see the logged-in texts, no arrow, and a disabled bar, so the tap handler cannot
        // fire. Non-members see the invitation texts and a clickable bar.
        if (isTitleMember) {
            mHeaderText1.setLocaleText(R.string.best_offers_header_logged_text1);
            mHeaderText2.setLocaleText(R.string.best_offers_header_logged_text2);
            mHeaderArrow.setVisibility(View.GONE);
            mSpecialOffersTopBar.setEnabled(false);
        } else {
            mHeaderText1.setLocaleText(R.string.best_offers_header_text1);
            mHeaderText2.setLocaleText(R.string.best_offers_header_text2);
            mHeaderArrow.setVisibility(View.VISIBLE);
            mSpecialOffersTopBar.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the register call in onResume. The pending club check is cancelled so its
        // callback does not change the header after pausing.
        DaldatroApplication.getBus().unregister(this);
        if (mClubMembersStatusAsync != null && !mClubMembersStatusAsync.isCancelled())
            mClubMembersStatusAsync.cancel(true);
    }

    @Subscribe
    public void onLocaleChangeEvent(LocaleChangeEvent event) {
        loadTopEvents(true);
        loadBestOffers(true);
    }

    private int freeSpaceWithBanner() {
        // Screen height in pixels minus 306 dp converted to pixels; e.g. at density 2.0, 612 px
        // are subtracted.
        final int screenHeightPx = Utils.getScreenHeight(getActivity());
        final int bannerHeight = Utils.DpToPx(getActivity(), 306);

        Log.d(TAG, "minHeightForBanner: " + bannerHeight);

        return screenHeightPx - bannerHeight;

    }

    @Override
    public void onResume() {
        super.onResume();
        DaldatroApplication.getBus().register(this);

        // Best offers are fetched only when no pages have been built yet. Later resumes reuse the
        // existing pages.
        if (mBestOfferFragmentList.size() == 0)
            loadBestOffers(false);

        // summon the user status in club
        checkIfDaldatroClubMember();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the raw offer list is saved. Page fragments are restored by the FragmentManager and
        // get their listener back in onActivityCreated.
        outState.putSerializable(KEY_OFFERS, bestOfferList);
    }

    private void checkIfDaldatroClubMember() {
        ApiRequestWrapper request = new ApiRequestWrapper();
        // The membership check is keyed by the shared user's id.
        request.addParameter("UID", UserInfo.sharedUserInfo().getUserId());
        mClubMembersStatusAsync = new ClubMembersStatusAsync(new IClubMembersStatusLoadedListener() {
            @Override
            public void onDaldatroClubCheck(final boolean isMember) {
                showOffersHeader(isMember);
            }

            @Override
            public void onRequestExceptionFail(final String error) {
                showOffersHeader(false);
            }
        }, request);
        mClubMembersStatusAsync.execute();
    }

    private void loadTopEvents(final boolean forceNetworkRefresh) {

        // Any running request is cancelled and dropped first, so only the newest task can match in
        // onRequestSuccess.
        if (eventsAsync != null) {
            eventsAsync.cancel(true);
            eventsAsync = null;
        }

        // cache lifetime in milliseconds: 1 ms when forced, otherwise 5 minutes
        final long cacheMillis = forceNetworkRefresh ? 1L : 5 * 60 * 1000L;
        eventsAsync = new CachedNetworkAsyncTask("IndexPage/TopEvents", TopEventsResponse.class, cacheMillis);

        // The fragment receives the loading, result and cancel callbacks; results come back
        // through onRequestSuccess.
        eventsAsync.setLoadingStateListener(MainFragment.this);
        eventsAsync.setRequestListener(MainFragment.this);
        eventsAsync.setCancelListener(MainFragment.this);
        eventsAsync.execute();
    }

    private void loadBestOffers(final boolean forceNetworkRefresh) {
        if (bestOffersAsync != null) {
            bestOffersAsync.cancel(true);
            bestOffersAsync = null;
        }

        // cache lifetime in milliseconds: 1 ms when forced, otherwise 5 minutes
        final long cacheMillis = forceNetworkRefresh ? 1L : 5 * 60 * 1000L;
        // Same flow as loadTopEvents, against the best-offers endpoint, parsed as
        // ClubMainResponse.
        bestOffersAsync = new CachedNetworkAsyncTask("IndexPage/BestTKOffers", ClubMainResponse.class, cacheMillis);
        bestOffersAsync.setLoadingStateListener(MainFragment.this);
        bestOffersAsync.setRequestListener(MainFragment.this);
        bestOffersAsync.setCancelListener(MainFragment.this);
        bestOffersAsync.execute();
    }

    @Override
    public void onRequestSuccess(final NetworkAsyncTask task, final BaseResponse response) {
        super.onRequestSuccess(task, response);

        // A response may arrive after the fragment is detached or the activity is closing;
        // touching views then would fail.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing())
            return;

        // The check is by identity with the current task. A null response leaves the promo pager
        // unchanged.
        if (task == eventsAsync && response != null) {
            topEventsLoaded(((TopEventsResponse) response).getEvents());
        }

        if (task == bestOffersAsync) {
            final ClubMainResponse resp = (ClubMainResponse) response;

            if (resp == null)
                return;
            // reloadTable is true here, so the stored offers are replaced by the new ones before
            // the pages are rebuilt.
            bestOffersLoaded(resp.getEventArrayList(), true);
        }
    }

    @Override
    public void topEventsLoaded(final ArrayList<PromoEventEntity> events) {
        if (events == null)
            return;

        // Refilled in place because mainAdapter reads this same list through getData(). The
        // adapter and then the indicator are notified so both redraw their pages.
        promoList.clear();
        promoList.addAll(events);
        mainAdapter.notifyDataSetChanged(); // force pager to refresh
        indicator.notifyDataSetChanged();
    }

    /**
     * Builds Best Offers GUI with circle indicator.
     * Group up by two (2) (EventMore and EventMore),(EventMore and EventMore),...
     */
    public void bestOffersLoaded(final ArrayList<BaseEvent> events, final boolean reloadTable) {
        if (events == null)
            return;

        // The same fragment list is reused, so clearing it first prevents pages from piling up
        // across reloads.
        mBestOffersLayout.setVisibility(View.VISIBLE); // if was hidden - make visible

        // With reloadTable false, the pages are rebuilt from the offers already stored, e.g. the
        // list restored from saved state.
        if (reloadTable) {
            bestOfferList.clear();
            bestOfferList.addAll(events);
        }

        mBestOfferFragmentList.clear();

        // Pairs offers into pages. With 5 offers, i takes 0, 2 and 4, giving pages (0,1), (2,3)
        // and (4, null).
        for (int i = 0; i < bestOfferList.size(); i += 2) {
            BaseEvent left = null, right = null;
            left = bestOfferList.get(i);
            if (i + 1 < bestOfferList.size())
                right = bestOfferList.get(i + 1);

            BestOfferFragment fragment = BestOfferFragment.newInstance(left, right);
            fragment.setCallback(mBestOfferListener);
            mBestOfferFragmentList.add(fragment);
        }

        // even number of offers, add a fragment with null parameters that displays nothing
        if((bestOfferList.size() & 1) == 0) {
            // E.g. 4 offers give pages (0,1), (2,3) and this empty page, 3 in all; 0 offers give a
            // single empty page.
            BestOfferFragment fragment = BestOfferFragment.newInstance(null, null);
            fragment.setCallback(mBestOfferListener);
            mBestOfferFragmentList.add(fragment);
        }

        // Adapter and indicator are refreshed together, and the indicator returns to the first
        // page.
        mBestOffersAdapter.notifyDataSetChanged();
        bestOffersIndicator.notifyDataSetChanged();
        bestOffersIndicator.setCurrentItem(0);
    }

    @Override
    public void onRequestExceptionFail(final String message) {
        super.onRequestExceptionFail(message);
    }

    @Override
    public void onRequestFail(final NetworkAsyncTask task, final NetworkError networkError) {
        super.onRequestFail(task, networkError);
    }

    @Override
    public void dialogConfirmed(int requestCode) {
        // Only CONFIRM_LOGIN is handled; any other request code does nothing.
        switch (requestCode) {
            case CONFIRM_LOGIN:
                LoginFragment fragment = new LoginFragment();
                pushFragment(fragment, "loginTag", true);
        }
    }

    @Override
    public void onEntitySet(final BaseEntityModel data) {

    }
}
