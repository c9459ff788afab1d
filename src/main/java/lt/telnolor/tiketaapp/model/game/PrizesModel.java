/*
 * Loads the prize list from SlotMachine/Prizes through a cached request, and setDirty makes the
 * next load skip the cache once.
 */
package lt.telnolor.tiketaapp.model.game;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.models.PrizeEntity;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class PrizesModel extends BaseEntityModel<PrizesModel.PrizesResponse> {

    /**
     * One-shot flag: createServerAsyncTask disables the cache for the task it builds and then
     * clears the flag, so later requests use the cache again.
     */
    private boolean mIsDirty;

    public static class PrizesResponse extends BaseResponse {

        /**
         * Filled by Jackson from the Prize array of the reply.
         */
        @JsonProperty("Prize")
        private ArrayList<PrizeEntity> mPrizes;

        public ArrayList<PrizeEntity> getPrizes() {
            return mPrizes;
        }


    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        // cached for 15 minutes
        CachedNetworkAsyncTask asyncTask = new CachedNetworkAsyncTask("SlotMachine/Prizes", PrizesResponse.class, 900000L);
        if (mIsDirty) {
            asyncTask.setCacheEnabled(false);
            mIsDirty = false;
        }
        return asyncTask;
    }

    public void setDirty(boolean isDirty) {
        mIsDirty = isDirty;
    }
}
