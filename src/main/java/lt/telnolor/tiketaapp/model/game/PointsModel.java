/*
 * Fetches the player's point balance as a plain, uncached request, so every load asks the server
 * again.
 */
package lt.telnolor.tiketaapp.model.game;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

/**
 * The player's game points from SlotMachine/Points; never cached.
 */
public class PointsModel extends BaseEntityModel<PointsModel.PointsResponse> {

    public static class PointsResponse extends BaseResponse {

        /**
         * Kept as the JSON string; it has to be parsed to a number before it can go to the
         * int-based BetsModel.
         */
        @JsonProperty("Points")
        private String mPoints;

        public String getPoints() {
            return mPoints;
        }
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        return new NetworkAsyncTask("SlotMachine/Points", PointsResponse.class);
    }
}
