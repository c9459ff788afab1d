package lt.telnolor.tiketaapp.model.game;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

/**
 * Asks SlotMachine/CanTakePrize whether the user may take a prize now ("1") or not ("0", then
 * with the NextPrizeDate from which it is allowed again).
 */
public class CanTakePrizeModel extends BaseEntityModel<CanTakePrizeModel.CanTakePrizeResponse> {

    public static class CanTakePrizeResponse extends BaseResponse {

        @JsonProperty("CanTakePrize")
        private String mCanTakePrize;

        @JsonProperty("NextPrizeDate")
        private String mNextPrizeDate;

        public String getCanTakePrize() {
            return mCanTakePrize;
        }

        public String getNextPrizeDate() {
            return mNextPrizeDate;
        }
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        return new NetworkAsyncTask("SlotMachine/CanTakePrize", CanTakePrizeResponse.class);
    }
}
