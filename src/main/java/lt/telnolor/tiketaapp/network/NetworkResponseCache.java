package lt.telnolor.tiketaapp.network;

import android.content.Context;
import android.util.Log;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.tiketaapp.persistance.ObjectsRepository;
import lt.telnolor.tiketaapp.util.hash.Hash;

/**
 * Keeps responses in the user's ObjectsRepository, with the time each was saved and the server
 * cache time it came with.
 */
public class NetworkResponseCache {

    private static final String TAG = NetworkResponseCache.class.getSimpleName();

    private static final String SAVE_TIME_SUFFIX = "_time";
    private static final String SERVER_TIME_SUFFIX = "_server_time";

    private ObjectsRepository mRepository;

    public NetworkResponseCache(Context context, String userId, ObjectsRepository repository) {
        this.mRepository = repository;
        Log.d(TAG, "cache for user: " + userId);
    }

    /**
     * The same path and parameters (including UID and LangKey) give the same key.
     */
    public static String getUniqueKey(NetworkRequest request) {
        return Hash.md5(request.getPath() + request.getRequestParameters().toString());
    }

    public Object queryCache(String key) {
        return mRepository.get(key);
    }

    /**
     * Returns null when the entry was saved more than maxAge ms ago.
     */
    public Object queryCache(String key, long maxAge) {
        Long savedTime = (Long) mRepository.get(key + SAVE_TIME_SUFFIX);
        if (savedTime == null || System.currentTimeMillis() - savedTime > maxAge) {
            return null;
        }
        return queryCache(key);
    }

    public void saveToCache(String key, BaseResponse response) {
        saveToCache(key, response, true);
    }

    /**
     * Without updateTime the entry keeps the time of its last save, so an edited copy does not
     * live longer than the one fetched.
     */
    public void saveToCache(String key, BaseResponse response, boolean updateTime) {
        mRepository.save(key, response);
        if (updateTime || mRepository.get(key + SAVE_TIME_SUFFIX) == null) {
            updateToCacheTime(key);
        }
    }

    public void updateToCacheTime(String key) {
        mRepository.save(key + SAVE_TIME_SUFFIX, System.currentTimeMillis());
    }

    /**
     * Returns 0 when no server time is stored.
     */
    public long queryCacheServerTime(String key) {
        Long serverTime = (Long) mRepository.get(key + SERVER_TIME_SUFFIX);
        return serverTime == null ? 0 : serverTime;
    }

    public void saveCacheServerTime(String key, long serverTime) {
        mRepository.save(key + SERVER_TIME_SUFFIX, serverTime);
    }
}
