/*
 * Network task that keeps parsed responses in a per-user local cache. doInBackground returns a
 * stored response while it is younger than the valid interval, and otherwise goes to the network.
 * onPostParseBaseResponse then stores fresh responses. With server cache enabled, the server's
 * cache timestamp decides whether the newly parsed response or the stored one is returned. The
 * cache key is derived from the request in onPreExecute.
 */
package lt.telnolor.tiketaapp.network;

import android.util.Log;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.persistance.ObjectsRepository;

public class CachedNetworkAsyncTask extends NetworkAsyncTask {

    private static final String TAG = CachedNetworkAsyncTask.class.getSimpleName();

    private NetworkResponseCache mCache;
    private boolean mServerCacheEnabled;
    private String mCacheKey;
    private boolean mFoundInCache;

    /**
     * This is the maximum age passed to queryCache. Zero or less turns off cache reads, though
     * network responses are still saved.
     */
    private long mCacheValidInterval;
    private boolean mIsCacheEnabled = true;

    public CachedNetworkAsyncTask(String path, Class<? extends BaseResponse> responseCls, long cacheValidInterval) {
        super(path, responseCls);
        mCacheValidInterval = cacheValidInterval;
        String userId = UserInfo.sharedUserInfo().getUserId();
        // Each task builds its own cache handle with the user id current at construction, the app
        // context and the shared object repository.
        mCache = new NetworkResponseCache(DaldatroApplication.getContext(), userId, ObjectsRepository.getInstance());
    }

    public CachedNetworkAsyncTask(NetworkRequest request, Class<? extends BaseResponse> responseCls, long cacheValidInterval) {
        super(request, responseCls);
        mCacheValidInterval = cacheValidInterval;
        String userId = UserInfo.sharedUserInfo().getUserId();
        mCache = new NetworkResponseCache(DaldatroApplication.getContext(), userId, ObjectsRepository.getInstance());
    }

    public CachedNetworkAsyncTask(String path, long cacheValidInterval) {
        this(path, BaseResponse.class, cacheValidInterval);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The key is computed on the main thread before the background step; doInBackground
        // recomputes it only if it is still null.
        mCacheKey = NetworkResponseCache.getUniqueKey(getRequest());
    }

    @Override
    protected NetworkResponse doInBackground(Void... params) {
        // Example: a positive interval with the cache enabled queries the cache first, while an
        // interval of 0 or setCacheEnabled(false) always goes to the network.
        if (mCacheValidInterval > 0 && isCacheEnabled()) {
            // try to find from cache
            Log.d(TAG, "search in cache...");

            if (mCacheKey == null) {
                mCacheKey = NetworkResponseCache.getUniqueKey(getRequest());
            }

            Object found = mCache.queryCache(mCacheKey, mCacheValidInterval);
            if (found != null) {
                Log.d(TAG, "found in cache.");
                // Marks the hit so that onPostParseBaseResponse, in plain mode, does not write the
                // same object back.
                mFoundInCache = true;
                // The cached object is wrapped in a NetworkResponse so callers get the same type
                // as from a network request.
                NetworkResponse response = new NetworkResponse();
                response.setResponse((BaseResponse) found);
                return response;
            } else {
                Log.d(TAG, "not found in cache.");
                return super.doInBackground(params);
            }
        } else {
            return super.doInBackground(params);
        }
    }

    public void enableServerCache() {
        mServerCacheEnabled = true;
    }

    /**
     * Sets the cache key manually instead of the one derived from the request.
     *
     * @param cacheKey the value to be used as key for cache
     */
    public void setCacheKey(String cacheKey) {
        mCacheKey = cacheKey;
    }

    @Override
    protected BaseResponse onPostParseBaseResponse(BaseResponse response) {
        if (mServerCacheEnabled) {
            // Compares the stored server time for this key with the one just received. An equal or
            // older received time means the stored object is still current.
            long oldServerTime = mCache.queryCacheServerTime(mCacheKey);
            // The response must carry a server cache time, since a null from getServerCacheTime
            // throws NullPointerException here.
            long receivedServerTime = response.getServerCacheTime().getTime();

            Log.d(TAG, "receivedServerTime: " + receivedServerTime + " last time:" + oldServerTime);

            if (oldServerTime >= receivedServerTime) {
                // Example: stored time 100 and received time 100 returns the stored object and
                // only refreshes its local age, whereas received time 120 stores and returns the
                // new response.
                BaseResponse cachedObject = (BaseResponse) mCache.queryCache(mCacheKey);

                Log.d(TAG, "mServerCacheEnabled and (oldServerTime >= receivedServerTime)");
                // If the stored object is gone despite a recorded time, the new response and its
                // time are stored together so the pair agrees again.
                if (cachedObject == null) {
                    Log.v(TAG, "object found in cache earlier, but now is null:" + getRequest().getPath());
                    mCache.saveCacheServerTime(mCacheKey, receivedServerTime);
                    mCache.saveToCache(mCacheKey, response);
                    cachedObject = response;
                }

                // Resets the local age so the entry counts as fresh for another full interval.
                mCache.updateToCacheTime(mCacheKey);
                return cachedObject;
            } else {
                mCache.saveCacheServerTime(mCacheKey, receivedServerTime);
                mCache.saveToCache(mCacheKey, response);
                return response;
            }
        } else {
            // Without server cache, each network response replaces the stored entry, while a cache
            // hit is left untouched.
            if (!mFoundInCache) {
                Log.d(TAG, "saving in cache...");
                mCache.saveToCache(mCacheKey, response);
                Log.d(TAG, "saved.");
            }
            return response;
        }
    }

    /**
     * Reads with no age limit, so it can return an entry older than the valid interval; it returns
     * null when nothing is stored under the key.
     */
    public BaseResponse getCachedResponse() {
        return (BaseResponse) mCache.queryCache(mCacheKey);
    }

    public boolean isCacheEnabled() {
        return mIsCacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        mIsCacheEnabled = cacheEnabled;
    }
}
