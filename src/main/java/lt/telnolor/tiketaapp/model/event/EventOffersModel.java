/*
 * Fetches the offers for an event or show from Event/ShowOffers with a ten-minute client cache and
 * exposes them through OffersResponse. When both ids are set, the event id takes precedence over
 * the show id in the request parameters.
 */
package lt.telnolor.tiketaapp.model.event;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.entity.event.EventOffer;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class EventOffersModel extends BaseEntityModel<EventOffersModel.OffersResponse> {

    /**
     * Jackson maps the response's "Offer" array onto mOffers; getOffers hands back that list
     * itself, which is null if the field was absent.
     */
    public static class OffersResponse extends BaseResponse {

        private static final long serialVersionUID = -351106812515937738L;

        @JsonProperty("Offer")
        private ArrayList<EventOffer> mOffers;

        public ArrayList<EventOffer> getOffers() {
            return mOffers;
        }
    }

    private String mEventId;
    private String mShowId;

    public EventOffersModel() {
        super();
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {

        final String urlPath = "Event/ShowOffers";
        CachedNetworkAsyncTask networkTask = new CachedNetworkAsyncTask(urlPath, OffersResponse.class, DateUtils.MINUTE_IN_MILLIS * 10);

        // At most one id parameter is sent: EID if set, otherwise SID, otherwise none.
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
