/*
 * Builds the request for the slot machine's paying combinations and turns the answer into the
 * symbol sets that a random losing result must avoid. The request is cached for an hour.
 * setVersionId and setCacheEnabled only take effect if they are called before the request task is
 * built, because createServerAsyncTask reads both fields at that moment and then switches the
 * cache back on.
 */
package lt.telnolor.tiketaapp.model.game;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

/**
 * Paying combinations from SlotMachine/Combinations, optionally for a given VersionID.
 */
public class CombinationsModel extends BaseEntityModel<CombinationsModel.CombinationsResponse> {

    /**
     * Null leaves the VersionID parameter off the request; a value is sent as given.
     */
    private String mVersionId;

    private boolean mCacheEnabled = true;

    public static class CombinationsResponse extends BaseResponse {

        @JsonProperty("Combination")
        private ArrayList<Combination> mCombinations;

        public ArrayList<Combination> getCombinations() {
            return mCombinations;
        }

        /**
         * The symbols of every paying combination. A random losing result must not contain any of
         * them.
         */
        public ArrayList<Integer[]> getExcludedCombinations() {
            // The list is empty, never null, when the answer carried no Combination array. Each
            // entry is the combination's own array, not a copy, so changing an entry changes the
            // response.
            ArrayList<Integer[]> excluded = new ArrayList<>();
            if (mCombinations != null) {
                for (Combination combination : mCombinations) {
                    excluded.add(combination.getSymbols());
                }
            }
            return excluded;
        }
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        // cached for 60 minutes, like the symbols; a disabled cache applies to one request only
        CachedNetworkAsyncTask asyncTask = new CachedNetworkAsyncTask("SlotMachine/Combinations", CombinationsResponse.class, DateUtils.HOUR_IN_MILLIS);
        // The task gets the flag's value now, so later changes to mCacheEnabled do not reach a
        // task that is already built.
        asyncTask.setCacheEnabled(mCacheEnabled);
        if (!mCacheEnabled) {
            mCacheEnabled = true;
        }
        // Without a version id the path is requested with no extra parameter.
        if (mVersionId != null) {
            asyncTask.addParameter("VersionID", mVersionId);
        }
        return asyncTask;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        mCacheEnabled = cacheEnabled;
    }

    public void setVersionId(String versionId) {
        mVersionId = versionId;
    }
}
