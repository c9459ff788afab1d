/*
 * Shows the photos of one flashback, identified by sid, as a paged list and opens a fullscreen
 * gallery when a photo is tapped. Pages arrive through FlashbackPhotosAsync, which calls back
 * flashbackPhotosLoaded for a fresh load or flashbackPhotosLoadedMore for a further page. Both
 * callbacks end in flashbackPhotosLoadedMore, which keeps showFlashbackPhotos and flashbackList in
 * step. The last page object, name and sid are written to the saved-state bundle and read back in
 * onActivityCreated before buildGui runs. buildGui then either redraws from the restored photos or
 * starts a fresh load.
 */
package lt.telnolor.daldatro.flashback;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import lt.telnolor.daldatro.asynctasks.FlashbackPhotosAsync;
import lt.telnolor.daldatro.interfaces.IFlashbackPhotosLoadedListener;
import lt.telnolor.daldatro.models.FlashbackPhotoEntity;
import lt.telnolor.daldatro.models.ShowFlashbackPhotos;
import lt.telnolor.daldatro.utils.SeekProgressBar;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.daldatro.app.R;

public class FlashbackFragmentChildren extends FlashbackFragment implements IFlashbackPhotosLoadedListener {
	
	private static final String BUNDLE_FLASHBACK_SHOWPHOTOINFO = "BUNDLE_FLASHBACK_SHOWINFO";
	private static final String BUNDLE_FLASHBACK_NAME = "BUNDLE_FLASHBACK_NAME";
	private static final String BUNDLE_FLASHBACK_ID = "BUNDLE_FLASHBACK_ID";
		
	private String name;
	/**
	 * Zero means no flashback id is set: onSaveInstanceState does not store a zero, and
	 * onActivityCreated reads the bundle only while the field is still zero.
	 */
	private int sid;
	/**
	 * Holds the last page response. After each load its photo list is replaced by flashbackList,
	 * so it carries every page gathered so far, and the bundle saves all of them.
	 */
	private ShowFlashbackPhotos showFlashbackPhotos;
	
