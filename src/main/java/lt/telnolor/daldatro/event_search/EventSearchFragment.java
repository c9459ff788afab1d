/*
 * Shows event search results as a paged grid with four ordering tabs (popular, date, friends, card
 * discounts), a text search box and pull-past-the-end paging. The search settings live in a
 * SearchParams object shared with MainActivity and saved in the instance state bundle. Each tab
 * click or search button press writes the ordering or text into it, calls fillParametersInRequest
 * and starts doSearch, whose answer arrives in onRequestSuccess and rebuilds the pager adapter
 * from page 1. Dragging past the last page moves a state from PULL_TO_REFRESH to
 * RELEASE_TO_REFRESH in the indicator's scroll listener, and lifting the finger in the pager's
 * touch listener then fetches the next page and appends it. The inflated view is kept in mOldView
 * so that returning to this fragment reuses it, while a restore from saved state sends the user to
 * the default fragment instead.
 */
package lt.telnolor.daldatro.event_search;

import android.app.Activity;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import lt.telnolor.daldatro.asynctasks.EventSearchAsyncTask;
import lt.telnolor.daldatro.data.BaseEvent;
import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.data.SearchMainResponse;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.SelectOption;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.locale.LocaleChangeEvent;
import lt.telnolor.daldatro.ui.widgets.LocaleEditText;
import lt.telnolor.daldatro.utils.Enum.UserLoginType;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.daldatro.app.R;

import org.greenrobot.eventbus.Subscribe;

