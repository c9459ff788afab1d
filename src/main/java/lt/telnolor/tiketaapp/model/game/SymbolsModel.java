/*
 * Loads the reel symbols from SlotMachine/Symbols through a request cached for an hour, tagged
 * with a VersionID when one is set. setCacheEnabled(false) makes the next built task bypass the
 * cache, after which createServerAsyncTask turns caching back on. The reply becomes a list of
 * Symbol objects, and getSymbolsIds flattens it to their IDs.
 */
package lt.telnolor.tiketaapp.model.game;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class SymbolsModel extends BaseEntityModel<SymbolsModel.SymbolResponse> {

    private String mVersionId;

    private boolean mCacheEnabled = true;

    public static class SymbolResponse extends BaseResponse {

        @JsonProperty("Symbol")
        private ArrayList<Symbol> mSymbols;

        public ArrayList<Symbol> getSymbols() {
            return mSymbols;
        }

        /**
         * Copies IDs in list order: symbols with IDs 7, 2 and 9 give [7, 2, 9]. mSymbols must be
         * non-null.
         */
        public int[] getSymbolsIds() {
            int[] symbolIds = new int[mSymbols.size()];

            int i = 0;
            for(Symbol symbol : mSymbols) {
                symbolIds[i] = symbol.getSymbolID();
                i++;
            }


            return symbolIds;

        }

    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {

        // cached for 60 minutes; a disabled cache applies to one request only
        CachedNetworkAsyncTask asyncTask = new CachedNetworkAsyncTask("SlotMachine/Symbols", SymbolResponse.class, DateUtils.HOUR_IN_MILLIS);
        // The flag is handed to the task before it is reset, so the disabled state reaches exactly
        // this request.
        asyncTask.setCacheEnabled(mCacheEnabled);
        if (!mCacheEnabled) {
            mCacheEnabled = true;
        }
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
