/*
 * Base for screens that show flashback items in a PTRHorizontalListView with a SeekProgressBar
 * scroller. Subclasses supply the request wrappers and the loading calls. They must set
 * flashbackListAdapter, and the list behind it, before buildGui; otherwise buildGui wires neither
 * the list nor the refresh button. The list's refresh callback loads the next page when one is
 * offered. The refresh button clears the list and loads from the start.
 */
package lt.telnolor.daldatro.flashback;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.utils.PTRHorizontalListView;
import lt.telnolor.daldatro.utils.SeekProgressBar;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.daldatro.app.R;

public abstract class FlashbackFragment extends SimpleBaseFragment implements
		PTRHorizontalListView.OnRefreshListener {

	protected PTRHorizontalListView flashbackListView;
	protected ArrayList flashbackList;
	protected ArrayAdapter flashbackListAdapter;
	protected SeekProgressBar scroller;

	protected int scrollToItem;

	protected ImageView refreshFlashback;
	protected boolean loadingFirstTime = false;

	private View mOldView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View loadContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across calls and detached from its old parent, because Android
		// rejects adding a view that still has a parent.
		if (mOldView == null) {
			mOldView = inflater.inflate(R.layout.flashback_fragment, container,
					false);
		} else {
			if (mOldView.getParent() != null) {
				((ViewGroup) mOldView.getParent()).removeView(mOldView);
			}
		}

		return mOldView;
	}

	@Override
	protected void buildGui() {
		// Views are looked up through the activity, so they must already be in the activity's
		// hierarchy when this runs.
		flashbackListView = (PTRHorizontalListView) getActivity().findViewById(
				R.id.flashback_lw);
		flashbackListView.setOnRefreshListener(this);
		scroller = (SeekProgressBar) getActivity().findViewById(
				R.id.seek_progress);

		if (flashbackListAdapter != null) {
			flashbackListView.setAdapter(flashbackListAdapter);
			flashbackListView.initPTR();

			refreshFlashback = (ImageView) getActivity().findViewById(
					R.id.refresh_flashback_button);
			refreshFlashback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing and notifying first empties the list on screen; loadFlashback(true)
					// then fetches from the beginning.
					scroller.setVisibility(View.GONE);
					flashbackList.clear();
					refreshAdapter();
					flashbackListView.setFirstSelection();
					loadFlashback(true);

				}
			});

			super.buildGui();

		}
		
		// Footer and banner are set up even when no adapter exists yet.
		showDefaultFooter();
		if(bannerFits()){
			showBanner();
		}else{
			hideBanner();
		}
	}

	public void updateScroller(int currentPage, int totalPages, int limit) {
		// Hidden only on the first page with no more pages than limit: page 1 of 3 with limit 5
		// hides it, and page 2 shows it.
		scroller.setVisibility(currentPage <= 1 && totalPages <= limit ? View.GONE
				: View.VISIBLE);
	}

	protected void refreshAdapter() {
		if (flashbackListAdapter != null) {
			flashbackListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// A null wrapper means there is no next page, so the refresh loads nothing.
		if( loadFlashbackParamsWithNextPage() != null )loadFlashbackMore(loadFlashbackParamsWithNextPage());
	}

	protected void showFooterCheck(int i,int size) {
		// The footer shows while i is below size, for example with 10 of 30 items loaded.
		if(i < size){
			flashbackListView.setShowFooter(true);
		}else{
			flashbackListView.setShowFooter(false);
		}
	}

	protected abstract ApiRequestWrapper loadFlashbackParams();

	protected abstract ApiRequestWrapper loadFlashbackParamsWithNextPage();

	protected abstract void loadFlashback(boolean init);

	protected abstract void loadFlashbackMore(ApiRequestWrapper w);

}
