/*
 * Builds the network request for liking or unliking an event or show: setters fill in the target
 * ids and the direction, and createRequest picks the endpoint, tag and single id parameter from
 * them.
 */
package lt.telnolor.tiketaapp.model.social;

import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

@Deprecated
public class LikeAction extends SocialAction {

    /**
     * These tags let a shared request listener tell like responses apart from unlike responses.
     */
    public static final int LIKE_TAG = 22222;
    public static final int UNLIKE_TAG = 22223;

    private String mShowId;
    private String mEventId;

    /**
     * Defaults to liking, so setIsLike(false) is needed only for an unlike.
     */
    private boolean mIsLike = true;

    @Override
    public NetworkAsyncTask createRequest() {
        NetworkAsyncTask asyncTask;
        if (mIsLike) {
            asyncTask = new NetworkAsyncTask("Event/Like");
            asyncTask.setTag(LIKE_TAG);
        } else {
            asyncTask = new NetworkAsyncTask("Event/Unlike");
            asyncTask.setTag(UNLIKE_TAG);
        }

        // Only one id is sent. The event id wins when both are set, and with neither set the
        // request carries no id.
        if (mEventId != null) {
            asyncTask.addParameter("EID", mEventId);
        } else if (mShowId != null) {
            asyncTask.addParameter("SID", mShowId);
        }
        return asyncTask;
    }

    public void setShowId(String showId) {
        mShowId = showId;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setIsLike(boolean isLike) {
        mIsLike = isLike;
    }
}
