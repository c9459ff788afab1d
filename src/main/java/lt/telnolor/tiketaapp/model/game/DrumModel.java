/*
 * Builds the request for the slot machine's reels and reads the answer's "Drum" array. Each Drum
 * holds one reel's position and its symbol ids. The request is cached for an hour unless caching
 * was turned off just before this build. The version id and the cache flag must be set before the
 * task is built, since they are read only then.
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
 * Reels from SlotMachine/Drums, optionally for a given VersionID.
 */
public class DrumModel extends BaseEntityModel<DrumModel.DrumResponse> {

    private String mVersionId;

    private boolean mCacheEnabled = true;

    public static class DrumResponse extends BaseResponse {

        @JsonProperty("Drum")
        private ArrayList<Drum> mDrums;

        public ArrayList<Drum> getDrums() {
            // Null when the answer had no Drum array; callers must check before reading it.
            return mDrums;
        }
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        // cached for 60 minutes, like the symbols; a disabled cache applies to one request only
        CachedNetworkAsyncTask asyncTask = new CachedNetworkAsyncTask("SlotMachine/Drums", DrumResponse.class, DateUtils.HOUR_IN_MILLIS);
        // The flag is copied into the task here; the reset that follows does not change this task.
        asyncTask.setCacheEnabled(mCacheEnabled);
        if (!mCacheEnabled) {
            mCacheEnabled = true;
        }
        if (mVersionId != null) {
            // Null sends the request with no version, so VersionID is added only when set.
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
