/*
 * Fetches details of a single slot-machine prize. setPrizeId stores the ID, and
 * createServerAsyncTask builds a SlotMachine/PrizeInfo request that carries it as the PrizeID
 * parameter and names PrizeInfoResponse as the response class. Jackson fills PrizeInfoResponse
 * from the reply's JSON fields through @JsonProperty, including a list of Pricing entries, each a
 * price string with a currency code. The ID is read only when the task is built, so it must be set
 * before then.
 */
package lt.telnolor.tiketaapp.model.game;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class PrizeInfoModel extends BaseEntityModel<PrizeInfoModel.PrizeInfoResponse> {

    /**
     * Read only in createServerAsyncTask; null leaves the PrizeID parameter out of the request.
     */
    private String mPrizeId;

    public void setPrizeId(String prizeId) {
        mPrizeId = prizeId;
    }

    /**
     * One entry of the PricingClass array; the price stays a string, so formatting works on its
     * text.
     */
    public static class Pricing extends BaseResponse {

        @JsonProperty("Price")
        private String mPrice;

        public String getPrice() {
            return mPrice;
        }

        /**
         * Drops trailing zeros after a decimal point, then a dot left at the end: "12.500" becomes
         * "12.5", and "12.00" becomes "12." and then "12". The dot check keeps whole numbers such
         * as "100" from losing their zeros. mPrice must be non-null.
         */
        public String getPriceFormatted() {
            if (mPrice.indexOf(".") < 0) {
                return mPrice;
            } else {
                return mPrice.replaceAll("0*$", "").replaceAll("\\.$", "");
            }
        }

        @JsonProperty("CurrencyCode")
        private String mCurrencyCode;


        public void setPrice(String price) {
            mPrice = price;
        }

        public String getCurrencyCode() {
            return mCurrencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            mCurrencyCode = currencyCode;
        }


    }

    /**
     * Mirrors the PrizeInfo reply; every field except the pricing list is kept as the string sent.
     */
    public static class PrizeInfoResponse extends BaseResponse {

        @JsonProperty("ShowName")
        private String mShowName;

        @JsonProperty("PrizeID")
        private String mPrizeId;

        @JsonProperty("Points")
        private String mPoints;

        @JsonProperty("ValidTo")
        private String mValidTo;

        @JsonProperty("Type")
        private String mType;

        @JsonProperty("PricingClass")
        private ArrayList<Pricing> mPricings;

        @JsonProperty("DateTimeStart")
        private String mDateTimeStart;

        @JsonProperty("EventName")
        private String mEventName;

        @JsonProperty("Description")
        private String mDescription;

        @JsonProperty("Caption")
        private String mCaption;

        @JsonProperty("City")
        private String mCity;

        @JsonProperty("Discount")
        private String mDiscount;

        @JsonProperty("Arena")
        private String mArena;



        public PrizeInfoResponse() {
        }


        /**
         * True only for the Type strings "3" and "4". mType must be set, since equals is called on
         * it.
         */
        public boolean isForClubMember() {
            return (mType.equals("3") || mType.equals("4"));
        }

        public String getPrizeId() {
            return mPrizeId;
        }

        public String getPoints() {
            return mPoints;
        }

        public String getValidTo() {
            return mValidTo;
        }

        public String getType() {
            return mType;
        }

        public String getDateTimeStart() {
            return mDateTimeStart;
        }

        public String getEventName() {
            return mEventName;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getCity() {
            return mCity;
        }

        public String getDiscount() {
            return mDiscount;
        }

        public String getArena() {
            return mArena;
        }

        public String getCaption() {
            return mCaption;
        }

        public ArrayList<Pricing> getPricings() {
            return mPricings;
        }

        public void setPricings(ArrayList<Pricing> pricings) {
            mPricings = pricings;
        }

        public String getShowName() {
            return mShowName;
        }

        public void setShowName(String showName) {
            mShowName = showName;
        }

    }


    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        // PrizeID is added only when an ID was set; otherwise the request goes out without it.
        NetworkAsyncTask asyncTask = new NetworkAsyncTask("SlotMachine/PrizeInfo", PrizeInfoResponse.class);

        if (mPrizeId != null) {
            asyncTask.addParameter("PrizeID", mPrizeId);
        }

        return asyncTask;

    }
}
