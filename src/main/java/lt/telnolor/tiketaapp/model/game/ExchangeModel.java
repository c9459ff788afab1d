/*
 * Sends one prize exchange to the server and holds its answer. The prize id set beforehand is
 * added as the PrizeID parameter. The answer is not cached, so each load makes a new request.
 * Which of the response fields are filled depends on the kind of prize.
 */
package lt.telnolor.tiketaapp.model.game;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

/**
 * Exchanges game points for a prize through SlotMachine/Exchange; call setPrizeId before load.
 * A discount prize answers with a Code, a ticket prize with a Result and TicketID.
 */
public class ExchangeModel extends BaseEntityModel<ExchangeModel.ExchangeResponse> {

    /**
     * Kept between loads, so a second load without a new setPrizeId asks for the same prize again.
     */
    private String mPrizeId;

    public void setPrizeId(String prizeId) {
        mPrizeId = prizeId;
    }

    public static class ExchangeResponse extends BaseResponse {

        @JsonProperty("Code")
        private String mCode;

        @JsonProperty("EventName")
        private String mEventName;

        /**
         * Result and TicketID are kept as raw strings with no parsing here; null when the answer
         * left them out.
         */
        @JsonProperty("Result")
        private String mResult;

        @JsonProperty("TicketID")
        private String mTicketID;

        public String getCode() {
            return mCode;
        }

        public String getEventName() {
            return mEventName;
        }

        public String getResult() {
            return mResult;
        }

        public String getTicketID() {
            return mTicketID;
        }
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        NetworkAsyncTask asyncTask = new NetworkAsyncTask("SlotMachine/Exchange", ExchangeResponse.class);
        // With no prize id the request goes out without a PrizeID parameter.
        if (mPrizeId != null) {
            asyncTask.addParameter("PrizeID", mPrizeId);
        }
        return asyncTask;
    }
}
