/*
 * Shows loyalty-club events in a paged grid, with four sort tabs, a register button and a
 * pull-to-load-more page at the end. While refresh is set and isFromInstance is not, resuming or
 * changing locale re-selects the current tab. That marks the tab, stores the order and starts a
 * first-page request through doSearch. onRequestSuccess then builds a fresh adapter, sizes the
 * bottom panel by membership and sets pageNumber to 1. Dragging onto the last page moves the
 * shared state to RELEASE_TO_REFRESH, and lifting the finger in that state requests the next page
 * and appends it to the same adapter.
 */
package lt.telnolor.daldatro.club;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseEvent;
import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.data.ClubMainResponse;
import lt.telnolor.daldatro.event_search.CustomCirclePageIndicator;
import lt.telnolor.daldatro.event_search.EventGridPagerAdapter;
import lt.telnolor.daldatro.event_search.PagerListFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.locale.LocaleChangeEvent;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.daldatro.app.R;

import org.greenrobot.eventbus.Subscribe;

public class ClubFragment extends PagerListFragment implements View.OnClickListener, NetworkAsyncTask.CancelListener {

	/**
	 * Inflated once and reused when the view is recreated, so loaded content survives; a view that
	 * still has a parent cannot be added to a new container, hence the detach below.
	 */
	private View mOldView;
	private static final int CONFIRM_LOGIN = 1;
	private NetworkAsyncTask mEventsAsync;
	/**
	 * Overwritten by createSearchRequest with each request it builds, first pages included.
	 */
	private NetworkAsyncTask mEventsAsyncSearchMore;

	/**
	 * Sent as the Order parameter of every request; load() uses it to re-select the matching tab
	 * after a resume or locale change.
	 */
	private LoyaltySearchOrderType selectedOrder = LoyaltySearchOrderType.ByNewest;

	/**
	 * True until a first-page search succeeds. While true, onActivityCreated does a full GUI build
	 * and load() repeats the search. A locale change sets it again.
	 */
	private boolean refresh = true;

	private CustomCirclePageIndicator mIndicator;

	/**
	 * Next-page request started from the touch listener, kept so onDestroy can cancel it.
	 */
	private NetworkAsyncTask mSearchMoreTask;

	private static final String TAG = "ClubFragment";

