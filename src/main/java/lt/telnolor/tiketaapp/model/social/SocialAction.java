/*
 * Base for social requests: subclasses build a NetworkAsyncTask in createRequest, and perform
 * attaches the given loading and request listeners to it and runs it only when the social listener
 * allows.
 */
package lt.telnolor.tiketaapp.model.social;

import android.content.Context;

import lt.telnolor.daldatro.general.LoadingStateListener;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;

public abstract class SocialAction {

    protected Context mContext;
    protected ISocialListener mSocialListener;
    
    public abstract NetworkAsyncTask createRequest();
    
    public interface ISocialListener {

        boolean isSocialActionAllowed();

        void onRequestFail(NetworkAsyncTask asyncTask, NetworkError error);
    }
    

    public void perform(
    		LoadingStateListener loadingListener,
    		NetworkAsyncTask.RequestListener requestListener,
    		ISocialListener socialListener) {
    	
    	// The listener is stored before the check so subclass callbacks can reach it later. A null
    	// social listener, or one whose isSocialActionAllowed returns false, means no request is
    	// built or sent and no callback fires.
    	mSocialListener = socialListener;
    	
        if (mSocialListener != null && mSocialListener.isSocialActionAllowed()) {

            NetworkAsyncTask asyncTask = createRequest();
            asyncTask.setLoadingStateListener(loadingListener);
            asyncTask.setRequestListener(requestListener);
            asyncTask.execute();
        }
    }
}