	/**
	 * Only one request runs at a time, because each load cancels the previous task before it
	 * starts a new one.
	 */
	protected FlashbackPhotosAsync flashbackAsync;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(showFlashbackPhotos != null) {
			outState.putSerializable(BUNDLE_FLASHBACK_SHOWPHOTOINFO, showFlashbackPhotos);
		}
		if(name != null) {
			outState.putString(BUNDLE_FLASHBACK_NAME, name);
		}
		if(sid != 0) {
			outState.putInt(BUNDLE_FLASHBACK_ID, sid);
		}
	}
	
	@Override 
    public void onActivityCreated(Bundle savedInstanceState) { 
        super.onActivityCreated(savedInstanceState);
        
        if(savedInstanceState != null) {
	        // Values the instance already holds take precedence over the bundle, which only fills
	        // fields that are still null or zero.
	        if(showFlashbackPhotos == null) {
				showFlashbackPhotos = (ShowFlashbackPhotos) savedInstanceState
						.getSerializable(BUNDLE_FLASHBACK_SHOWPHOTOINFO);
	        }
	        if(name == null) {
	        	name = savedInstanceState.getString(BUNDLE_FLASHBACK_NAME);
	        }
	        if(sid == 0) {
	        	sid = savedInstanceState.getInt(BUNDLE_FLASHBACK_ID, 0);
	        }
	        
	        // After a restore the list starts at the top: buildGui selects item 0 once, because
	        // loadingFirstTime is set here.
	        scrollToItem = 0;
	        loadingFirstTime = true;
	        
	        if (showFlashbackPhotos != null
					&& showFlashbackPhotos.getFlashbackPhotos() != null) {
		        flashbackList.addAll(showFlashbackPhotos.getFlashbackPhotos());
			} else {
				// With no restored photos this screen cannot be redrawn, so the default fragment
				// is shown instead.
				pushDefaultFragment();
			}
        }
        
        buildGui();
	}
	
	public FlashbackFragmentChildren() {
		this.flashbackList = new ArrayList<>();	
	}
	
	public FlashbackFragmentChildren(Integer sid, String name) {
		this.name = name;
		this.sid = sid;
		this.flashbackList = new ArrayList<>();	
	}
	
	@Override
	protected void buildGui() {
		scroller = (SeekProgressBar) getActivity().findViewById(R.id.seek_progress);
		
		flashbackListAdapter = new FlashbackChildrenAdapter(getActivity(), this.flashbackList);
		super.buildGui();
		
		setTitle(name);
		
		// Photos already present are shown without a request; otherwise the first page is fetched.
		if(showFlashbackPhotos != null && showFlashbackPhotos.getFlashbackPhotos().size() > 0) {
			if(loadingFirstTime) {
    	        loadingFirstTime = false;
    	        flashbackListView.setSelection(scrollToItem);
        	}
			
			showFooterCheck(showFlashbackPhotos.getPageNumber(), showFlashbackPhotos.getPageCount());
			updateScroller(showFlashbackPhotos.getPageCount(), showFlashbackPhotos.getFlashbackPhotos().size(), 9);
		} else {
			loadFlashback(true);
		}
		
		flashbackListView.setSeekbar(scroller, 3);
		
		flashbackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The photo index is read from the adapter rather than taken from the row
				// position.
				final int itemPosition = ((FlashbackChildrenAdapter)flashbackListAdapter).getItemClickedInList();
				pushFragment(new GalleryFullscreenFragment(flashbackList, itemPosition, name), "flashTagGallery", true);
				// Keeping the index lets buildGui select it again when this fragment's view is
				// rebuilt.
				loadingFirstTime = true;
				scrollToItem = itemPosition;
			}
			
		});
	}

	@Override
	protected ApiRequestWrapper loadFlashbackParams() {
		ApiRequestWrapper wrapper = new ApiRequestWrapper();
		wrapper.setRequest("Flashback/Fotos");
		
		wrapper.addParameter("SID", String.valueOf(sid));
		if(app.getUserId_2() != null ) {
				wrapper.addParameter("UID", String.valueOf(app.getUserId_2()));
		}
		
		return wrapper;
	}

	@Override
	protected ApiRequestWrapper loadFlashbackParamsWithNextPage() {
		ApiRequestWrapper wrapper = new ApiRequestWrapper();
		wrapper.setRequest("Flashback/Fotos");
		
		wrapper.addParameter("SID", String.valueOf(sid));
		if (app.getUserId_2() != null) {
			wrapper.addParameter("UID",
					String.valueOf(app.getUserId_2()));
		}
		// Returns null on the last page. For page 3 of 3 there is no next request; for page 1 of
		// 3, PageNo becomes 2.
		if(showFlashbackPhotos.getPageNumber() < showFlashbackPhotos.getPageCount()) {
			wrapper.addParameter("PageNo", String.valueOf(showFlashbackPhotos.getPageNumber() + 1));
		} else {
			return null;
		}
		
		return wrapper;
	}
	
	@Override
	protected void loadFlashback(boolean isRefreshing) {
		// The scroller stays hidden while a fresh load runs.
		scroller.setVisibility(View.INVISIBLE);
		if(flashbackAsync != null) {
			flashbackAsync.cancel(true);
			flashbackAsync = null;
		}
		flashbackAsync = new FlashbackPhotosAsync(this, String.valueOf(sid), false, 0L);
		showProgressDialog(flashbackAsync);
		flashbackAsync.execute();
	}

	@Override
	protected void loadFlashbackMore(ApiRequestWrapper next) {
		if(flashbackAsync != null) {
			flashbackAsync.cancel(true);
			flashbackAsync = null;
		}
		flashbackAsync = new FlashbackPhotosAsync(this, String.valueOf(sid), true, 0L);
		// PageNo is the current page plus one, and none is added on the last page.
		if(showFlashbackPhotos.getPageNumber() < showFlashbackPhotos.getPageCount()) {
			flashbackAsync.addParameter("PageNo", String.valueOf(showFlashbackPhotos.getPageNumber() + 1));
		}
		flashbackAsync.execute();
	}

    @Override
	public void flashbackPhotosLoaded(ShowFlashbackPhotos showFlashbackPhotos) {
    	dismissSpinner(flashbackAsync);
    	// A fresh load replaces the list, so the list is emptied before the shared append path
    	// runs.
    	flashbackList.clear();
		flashbackPhotosLoadedMore(showFlashbackPhotos);
		// At this point this.showFlashbackPhotos is the new response and its photo list is
		// flashbackList, so the size passed is the total number of photos shown.
		updateScroller(this.showFlashbackPhotos.getPageCount(), showFlashbackPhotos.getFlashbackPhotos().size(), 9);
	}

    @Override
	public void flashbackPhotosLoadedMore(ShowFlashbackPhotos showFlashbackPhotos) {
		if(showFlashbackPhotos != null) {
			this.showFlashbackPhotos = showFlashbackPhotos;
			ArrayList<FlashbackPhotoEntity> flashbackPhotos = this.showFlashbackPhotos.getFlashbackPhotos();
			
			if(flashbackPhotos != null) {
				flashbackList.addAll(flashbackPhotos);
			}
			
			refreshAdapter();
			// Pointing the response at flashbackList makes later size checks and the saved state
			// cover every page loaded, not just the last one.
			this.showFlashbackPhotos.setFlashbackPhotos(flashbackList);
			
			flashbackListView.onRefreshComplete();
			showFooterCheck(this.showFlashbackPhotos.getPageNumber(),
					this.showFlashbackPhotos.getPageCount());
		}
	}
}
