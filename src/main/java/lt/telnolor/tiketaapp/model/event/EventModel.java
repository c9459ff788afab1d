/*
 * Loads full info for one event by its event id and can store the loaded result in a per-user
 * response cache. Requests use a five-minute client cache and have server caching enabled.
 * saveEvent writes the current entity under a key derived from the last network task's request, so
 * it needs a completed load first.
 */
package lt.telnolor.tiketaapp.model.event;

import android.text.format.DateUtils;

import java.io.Serializable;

import lt.telnolor.daldatro.data.EventInfoResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkResponseCache;
import lt.telnolor.tiketaapp.persistance.ObjectsRepository;

public class EventModel extends BaseEntityModel<EventInfoResponse> implements Serializable {


    private static final long serialVersionUID = 5662220629241718205L;
    private String mEventId;
    /**
     * Transient, so it is dropped on serialization and rebuilt lazily in saveEvent.
     */
    private transient NetworkResponseCache mCache;

    public EventModel() {
        super();
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        // An event id is required; building a request without one fails here instead of sending a
        // request with no EID.
        if (mEventId == null) {
            throw new IllegalArgumentException("eventId cannot be null");
        }

        final String urlPath = "Event/InfoTest";
        CachedNetworkAsyncTask networkTask = new CachedNetworkAsyncTask(urlPath, EventInfoResponse.class, DateUtils.MINUTE_IN_MILLIS * 5);
        networkTask.enableServerCache();
        networkTask.addParameter("EID", mEventId);

        return networkTask;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void saveEvent() {
        // The cache is built on the first save for the user signed in at that moment and kept for
        // later saves by this instance.
        if (mCache == null) {
            String userId = UserInfo.sharedUserInfo().getUserId();
            mCache = new NetworkResponseCache(DaldatroApplication.getContext(), userId, ObjectsRepository.getInstance());
        }

        // The key comes from the request of the last network task, so getNetworkTask must hold the
        // task from a finished load; the entity saved is the one that load produced.
        String cacheKey = NetworkResponseCache.getUniqueKey(getNetworkTask().getRequest());
        mCache.saveToCache(cacheKey, getEntity(), false);
    }

}
