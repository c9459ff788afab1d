/*
 * Builds a share request for an event or show and reacts to its result. A failure is handed on to
 * the social listener that perform stored, and a success shows a completion dialog on the fragment
 * given at construction. The class implements RequestListener, so it can be passed to perform as
 * the request listener and receive both callbacks.
 */
package lt.telnolor.tiketaapp.model.social;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.daldatro.app.R;

@Deprecated
public class ShareAction extends SocialAction implements NetworkAsyncTask.RequestListener {

    public static final int SHARE_TAG = 666;

    private String mShowId;
    private String mEventId;
    
    /**
     * This is null when the object is built with the no-argument constructor, in which case a
     * successful share shows nothing.
     */
    private BaseFragment frag;

    public ShareAction(BaseFragment baseFragment) {
		frag = baseFragment;
	}
    
    public ShareAction() {
	}

	@Override
    public NetworkAsyncTask createRequest() {
        NetworkAsyncTask asyncTask = new NetworkAsyncTask("Event/Share");
        asyncTask.setTag(SHARE_TAG);
        // Uses the same id precedence as a like: event id first, then show id, otherwise no id.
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

	@Override
	public void onRequestFail(NetworkAsyncTask task, NetworkError error) {
		// mSocialListener is assigned only inside perform, so failures are forwarded only after
		// perform has run with a non-null listener.
		if (mSocialListener != null) {
			mSocialListener.onRequestFail(task, error);
		}
	}

	@Override
	public void onRequestSuccess(NetworkAsyncTask task, BaseResponse response) {
		if(frag != null){
			frag.showDialog(
					Utils.getString(frag.getActivity()
					, R.string.fb_share_completed));
		}
	}
}
