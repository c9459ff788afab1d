/*
 * Keeps one entity loaded from the server, along with its loading flags, and reports to optional
 * observers. load asks the subclass for a NetworkAsyncTask, registers this model as its request
 * listener and runs it. On success, the response passes through handleResponse into setEntity,
 * which notifies the entity observer. Failure or cancellation clears the loaded flag and marks the
 * model dirty. The listeners and the task are transient, so a deserialized model keeps only the
 * entity, its flags, the expiry date and the error model, and its observers must be set again.
 */
package lt.telnolor.daldatro.general;

import java.io.Serializable;
import java.util.Date;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.tiketaapp.model.logger.ErrorLoggingModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;

/**
 * Base class for an entity that is loaded from server.
 */
public abstract class BaseEntityModel<T extends BaseResponse> implements NetworkAsyncTask.RequestListener,
		NetworkAsyncTask.CancelListener, Serializable {

	private T mEntity;
	private boolean mIsLoading;
	private boolean mIsDirty;
	private boolean mLoaded;
	private transient EntityObserver mEntityObserver;
	private transient LoadingStateListener mLoadingStateListener;
	private transient NetworkAsyncTask mRequest;
	private transient FailureObserver mFailureObserver;
	private Date mValidUntil;
	private ErrorLoggingModel mErrorLoggingModel;

	public interface EntityObserver {
		public void onEntitySet(BaseEntityModel entityModel);
	}

	public interface FailureObserver {
		void onRequestFail(NetworkAsyncTask task, NetworkError e);
	}

	public T getEntity() {
		return mEntity;
	}

	public void setEntity(T entity) {
		// The comparison is by reference, so setting the same instance again notifies no one.
		if (mEntity != entity) {
			mEntity = entity;
			if (mEntityObserver != null) {
				mEntityObserver.onEntitySet(this);
			}
		}
	}
	public void setFailureObserver(FailureObserver failureObserver) {
		this.mFailureObserver = failureObserver;
	}

	public LoadingStateListener getLoadingStateListener() {
		return mLoadingStateListener;
	}

	public void setLoadingStateListener(LoadingStateListener loadingStateListener) {
		this.mLoadingStateListener = loadingStateListener;
	}

	public EntityObserver getEntityObserver() {
		return mEntityObserver;
	}

	public void setEntityObserver(EntityObserver entityObserver) {
		mEntityObserver = entityObserver;
	}

	public void load() {
		// mIsLoading blocks a second request while one is running; the call just returns.
		if (mIsLoading) {
			return;
		}

		mLoaded = false;
		mIsLoading = true;
		mRequest = createServerAsyncTask();
		if (mLoadingStateListener != null) {
			// The loading listener hears of the start before the request listener is attached and
			// before execute.
			mLoadingStateListener.onLoadStarted(mRequest);
		}

		mRequest.setRequestListener(this);

		int cacheTime = cacheTime();
		if (cacheTime > 0) {
			throw new UnsupportedOperationException("cache not supported, just for now...");
		}

		mRequest.execute();
	}

	public void handleResponse(T entity) {
		setEntity(entity);
	}

	public NetworkAsyncTask getNetworkTask() {
		return mRequest;
	}

	/**
	 * This replaces the task reference only and leaves the loading flags as they are.
	 */
	public void setmRequest(NetworkAsyncTask request) {
		this.mRequest = request;
	}

	protected abstract NetworkAsyncTask createServerAsyncTask();

	/**
	 * This only marks the model dirty; it does not start a load.
	 */
	public void needsReloadFromServer() {
		mIsDirty = true;
	}



	@Override
	public void onCancelled(NetworkAsyncTask request) {
		mLoaded = false;
		mIsLoading = false;
		mIsDirty = true;
	}

	@Override
	public void onRequestFail(NetworkAsyncTask request, NetworkError e) {
		// The failure observer is told first, then the loading listener, and only after that are
		// the flags reset.
		if (mFailureObserver != null) {
			mFailureObserver.onRequestFail(request, e);
		}
		if (mLoadingStateListener != null) {
			mLoadingStateListener.onLoadEnded(request);
		}
		mLoaded = false;
		mIsLoading = false;
		mIsDirty = true;
	}

	@Override
	public void onRequestSuccess(NetworkAsyncTask request, BaseResponse response) {

		// The cast is unchecked; the task from createServerAsyncTask must return a response of
		// type T.
		handleResponse((T) response);

		// The flags change only after handleResponse. An entity observer called from setEntity
		// therefore still sees mIsLoading as true, and onLoadEnded comes last.
		mLoaded = true;
		mIsLoading = false;
		mIsDirty = false;
		if (mLoadingStateListener != null) {
			mLoadingStateListener.onLoadEnded(request);
		}
	}

	/**
	 * Cache time of this entity's data. Caching is not supported, so any value
	 * above 0 (zero) makes {@link #load()} throw.
	 */
	protected int cacheTime() {
		return 0;
	}
}