	@Override
	public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mOldView == null) {
			mOldView = inflater.inflate(R.layout.club_fragment, container, false);
		} else {
			if (mOldView.getParent() != null) {
				((ViewGroup) mOldView.getParent()).removeView(mOldView);
			}
		}

		return mOldView;
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // After a restore from saved state, pushDefaultFragment runs before any GUI setup.
	    if (savedInstanceState != null) {
	    	pushDefaultFragment();
	    }
	    // Once a search has succeeded, the reused view already has its listeners, so only the
	    // header is shown again.
	    if (refresh) {
		    buildGui();
	    } else {
	        updateFooterHeader();
	    }
	    
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so LocaleChangeEvent reaches this fragment
		// only while it is resumed.
		DaldatroApplication.getBus().register(this);
		load();
	}

	private void load() {
	    if (refresh && !isFromInstance) {
			switch (selectedOrder) {
				case ByNewest:
					activateButtonNewest();
					break;
				case ByPopularity:
					activateButtonPopular();
					break;
				case ByDiscountSize:
					activateButtonDiscountSize();
					break;
				case ByStartDate:
					activateButtonStartDate();
					break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
        DaldatroApplication.getBus().unregister(this);
	}

	@Subscribe
	public void onEvent(LocaleChangeEvent event) {
		// Tab labels are re-measured for the new language, then the current order is searched
		// again through load().
		fitTabWidths(btn1.getText(), btn2.getText(), btn3.getText(), btn4.getText());
		refresh = true;
		load();
	}

	/**
	 * May be overwritten by subclasses to perform custom initialization of the GUI.
	 * Should be called after loading the content view.
	 */
	@Override
	protected void buildGui() {
		super.buildGui();

		updateFooterHeader();

		// Set onclick listener for buttons in layout
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);

		btn1.setLocaleText(R.string.layout_club_tab_name_1);
		btn2.setLocaleText(R.string.layout_club_tab_name_2);
		btn3.setLocaleText(R.string.layout_club_tab_name_3);
		btn4.setLocaleText(R.string.layout_club_tab_name_4);

		fitTabWidths(btn1.getText(), btn2.getText(), btn3.getText(), btn4.getText());

		TextView title = (TextView) getActivity().findViewById(R.id.club_title_member);
		if (title != null) {
			title.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		}

		// Setup registration button click events
		TextView registerButton = (TextView) getActivity().findViewById(R.id.club_btn_register);
		registerButton.setTypeface(TFLoader.getOswaldRegular(), Typeface.NORMAL);
		registerButton.setOnClickListener(this);

		mIndicator = (CustomCirclePageIndicator) getActivity().findViewById(R.id.indicator);

		// Returns false, so the pager still scrolls normally. It acts only on ACTION_UP when
		// onPageScrolled has already set RELEASE_TO_REFRESH.
		eventPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (state == State.RELEASE_TO_REFRESH) {
						// Start async task to load more items
						state = State.REFRESHING;
						Log.d(TAG, "State set from touch" + state.name());
						if (eventPagerAdapter != null) {
							View view = eventPagerAdapter.getLoadMoreFragment().getView();
							ImageView arrow = (ImageView) view.findViewById(R.id.refresh_arrow);
							arrow.clearAnimation();
							arrow.setImageResource(R.drawable.spinner);
							TextView text = (TextView) view.findViewById(R.id.refresh_text);
							text.setText(Utils.getString(getActivity(), R.string.flashback_refreshing));
							setState(State.REFRESHING, arrow);
							// send request for more
							pageNumber++;
							Log.d(TAG, "Starting Downloading " + pageNumber);
							mSearchMoreTask = createSearchRequest(pageNumber);
							mSearchMoreTask.setRequestListener(new NetworkAsyncTask.RequestListener() {
								@Override
								public void onRequestFail(NetworkAsyncTask task, NetworkError error) {
									ClubFragment.super.onRequestFail(task, error);
									// Rolls the page back so the next pull retries the same page,
									// and PULL_TO_REFRESH re-arms the footer.
									pageNumber--;
									state = State.PULL_TO_REFRESH;
									Log.d(TAG, "State set from touch reset" + state.name());
									eventPagerAdapter.resetLoadMore();
								}

								@Override
								public void onRequestSuccess(NetworkAsyncTask task, BaseResponse response) {
									ClubMainResponse newresponse = (ClubMainResponse) response;
									// For example, page 2 of 3 keeps the load-more page, while
									// page 3 of 3 removes it.
									boolean showLoadMore = newresponse.getPageNo() < newresponse.getPageCount();
									eventPagerAdapter.setShowLoadMore(showLoadMore);
									if (newresponse.getEventArrayList() != null) {
										ArrayList<BaseEvent> events = newresponse.getEventArrayList();
										// Appended to the existing adapter, unlike a first-page
										// result, which replaces the adapter.
										eventPagerAdapter.addEvents(events, R.drawable.blue_ribbon, R.color.black, false);
										eventPagerAdapter.notifyDataSetChanged();
										mIndicator.notifyDataSetChanged();
									}
									// Reset even when the page has no event list, so pulling works
									// again.
									state = State.PULL_TO_REFRESH;
									Log.d(TAG, "State set from touch reset" + state.name());
								}
							});

							mSearchMoreTask.execute(); // Use java.lang.Void for input, so we dont need to pass
														// anything in;
						}
					}
				}
				return false;
			}
		});

	}

	/**
	 * Shows the menu button and the club logo in the header.
	 */
	private void updateFooterHeader() {
		showMenuButton();
		menuLogo.setVisibility(View.VISIBLE);
		menuLogo.setImageResource(R.drawable.klubas_logo_h);
	}

	@Override
	public void onClick(View v) {
		// The menu button case falls through to default, which only breaks.
		switch (v.getId()) {
			case R.id.button_tab_1:
				activateButtonNewest();
				break;
			case R.id.button_tab_2:
				activateButtonPopular();
				break;
			case R.id.button_tab_3:
				activateButtonDiscountSize();
				break;
			case R.id.button_tab_4:
				activateButtonStartDate();
				break;

			case R.id.club_btn_register:
				// If user is logged in open club registration,
				// else ask the user to log in
				if (app.getUserId_2() != null) {
					ClubRegisterFirstFragment clubFragment = new ClubRegisterFirstFragment();

					pushFragment(clubFragment, "clubRegisterTag", true);
				} else {
					// CONFIRM_LOGIN tags the dialog so dialogConfirmed knows to push
					// LoginFragment.
					showDialogConfirm(Utils.getString(getActivity(), R.string.mine_no_login_info), Utils
							.getString(getActivity(), R.string.mine_no_login_subject), CONFIRM_LOGIN);
				}
				break;
			case R.id.menu_button:
				((MainActivity) getActivity()).toggle();
			default:
				break;
		}

	}

	/**
	 * Each activate method selects exactly one tab, stores its order and fetches page one for it.
	 */
	private void activateButtonNewest() {
		btn1.setSelected(true);
		btn2.setSelected(false);
		btn3.setSelected(false);
		btn4.setSelected(false);
		selectedOrder = LoyaltySearchOrderType.ByNewest;
		doSearch();
	}

	private void activateButtonPopular() {
		btn1.setSelected(false);
		btn2.setSelected(true);
		btn3.setSelected(false);
		btn4.setSelected(false);
		selectedOrder = LoyaltySearchOrderType.ByPopularity;
		doSearch();
	}

	private void activateButtonDiscountSize() {
		btn1.setSelected(false);
		btn2.setSelected(false);
		btn3.setSelected(true);
		btn4.setSelected(false);
		selectedOrder = LoyaltySearchOrderType.ByDiscountSize;
		doSearch();
	}

	private void activateButtonStartDate() {
		btn1.setSelected(false);
		btn2.setSelected(false);
		btn3.setSelected(false);
		btn4.setSelected(true);
		selectedOrder = LoyaltySearchOrderType.ByStartDate;
		doSearch();
	}

	/**
	 * Renders information of the personal panel at the bottom of the screen.
	 *
	 * @param isMember whether the user is a club member
	 */
	public void renderBottomView(boolean isMember) {
		// Returns without changes once the fragment is detached from its activity.
		if (getActivity() == null) {
			return;
		}
		View bottomTerms = getActivity().findViewById(R.id.club_new_member_terms_rl);

		Log.d(TAG, "width/height ratio: " + mScreenRatio);
		if (isMember) { // show personal info
			bottomTerms.setVisibility(View.GONE);
			resultRows = 3;
			// on very high ratios we hide banner and move views
			if (mScreenRatio < 0.6) {
				showBanner();
			} else {
				hideBanner();
				showFooter(0);
			}
		} else { // show reg invitation
			bottomTerms.setVisibility(View.VISIBLE);
			resultRows = 2;
			if (mScreenRatio < 0.6) {
				showBanner();
			} else {
				hideBanner();
				showFooter(0);
			}
		}
	}

	/**
	 * pageNumber 0 omits PageNo entirely, so a first-page search sends no page number. The
	 * parameter shadows the field of the same name.
	 */
	private NetworkAsyncTask createSearchRequest(int pageNumber) {
		mEventsAsyncSearchMore = new NetworkAsyncTask("LoyaltyClub/Events", ClubMainResponse.class);
		mEventsAsyncSearchMore.addParameter("LCID", "1");
		mEventsAsyncSearchMore.addParameter("Order", selectedOrder.getCode());
		if (pageNumber > 0) {
			mEventsAsyncSearchMore.addParameter("PageNo", pageNumber);
		}
		return mEventsAsyncSearchMore;
	}

	private void doSearch() {
		// Always starts at page 0, and this fragment receives loading, result and cancel
		// callbacks.
		mEventsAsync = createSearchRequest(0);
		mEventsAsync.setLoadingStateListener(this);
		mEventsAsync.setRequestListener(this);
		mEventsAsync.setCancelListener(this);
		mEventsAsync.execute();
	}

	@Override
	public void dialogConfirmed(int whatDialog) {
		if (whatDialog == CONFIRM_LOGIN) {
			pushFragment(new LoginFragment(), "loginTag", true);
		}
	}

	public enum LoyaltySearchOrderType {
		/**
		 * Each code is the string sent as the Order request parameter.
		 */
		ByNewest("0"), ByPopularity("1"), ByDiscountSize("2"), ByStartDate("3");
		private String code;
		private LoyaltySearchOrderType(String code) {
			this.code = code;
		}
		public String getCode() {
			return this.code;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// All three requests are cancelled; mEventsAsyncSearchMore may refer to the same task as
		// one of the others.
		if (mEventsAsyncSearchMore != null) {
			mEventsAsyncSearchMore.cancel(true);
		}
		if (mEventsAsync != null) {
			mEventsAsync.cancel(true);
		}
		if (mSearchMoreTask != null) {
			mSearchMoreTask.cancel(true);
		}
	}

	@Override
	public void onRequestFail(NetworkAsyncTask task, NetworkError error) {
		super.onRequestFail(task, error);
		// refresh stays unchanged, so the search is repeated on the next resume.
		eventPager.setVisibility(View.INVISIBLE);
		getActivity().findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRequestSuccess(NetworkAsyncTask task, BaseResponse response) {
		ClubMainResponse clubMainResponse = (ClubMainResponse) response;
		super.onRequestSuccess(task, clubMainResponse);
		dismissSpinner(mEventsAsync);
		// A null response, or any value other than "1", renders the non-member panel.
		ClubFragment.this.renderBottomView(clubMainResponse != null && "1".equals(clubMainResponse.getIsClubMember()));
		if (clubMainResponse != null && clubMainResponse.getEventArrayList() != null
				&& clubMainResponse.getEventArrayList().size() > 0) {
			// Restarts paging so the first pull asks for page 2.
			pageNumber = 1;
			eventPager.setVisibility(View.VISIBLE);
			View indicator = getActivity().findViewById(R.id.indicator);
			if (indicator != null) {
				indicator.setVisibility(View.VISIBLE);
			}
			// if more pages - show load more
			boolean showLoadMore = clubMainResponse.getPageNo() < clubMainResponse.getPageCount();
			// The new adapter discards any pages loaded before, so a new sort order starts from
			// scratch.
			eventPagerAdapter = new EventGridPagerAdapter(getActivity(), clubMainResponse.getEventArrayList(),
					R.drawable.discount_banner, false, R.color.black, resultColumns, resultRows, showLoadMore);
			eventPager.setAdapter(eventPagerAdapter);
			eventPagerAdapter.notifyDataSetChanged();
			// With resultColumns of 2 and resultRows of 3, a page holds 6 events, so 7 events need
			// a second page and attach the indicator.
			if (clubMainResponse.getEventArrayList().size() > resultColumns * resultRows) {
				// Only set touch listeners when there's more than one view (more than one page)
				mIndicator.setViewPager(eventPager);
				mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						if (eventPagerAdapter.isShowLoadMore()) {
							View footerView = eventPagerAdapter.getLoadMoreFragment().getView();
							if (footerView != null) {
								View footerArrow = footerView.findViewById(R.id.refresh_arrow);
								final float pixelsToTop = getResources().getDimension(R.dimen.footer_more_width);

								// Position count-2 is the last events page while it is dragged
								// toward the load-more page. Passing half the footer width arms
								// the refresh, and going back below half disarms it.
								if (position == eventPagerAdapter.getCount() - 2
										&& positionOffsetPixels >= pixelsToTop / 2 && state == State.PULL_TO_REFRESH) {
									Log.d(TAG, "positionOffset " + positionOffset + "To refresh");
									setState(State.RELEASE_TO_REFRESH, footerArrow);
								}
								if (position == eventPagerAdapter.getCount() - 2
										&& positionOffsetPixels < pixelsToTop / 2
										&& state == State.RELEASE_TO_REFRESH) {
									Log.d(TAG, "positionOffset " + positionOffset + "No refresh");
									setState(State.PULL_TO_REFRESH, footerArrow);
								}
							}
						}
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				mIndicator.setCurrentItem(0);
			} else { // If only one page, hide the indicator
				getActivity().findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
			}
			eventPagerAdapter.notifyDataSetChanged();
		} else { // Search returned an empty result
			eventPager.setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.pager_no_items_text).setVisibility(View.VISIBLE);
		}
		// Cleared on empty results too, so a recreated view only refreshes its header.
		refresh = false;
	}

	@Override
	public void onCancelled(NetworkAsyncTask arg0) {
		// Skipped when the fragment is no longer attached to an activity.
		if (getActivity() != null) {
			eventPager.setVisibility(View.INVISIBLE);
			if (getActivity().findViewById(R.id.indicator) != null)
				getActivity().findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
		}

	}

}