public class EventSearchFragment extends PagerListFragment implements
        View.OnClickListener, NetworkAsyncTask.CancelListener {

    private static final String TAG = "EventSearchFragment";
    /**
     * Request for the next page, started from the pager's touch listener; onDestroy cancels it
     * together with mSearchTask.
     */
    private EventSearchAsyncTask mSearchMoreTask;
    /**
     * Screen density, read in onAttach.
     */
    private float dp;
    private SearchParams searchParams;

    /**
     * Values stored as the SelectOption ordering type; load() compares a restored ordering with
     * these strings to pick the tab to activate.
     */
    private static final String TAB_POPULAR = "0";
    private static final String TAB_DATE = "1";
    public static final String TAB_FRIENDS = "2";
    private static final String TAB_CARD_DISCOUNTS = "4";
    public static final int MARGIN = 86;
    private NetworkAsyncTask mSearchTask;
    private CustomCirclePageIndicator mIndicator;
    /**
     * Picks the adapter layout in both success handlers and, when searchParams has no ordering,
     * the tab that load() activates; starts as popularity.
     */
    private EventSearchAsyncTask.EventSearchOrderType selectedOrder = EventSearchAsyncTask
            .EventSearchOrderType.ByPopularity;
    private static final String BUNDLE_SEARCH_FRAGMENT_PARAMS = "BUNDLE_SEARCH_FRAGMENT_PARAMS";
    /**
     * Inflated layout kept across view recreations so results and scroll position survive going
     * back to this fragment.
     */
    private View mOldView;

    /**
     * Stores the search settings only when present; onCreate reads them back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (searchParams != null) {
            outState.putSerializable(BUNDLE_SEARCH_FRAGMENT_PARAMS, searchParams);
        }
    }

    /**
     * On a restore, the settings come from the bundle unless onAttach already took them from the
     * activity; if neither has them, the default fragment is pushed and reset is skipped. Without
     * a bundle the activity's settings are used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (searchParams == null) {
                searchParams = (SearchParams) savedInstanceState.getSerializable(BUNDLE_SEARCH_FRAGMENT_PARAMS);
            }
            if (searchParams == null) {
                pushDefaultFragment();
                return;
            }
        }
        if (searchParams == null) {
            searchParams = ((MainActivity) getActivity()).getSearchParams();
        }
        // Runs on every create that keeps this fragment, whichever source the settings came from.
        searchParams.reset();
    }

    /**
     * Cancels the first-page request and the next-page request if either was ever started;
     * cancel(true) also asks for the running thread to be interrupted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }
        if (mSearchMoreTask != null) {
            mSearchMoreTask.cancel(true);
        }
    }

    /**
     * Runs before onCreate, so the activity's settings take priority there; if the activity has
     * none, any settings already held are kept.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (((MainActivity) getActivity()).getSearchParams() != null) {
            searchParams = ((MainActivity) getActivity()).getSearchParams();
        }
        dp = getResources().getDisplayMetrics().density;
    }

    /**
     * The layout is inflated only once; the first inflation sets the update flag so
     * onActivityCreated builds the GUI and onResume loads results.
     */
    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mOldView == null) {
            mOldView = inflater.inflate(R.layout.event_search_fragment, container, false);
            searchParams.setUpdateView(true);
        } else {
            // Remove the old one from its parent, if it has a parent.
            if (mOldView.getParent() != null) {
                ((ViewGroup) mOldView.getParent()).removeView(mOldView);
            }
        }

        return mOldView;
    }


    /**
     * A restore from saved state leaves this screen for the default fragment. buildGui runs only
     * while the update flag is set, that is after a fresh inflation and before a search has
     * succeeded; the header and footer are set every time.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            pushDefaultFragment();
            return;
        }
        if (searchParams.isUpdateView()) {
            buildGui();
        }
        updateHeaderAndFooter();

    }

    /**
     * Sets the grid row count, banner, title, logo placement, title gradient and the right-hand
     * details button.
     */
    private void updateHeaderAndFooter() {
        showDefaultFooter();

        float ratio = (float) Utils.getScreenWidth(getActivity()) / Utils.getScreenHeight(getActivity());

        // Tall screens get three rows and leave the banner as it is; for example a value of 0.5625
        // gives 3 rows, while 0.75 gives 2 rows and shows the banner only if bannerFits allows.
        if (mScreenRatio <= 0.6) {
            resultRows = 3;
        } else {
            resultRows = 2;
            if (bannerFits()) {
                showBanner();
            } else {
                hideBanner();
            }
        }
        Log.d(TAG, "width/height ratio: " + ratio);

        setTitle(R.string.menu_event_search, true);
        menuLogo.setImageResource(R.drawable.klubas_logo_h);
        // Clears horizontal centring (a rule value of 0 removes the rule) and places the logo
        // between the menu button and the right container instead.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                menuLogo.getLayoutParams();
        if (params != null) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            params.addRule(RelativeLayout.LEFT_OF, R.id.right_container);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.menu_button);
            menuLogo.setLayoutParams(params);
        }

        // Vertical gradient spanning the height of the search title text size, from the start
        // colour at the top to the end colour at the bottom; CLAMP repeats the edge colours beyond
        // that height.
        Shader shader = new LinearGradient(0, 0, 0, getActivity().getResources().
                getDimensionPixelSize(R.dimen.search_item_title_text_size),
                new int[]{getActivity().getResources().getColor
                        (R.color.search_header_title_gradient_start), getActivity()
                        .getResources().getColor(R.color.search_header_title_gradient_end)},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        menuHeader.getPaint().setShader(shader);
        menuTextRight.setVisibility(View.VISIBLE);
        menuTextRight.setLocaleText(R.string.search_details);


        menuTextRight.setTypeface(Typeface.create(oswaldRegular, Typeface.NORMAL));

        // Clicks on the details text are handled in onClick.
        menuTextRight.setClickable(true);
        menuTextRight.setOnClickListener(this);
    }

    /**
     * Saves the typed text before leaving and stops receiving bus events, so locale changes reach
     * this fragment only while it is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        EditText etSearch = (EditText) getActivity().findViewById(R.id.search_edit_text);
        searchParams.setSearchText(etSearch.getText().toString(), false);
        DaldatroApplication.getBus().unregister(this);
    }

    /**
     * Registration here pairs with the unregister in onPause. Results are loaded only while the
     * update flag is set and the fragment was not restored from an instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        DaldatroApplication.getBus().register(this);
        if (searchParams.isUpdateView() && !isFromInstance) {
            searchParams.fillParametersInRequest();
            load();
        }
        // Puts the saved text back and moves the cursor to its end; for "rock" the selection is
        // placed at 4.
        if (searchParams != null && searchParams.getSearchText() != null) {
            EditText etSearch = (EditText) getActivity().findViewById(R.id.search_edit_text);
            etSearch.setText(searchParams.getSearchText());
            etSearch.setSelection(searchParams.getSearchText().length());
        }
    }

    /**
     * Restores the tab from the saved ordering value, or from selectedOrder when there is none.
     * Each activate method also starts a new first-page search; an ordering value matching none of
     * the four constants activates nothing and starts no search.
     */
    private void load() {
        if (searchParams != null && searchParams.getOrderingType() != null) {
            if (searchParams.getOrderingType().getValue().equals(TAB_POPULAR)) {
                activateButtonPopular();
            } else if (searchParams.getOrderingType().getValue().equals(TAB_DATE)) {
                activateButtonDate();
            } else if (searchParams.getOrderingType().getValue().equals(TAB_FRIENDS)) {
                activateButtonFriends();
            } else if (searchParams.getOrderingType().getValue().equals(TAB_CARD_DISCOUNTS)) {
                activateButtonCard();
            }
        } else {
            switch (selectedOrder) {
                case ByPopularity:
                    activateButtonPopular();
                    break;
                case ByStartDate:
                    activateButtonDate();
                    break;
                case FacebookAttendees:
                    activateButtonFriends();
                    break;
                case ByCardDiscounts:
                    activateButtonCard();
            }
        }
    }

    /**
     * After a language change the tab labels have new widths, and reloading repeats the search for
     * the current tab.
     */
    @Subscribe
    public void onEvent(LocaleChangeEvent event) {
        fitTabWidths(btn1.getText(), btn2.getText(), btn3.getText(), btn4.getText());
        load();
    }

    @Override
    protected void buildGui() {
        super.buildGui();
        // Search hint and font, tab labels and widths, and click listeners for the search button
        // and the four tabs.
        setupKeyboardListener(R.id.container);
        LocaleEditText etSearch = (LocaleEditText) getActivity().findViewById(R.id.search_edit_text);
        etSearch.setLocaleHint(R.string.search_hint2);
        etSearch.setTypeface(TFLoader.getAkzidenzGroteskRoman());

        btn1.setLocaleText(R.string.event_search_tab_name_1);
        btn2.setLocaleText(R.string.event_search_tab_name_2);
        btn3.setLocaleText(R.string.event_search_tab_name_3);
        btn4.setLocaleText(R.string.event_search_tab_name_4);

        fitTabWidths(btn1.getText(), btn2.getText(), btn3.getText(), btn4.getText());

        ImageButton searchButton = (ImageButton) getActivity().findViewById(R.id.search_edit_text_button);
        searchButton.setOnClickListener(this);
        mIndicator = (CustomCirclePageIndicator) getActivity().
                findViewById(R.id.indicator);


        // Completes the pull-to-load gesture: on finger lift while RELEASE_TO_REFRESH is set by
        // the indicator's scroll listener, the footer switches to a spinner and the next page is
        // requested. Returning false leaves the touch to the pager so swiping still works.
        eventPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (state == State.RELEASE_TO_REFRESH) {
                        state = State.REFRESHING;
                        Log.d(TAG, "State set from touch " + state.name());
                        if (eventPagerAdapter != null) {
                            View footer_layout = eventPagerAdapter.getLoadMoreFragment().getView();
                            ImageView refreshArrow = (ImageView) footer_layout.findViewById(R.id.refresh_arrow);
                            refreshArrow.clearAnimation();
                            refreshArrow.setImageResource(R.drawable.spinner);
                            TextView refreshText = ((TextView) footer_layout.findViewById(R.id.refresh_text));
                            refreshText.setText(Utils.getString(getActivity(), R.string.flashback_refreshing));
                            // onRequestSuccess sets pageNumber to 1 for the first page, so the
                            // first pull asks for page 2.
                            pageNumber++;
                            setState(State.REFRESHING, refreshArrow);
                            Log.d(TAG, "Starting Downloading " + pageNumber);
                            // The same settings as the first page are sent, with only the page
                            // number added.
                            searchParams.fillParametersInRequest();
                            mSearchMoreTask = new EventSearchAsyncTask(searchParams);
                            mSearchMoreTask.addParameter("PageNo", pageNumber);
                            mSearchMoreTask.setRequestListener(new NetworkAsyncTask.RequestListener() {
                                @Override
                                public void onRequestFail(NetworkAsyncTask task, NetworkError e) {
                                    // The failed page is requested again on the next pull.
                                    pageNumber--;
                                    // The answer can arrive after the fragment has been removed,
                                    // when its views and adapter must not be touched.
                                    if (isAdded()) {
                                        state = State.PULL_TO_REFRESH;
                                        Log.d(TAG, "State set from touch reset" + state.name());
                                        eventPagerAdapter.resetLoadMore();
                                    }
                                }

                                @Override
                                public void onRequestSuccess(NetworkAsyncTask task, BaseResponse result) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    SearchMainResponse mainResponse = (SearchMainResponse) result;
                                    boolean showLoadMore;
                                    // The footer stays only while pages remain; for example page 2
                                    // of 3 keeps it and page 3 of 3 drops it.
                                    if (mainResponse.getPageNo() < mainResponse.getPageCount()) {
                                        showLoadMore = true;
                                    } else {
                                        showLoadMore = false;
                                    }
                                    eventPagerAdapter.setShowLoadMore(showLoadMore);
                                    if (mainResponse.getEventArrayList() != null) {

                                        ArrayList<BaseEvent> events = mainResponse.getEventArrayList();
                                        // Uses the same banner and flag choice per ordering as the
                                        // first page built in onRequestSuccess, so appended pages
                                        // look like the first.
                                        switch (selectedOrder) {
                                            case ByStartDate:
                                                eventPagerAdapter.addEvents(events, -1, 0, true);
                                                break;
                                            case ByCardDiscounts:
                                                eventPagerAdapter.addEvents(events, R.drawable.discount_banner, R.color.black, false);
                                                break;
                                            default:
                                                eventPagerAdapter.addEvents(events, -1, 0, false);
                                                break;
                                        }
                                        eventPagerAdapter.notifyDataSetChanged();
                                        mIndicator.notifyDataSetChanged();
                                    }
                                    // Allows the next pull to request a following page.
                                    state = State.PULL_TO_REFRESH;
                                    Log.d(TAG, "State set from touch reset" + state.name());
                                }
                            });
                            mSearchMoreTask.execute();
                        }
                    }
                }
                return false;
            }
        });

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
    }

    /**
     * Dispatches clicks from the menu button, details text, the four tabs and the search button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_button:
                ((MainActivity) getActivity()).toggle();
                break;
            case R.id.menu_right_button:
                // The typed text is stored first so the advanced search screen, which shares
                // searchParams, sees it.
                EditText etSearch = (EditText) getActivity().findViewById(R.id.search_edit_text);
                searchParams.setSearchText(etSearch.getText().toString());

                pushFragment(new EventSearchAdvanceFragment(), "advanceSearchTAG", true);
                break;

            case R.id.button_tab_1:
                activateButtonPopular();
                break;
            case R.id.button_tab_2:
                activateButtonDate();
                break;
            case R.id.button_tab_3:
                // The friends ordering needs a login of the kind that is neither NO_LOGIN nor
                // LOGIN_DALDATRO; both of those get a confirmation dialog instead, and confirming
                // it opens LoginFragment through dialogConfirmed.
                if (app.getUserLoginType() == UserLoginType.NO_LOGIN) {
                    showDialogConfirm(getResources().getString(R.string.login_question), getResources().getString(R.string.share_not_logged_in));
                } else if (app.getUserLoginType() == UserLoginType.LOGIN_DALDATRO) {
                    showDialogConfirm(Utils.getString(getActivity(), R.string.login_connect_daldatro), getResources().getString(R.string.not_connected_to_facebook));
                } else {
                    activateButtonFriends();
                }
                break;
            case R.id.button_tab_4:
                activateButtonCard();
                break;
            case R.id.search_edit_text_button:
                // Searches for the typed text with the ordering already selected, from the first
                // page.
                EditText etTextSearch = (EditText) getActivity().findViewById(R.id.search_edit_text);
                searchParams.setSearchText(etTextSearch.getText().toString());
                searchParams.fillParametersInRequest();

                doSearch(0);
                break;
        }
    }

    /**
     * Each activate method selects its tab alone, stores the ordering in searchParams and in
     * selectedOrder, and starts a first-page search.
     */
    private void activateButtonPopular() {
        btn1.setSelected(true);
        btn2.setSelected(false);
        btn3.setSelected(false);
        btn4.setSelected(false);
        menuLogo.setVisibility(View.INVISIBLE);
        menuHeader.setVisibility(View.VISIBLE);

        searchParams.setOrderingType(new SelectOption(TAB_POPULAR, Utils.getString(getActivity(), R.string.sort_name_popular)));
        selectedOrder = EventSearchAsyncTask.EventSearchOrderType.ByPopularity;
        searchParams.fillParametersInRequest();
        doSearch(0);
    }

    private void activateButtonDate() {
        btn1.setSelected(false);
        btn2.setSelected(true);
        btn3.setSelected(false);
        btn4.setSelected(false);
        menuLogo.setVisibility(View.INVISIBLE);
        menuHeader.setVisibility(View.VISIBLE);

        searchParams.setOrderingType(new SelectOption(TAB_DATE, Utils.getString(getActivity(), R.string.sort_name_date)));
        selectedOrder = EventSearchAsyncTask.EventSearchOrderType.ByStartDate;
        searchParams.fillParametersInRequest();
        doSearch(0);
    }

    private void activateButtonFriends() {
        btn1.setSelected(false);
        btn2.setSelected(false);
        btn3.setSelected(true);
        btn4.setSelected(false);
        menuLogo.setVisibility(View.INVISIBLE);
        menuHeader.setVisibility(View.VISIBLE);
        searchParams.setOrderingType(new SelectOption(TAB_FRIENDS, Utils.getString(getActivity(), R.string.sort_name_friends)));
        searchParams.fillParametersInRequest();
        selectedOrder = EventSearchAsyncTask.EventSearchOrderType.FacebookAttendees;
        doSearch(0);
    }

    /**
     * The card tab is the only one that shows the logo and hides the header text.
     */
    private void activateButtonCard() {
        btn1.setSelected(false);
        btn2.setSelected(false);
        btn3.setSelected(false);
        btn4.setSelected(true);
        menuLogo.setVisibility(View.VISIBLE);
        menuHeader.setVisibility(View.INVISIBLE);
        searchParams.setOrderingType(new SelectOption(TAB_CARD_DISCOUNTS, Utils.getString(getActivity(), R.string.sort_card_discount)));
        searchParams.fillParametersInRequest();
        selectedOrder = EventSearchAsyncTask.EventSearchOrderType.ByCardDiscounts;
        doSearch(0);
    }

    /**
     * Handles the first-page result of doSearch. Clearing the update flag means a later view
     * recreation reuses the built grid instead of rebuilding and reloading it. A null or empty
     * list hides the pager and indicator and shows the no-items text.
     */
    @Override
    public void onRequestSuccess(NetworkAsyncTask task, BaseResponse result) {
        super.onRequestSuccess(task, result);

        SearchMainResponse mainResponse = (SearchMainResponse) result;
        searchParams.setUpdateView(false);

        if (mainResponse.getEventArrayList() != null && mainResponse.getEventArrayList().size() > 0) {
            eventPager.setVisibility(View.VISIBLE);
            if (getActivity().findViewById(R.id.indicator) != null) {
                getActivity().findViewById(R.id.indicator).setVisibility(View.VISIBLE);
            }
            getActivity().findViewById(R.id.pager_no_items_text).setVisibility(View.INVISIBLE);


            boolean showLoadMore;
            if (mainResponse.getPageNo() < mainResponse.getPageCount()) {
                showLoadMore = true;
            } else {
                showLoadMore = false;
            }
            // The first page is now shown, so the next pull in the touch listener asks for page 2.
            pageNumber = 1;
            switch (selectedOrder) {
                case ByStartDate:
                    eventPagerAdapter = new EventGridPagerAdapter(getActivity(),
                            mainResponse.getEventArrayList(), -1, true, R.color.black, resultColumns, resultRows,
                            showLoadMore);
                    break;
                case ByCardDiscounts:
                    eventPagerAdapter = new EventGridPagerAdapter(getActivity(),
                            mainResponse.getEventArrayList(), R.drawable.discount_banner, false, R.color.black,
                            resultColumns, resultRows, showLoadMore);
                    break;
                default:
                    eventPagerAdapter = new EventGridPagerAdapter(getActivity(),
                            mainResponse.getEventArrayList(), -1, false, R.color.black, resultColumns, resultRows, showLoadMore);
                    break;
            }
            eventPager.setAdapter(eventPagerAdapter);
            eventPagerAdapter.notifyDataSetChanged();
            // The indicator is attached only when the events do not fit on one grid page; with 2
            // rows and 3 columns, 6 events show no indicator and 7 events do.
            if (mainResponse.getEventArrayList().size() > resultRows * resultColumns) {
                mIndicator.setViewPager(eventPager);

                mIndicator.setVisibility(View.VISIBLE);
                mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                        // Drives the pull gesture while the load-more footer exists: dragging from
                        // the second-to-last page toward the last past half the footer width arms
                        // loading, and dragging back under it disarms. For a 100-pixel footer
                        // width, 60 pixels arms and 40 disarms.
                        if (eventPagerAdapter.isShowLoadMore()) {
                            View footerLayout = eventPagerAdapter.getLoadMoreFragment().getView();
                            if (footerLayout != null) {
                                final View refreshArrow = footerLayout.findViewById(R.id.refresh_arrow);
                                float bottomThreshold = getResources().getDimension(R.dimen.footer_more_width);

                                if (position == eventPagerAdapter.getCount() - 2
                                        && positionOffsetPixels >= bottomThreshold / 2
                                        && state == State.PULL_TO_REFRESH) {
                                    Log.d(TAG, "positionOffset " + positionOffset + "To refresh");
                                    setState(State.RELEASE_TO_REFRESH, refreshArrow);
                                }
                                if (position == eventPagerAdapter.getCount() - 2
                                        && positionOffsetPixels < bottomThreshold / 2
                                        && state == State.RELEASE_TO_REFRESH) {
                                    Log.d(TAG, "positionOffset " + positionOffset + "No refresh");
                                    setState(State.PULL_TO_REFRESH, refreshArrow);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageSelected(int arg0) {
                    }
                });
                // New results always start on the first page.
                mIndicator.setCurrentItem(0);
            } else {
                getActivity().findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
            }
        } else {
            eventPager.setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.pager_no_items_text).setVisibility(View.VISIBLE);
        }
    }

    /**
     * After the base handling, hides the pager and indicator so no stale results stay visible.
     */
    @Override
    public void onRequestFail(NetworkAsyncTask task, NetworkError code) {
        super.onRequestFail(task, code);
        Log.i(TAG, "Response error");
        eventPager.setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
    }

    /**
     * Confirmation of the login dialog opened from the friends tab.
     */
    @Override
    public void dialogConfirmed() {
        ((MainActivity) getActivity()).pushFragment(new LoginFragment(), "loginTag", true);
    }


    /**
     * A page of 0 or less sends no PageNo parameter; every call in this class passes 0. This
     * fragment receives the loading state, the answer and a cancellation, and the stored task is
     * the one onDestroy cancels.
     */
    private void doSearch(int page) {
        mSearchTask = new EventSearchAsyncTask(searchParams);
        if (page > 0) {
            mSearchTask.addParameter("PageNo", page);
        }

        mSearchTask.setLoadingStateListener(this);
        mSearchTask.setRequestListener(this);
        mSearchTask.setCancelListener(this);
        mSearchTask.execute();
    }

    /**
     * Views are touched only while the fragment is still attached to an activity.
     */
    @Override
    public void onCancelled(NetworkAsyncTask task) {
        Log.i(TAG, "Response canceled");
        if (getActivity() != null) {
            eventPager.setVisibility(View.INVISIBLE);

            if (getActivity().findViewById(R.id.indicator) != null) {
                getActivity().findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
            }

        }
    }
}
