/*
 * Shows the list of flashbacks held by a FlashbackModel, lets the user like or unlike one, and
 * opens FlashbackFragmentChildren for a tapped one. The model does the loading and reports back
 * through onEntitySet or onRequestFail, and paging goes through onRefresh and model.loadMore. Like
 * requests run through LikeAction with this fragment as the callback. Each result adjusts the
 * remembered entity's counter, rewrites the cached model entity and redraws the adapter.
 */
package lt.telnolor.daldatro.flashback;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.models.FlashbackEntity;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.utils.SeekProgressBar;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.model.flashback.FlashbackModel;
import lt.telnolor.tiketaapp.model.social.LikeAction;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.telnolor.tiketaapp.network.NetworkResponseCache;
import lt.telnolor.tiketaapp.persistance.ObjectsRepository;
import lt.daldatro.app.R;

public class FlashbackFragmentMain extends FlashbackFragment implements FlashbackMainAdapter.FlashbackMainAdapterListener,
	                                                                BaseEntityModel.EntityObserver,
	                                                                BaseEntityModel.FailureObserver {
	
	private static final String TAG = "FlashbackFragmentMain";
	
	private static final String BUNDLE_FLASHBACK_SHOWINFO = "BUNDLE_FLASHBACK_SHOWINFO";
	
	private FlashbackModel model;
	
	private NetworkResponseCache mCache;
	private LikeAction mLikeAction;
	private FlashbackEntity mCurrentFlashbackEntity;
	/**
	 * True from sending a like request until it succeeds, fails or is cancelled, and blocks a
	 * second like in the meantime.
	 */
	private boolean mLikePending;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override 
    public void onActivityCreated(Bundle savedInstanceState) { 
        super.onActivityCreated(savedInstanceState);
        
        // The model is not kept in the bundle, so a restored instance shows the default fragment
        // instead.
        if(savedInstanceState != null) {
	       pushDefaultFragment();
        }
        
        buildGui();
	}
	
	/**
	 * Leaves model null, so buildGui on an instance made this way pushes the default fragment.
	 */
	public FlashbackFragmentMain() {
		this.flashbackList = new ArrayList<>();	
	}
	
	/**
	 * Registers this fragment as the model's entity and failure observer. position is the row to
	 * select the first time the list is shown.
	 */
	public FlashbackFragmentMain(FlashbackModel model, Integer position) {
		this.model = model;
		if (this.model != null) {
			this.model.setEntityObserver(this);
			this.model.setFailureObserver(this);
		}
		this.scrollToItem = position;
		this.loadingFirstTime = true;
	}
	
	@Override
	protected void buildGui() {
		if(model == null) {
			pushDefaultFragment();
			return;
		}
		
		scroller = (SeekProgressBar) getActivity().findViewById(R.id.seek_progress);
		
		flashbackListAdapter = new FlashbackMainAdapter(getActivity(), model.getFlashbackList());
		
		((FlashbackMainAdapter)flashbackListAdapter).setListener(FlashbackFragmentMain.this);
		super.buildGui();
		
		refreshFlashback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A manual refresh hides the scroller until onEntitySet shows it again, reloads
				// through the model and jumps back to the first row.
				scroller.setVisibility(View.GONE);
				loadFlashback();
				refreshAdapter();
				flashbackListView.setFirstSelection();
			}
		});
		
		if(model.getFlashbackList() != null && model.getFlashbackList().size() > 0) {
			if(loadingFirstTime) {
    	        loadingFirstTime = false;
    	        flashbackListView.setSelection(scrollToItem);
        	}
			
			refreshAdapter();
			// The footer is shown only while the model reports more items.
			flashbackListView.setShowFooter(model.hasMoreItems()); 
			updateScroller(model.getEntity().getPageCount(), model.getFlashbackList().size(), 9);
			
		} else {
			loadFlashback();
		}
		
		flashbackListView.setSeekbar(scroller, 3);
		flashbackListView.setOnItemClickListener(((FlashbackMainAdapter)flashbackListAdapter).getOnItemClickListener());
		
		setTitle(R.string.flashback_list_name, true);
	}
	
	/**
	 * Flashback model will call observer when entity or failure is set
	 */
	protected void loadFlashback() {
		
		scroller.setVisibility(View.INVISIBLE);
		
		model.setLoadingStateListener(this);
		model.reload();
	}
	
	@Override
	public void onLikeClicked(int position) {
		if (isSocialActionAllowed() && !mLikePending) {
			// The entity is remembered because the network callback adjusts its like counter
			// later, so only one like request runs at a time.
			mCurrentFlashbackEntity = (FlashbackEntity) model.getFlashbackList().get(position);
			mLikePending = true;
			performLikeUnlike(mCurrentFlashbackEntity);
		}
	}
	@Override
	public void onItemClicked(int position) {
		Log.d(TAG, "onItemClicked: " + position);
		// The tapped entity's id and name become the sid and title of the child screen, and
		// position is kept so buildGui can select this row again.
		FlashbackEntity flashbackEntity = (FlashbackEntity) model.getFlashbackList().get(position);
		final int id = flashbackEntity.getId();
		final String name = flashbackEntity.getName();
		pushFragment(new FlashbackFragmentChildren(id, name), "flashTagDeep", true);
		loadingFirstTime = true;
		scrollToItem = position;
	}

	private void performLikeUnlike(FlashbackEntity flashbackEntity) {
		if (mLikeAction == null) {
			mLikeAction = new LikeAction();
		}
		// if FlashbackEntity is user liked, then request UNLIKE action
		boolean isLike = !flashbackEntity.isUserLiked();
		mLikeAction.setIsLike(isLike);
		mLikeAction.setShowId(String.valueOf(flashbackEntity.getId()));
		mLikeAction.perform(this, this, this);
	}

	public void handleLikeAction(NetworkAsyncTask task) {
		mLikePending = false;
		// Tags other than like and unlike change no counter but still save the entity and redraw.
		switch (task.getTag()) {
			case LikeAction.LIKE_TAG:
				// successfully liked, increase entity's like counter
				mCurrentFlashbackEntity.increaseLike();
				break;
			case LikeAction.UNLIKE_TAG:
				// success unlike, decrease entity's like counter
				mCurrentFlashbackEntity.decreaseLike();
				break;
		}
		
		// The cache entry is keyed by the model's own request, so the next cached read of this
		// list shows the new like count.
		saveFlashbackInCache();
		refreshAdapter();
	}

	@Override
	public void onProgressCancel() {
		// A cancelled like request reports neither success nor failure.
		mLikePending = false;
		super.onProgressCancel();
	}

	@Override
	public void onRequestFail(NetworkAsyncTask task, NetworkError error) {
		// An already-liked or already-unliked error is treated like a success, and the counter is
		// adjusted according to the task's tag.
		if (error.isAlreadyLikedError() || error.isAlreadyUnikedError()) {
			handleLikeAction(task);
		} else if (task.getRequest().getPath().equals("Flashback/User")) {
			super.onRequestFail(task, error);
			refreshFlashback.clearAnimation();
			refreshFlashback.setImageResource(R.drawable.button_refresh);
			refreshAdapter();
			flashbackListView.onRefreshComplete();
			showFooterCheck(model.getEntity().getPageNumber(), model.getEntity().getPageCount());
		} else {
			// Any other failure ends the pending like so that the user can try again.
			mLikePending = false;
			super.onRequestFail(task, error);
		}
	}

	@Override
	public void onRequestSuccess(NetworkAsyncTask task, BaseResponse response) {
		// Every success reaching this fragment is routed to the like handler.
		handleLikeAction(task);
	}

	public void saveFlashbackInCache() {
		// The cache is created lazily with the user id current at that moment and is reused
		// afterwards.
		if (mCache == null) {
			String userId = UserInfo.sharedUserInfo().getUserId();
			mCache = new NetworkResponseCache(DaldatroApplication.getContext(), userId, ObjectsRepository.getInstance());
		}
		String key = NetworkResponseCache.getUniqueKey(model.getNetworkTask()
				.getRequest());
		mCache.saveToCache(key, model.getEntity(), false);
	}
	
	@Override
	protected void refreshAdapter() {
		if(flashbackListAdapter != null) {
			((FlashbackMainAdapter)flashbackListAdapter).setFlashbackList(this.model.getFlashbackList());
			flashbackListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onEntitySet(BaseEntityModel entityModel) {
		FlashbackModel flashbackModel = (FlashbackModel) entityModel;
		if (entityModel != null) {
			refreshAdapter();
			flashbackListView.onRefreshComplete();
			showFooterCheck(flashbackModel.getEntity().getPageNumber(), flashbackModel.getEntity().getPageCount());
			// Shows the scroller again after loadFlashback hid it.
			scroller.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRefresh() {
		// Paging detaches the loading-state listener that loadFlashback sets, then asks the model
		// for more.
		model.setLoadingStateListener(null);
		model.loadMore();
	}

	@Override
	protected void loadFlashback(boolean isRefreshing) {};

	@Override
	protected void loadFlashbackMore(ApiRequestWrapper next) {};

	@Override
	protected ApiRequestWrapper loadFlashbackParams() {
		return null;
	}

	@Override
	protected ApiRequestWrapper loadFlashbackParamsWithNextPage() {
		return null;
	}
}
