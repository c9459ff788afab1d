/*
 * Loads the user's flashback feed through the cached network task and sends the result to one of
 * two listener callbacks. The loadMore flag chooses between the first-load callback and the
 * load-more callback. A null response is reported to the listener as a request failure with the
 * error's message.
 */
package lt.telnolor.daldatro.asynctasks;

import lt.telnolor.daldatro.interfaces.IFlashbackLoadedListener;
import lt.telnolor.daldatro.models.ShowFlashback;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkResponse;

public class FlashbackAsync extends CachedNetworkAsyncTask {	
	public static final String FLASHBACK_KEY = "flashback";
	private IFlashbackLoadedListener mListener;
	private boolean loadMore;

	public FlashbackAsync(IFlashbackLoadedListener listener, boolean loadMore, long cacheExpirationTime) {
		super("Flashback/User", ShowFlashback.class, cacheExpirationTime);
		this.mListener = listener;
		this.loadMore = loadMore;
		enableServerCache();
	}

	

		@Override
		protected void onPostExecute(NetworkResponse networkResponse) {
			super.onPostExecute(networkResponse);

			ShowFlashback response = (ShowFlashback) networkResponse.getResponse();
            			
			if (response != null) {
				if (!loadMore) {
					mListener.flashbackLoaded(response);
				} else {
					mListener.flashbackLoadedMore(response);
				}
			} else {
				// This assumes getError() is set whenever the response is null; its message is
				// what the listener receives.
				mListener.onRequestExceptionFail(networkResponse.getError().getMessage());
			}
		}
		
}
