/*
 * Fetches the current game data version and the stake step, minimum and maximum, cached for an
 * hour unless caching is turned off for one request. The version id can then be given to the drum
 * and combination requests so they match this data.
 */
package lt.telnolor.tiketaapp.model.game;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

/**
 * Current game data version and stake limits from SlotMachine/Version. A spin answer carries the
 * same object as "NewVersion".
 */
public class VersionModel extends BaseEntityModel<VersionModel.VersionResponse> {

    /**
     * True by default; setting it to false affects only the next task built, as
     * createServerAsyncTask sets it back to true.
     */
    private boolean mCacheEnabled = true;

    public static class VersionResponse extends BaseResponse {

        @JsonProperty("VersionID")
        private String mVersionId;

        /**
         * Step, Min and Max come as strings, while BetsModel.setStep, setMinStake and setMaxStake
         * take ints, so they must be parsed first.
         */
        @JsonProperty("Step")
        private String mStep;

        @JsonProperty("Min")
        private String mMin;

        @JsonProperty("Max")
        private String mMax;

        public String getVersionId() {
            return mVersionId;
        }

        public String getStep() {
            return mStep;
        }

        public String getMin() {
            return mMin;
        }

        public String getMax() {
            return mMax;
        }
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        // cached for 60 minutes, like the symbols; a disabled cache applies to one request only
        CachedNetworkAsyncTask asyncTask = new CachedNetworkAsyncTask("SlotMachine/Version", VersionResponse.class, DateUtils.HOUR_IN_MILLIS);
        // The task keeps the value passed here, even though the field is set back to true on the
        // next line.
        asyncTask.setCacheEnabled(mCacheEnabled);
        if (!mCacheEnabled) {
            mCacheEnabled = true;
        }
        return asyncTask;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        mCacheEnabled = cacheEnabled;
    }
}
