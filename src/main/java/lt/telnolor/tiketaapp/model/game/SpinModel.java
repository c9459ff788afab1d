/*
 * Requests one slot-machine spin. setStake and setVersionId store values that
 * createServerAsyncTask sends as the Points and VersionID parameters of a SlotMachine/Spin
 * request, and the reply is mapped into SpinResponse. That response carries the player's points,
 * the combination ID, the won and lost values and, under NewVersion, a nested
 * VersionModel.VersionResponse.
 */
package lt.telnolor.tiketaapp.model.game;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class SpinModel extends BaseEntityModel<SpinModel.SpinResponse> {

    /**
     * Sent under the name Points; null leaves the parameter out, and the same holds for
     * mVersionId.
     */
    private String mStake;
    private String mVersionId;

    public static class SpinResponse extends BaseResponse {

        @JsonProperty("Points")
        private String mPoints;

        @JsonProperty("CombinationID")
        private String mCombinationID;

        @JsonProperty("NewVersion")
        private VersionModel.VersionResponse mVersion;

        @JsonProperty("Won")
        private String mWon;

        @JsonProperty("Lost")
        private String mLost;

        public String getCombinationID() {
            return mCombinationID;
        }

        /**
         * Returns the reply's Points field, the same key under which the stake is sent in the
         * request.
         */
        public String getAllPoints() {
            return mPoints;
        }

        public String getWon() {
            return mWon;
        }

        public String getLost() {
            return mLost;
        }

        public VersionModel.VersionResponse getVersion() {
            return mVersion;
        }

    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {

        NetworkAsyncTask asyncTask = new NetworkAsyncTask("SlotMachine/Spin", SpinResponse.class);
        if (mStake != null) {
            asyncTask.addParameter("Points", mStake);

        }
        if (mVersionId != null) {
            asyncTask.addParameter("VersionID", mVersionId);
        }
        return asyncTask;

    }

    public void setStake(String stake) {
        mStake = stake;
    }

    public void setVersionId(String versionId) {
        mVersionId = versionId;
    }


}
