/*
 * Loads the buyers list for one event or show from the Event/Buyers endpoint, with a ten-minute
 * client cache, and exposes it through FriendsResponse. Callers set an event id or a show id
 * before the request is built, and the event id wins when both are set.
 */
package lt.telnolor.tiketaapp.model.event;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.entity.event.EventFriend;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class EventFriendsModel extends BaseEntityModel<EventFriendsModel.FriendsResponse> {

    /**
     * Jackson fills mFriends from the response's "Buyer" array; getFriends returns that list
     * itself, which is null when the field was absent.
     */
    public static class FriendsResponse extends BaseResponse {
        @JsonProperty("Buyer")
        private ArrayList<EventFriend> mFriends;

        public ArrayList<EventFriend> getFriends() {
            return mFriends;
        }
        
    }

    private String mEventId;
    private String mShowId;

    public EventFriendsModel() {
        super();
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {

        final String urlPath = "Event/Buyers";
        CachedNetworkAsyncTask networkTask = new CachedNetworkAsyncTask(urlPath, FriendsResponse.class, DateUtils.MINUTE_IN_MILLIS * 10);

        // At most one id goes out: EID if an event id is set, otherwise SID, and with neither set
        // the request carries no id parameter.
        if (mEventId != null) {
            networkTask.addParameter("EID", mEventId);
        }
        else if (mShowId != null) {
            networkTask.addParameter("SID", mShowId);
        }

        return networkTask;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setShowId(String showId) {
        mShowId = showId;
    }
}
