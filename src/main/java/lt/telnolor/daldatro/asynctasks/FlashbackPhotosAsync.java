/*
 * Fetches the photos of one flashback, identified by the SID parameter, through the cached network
 * task. It hands them to the listener as either a first load or an extra page, depending on
 * loadMore.
 */
package lt.telnolor.daldatro.asynctasks;

import lt.telnolor.daldatro.interfaces.IFlashbackPhotosLoadedListener;
import lt.telnolor.daldatro.models.ShowFlashbackPhotos;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkResponse;

public class FlashbackPhotosAsync extends CachedNetworkAsyncTask {
	
	private IFlashbackPhotosLoadedListener mListener;
	private boolean loadMore;

	public FlashbackPhotosAsync(IFlashbackPhotosLoadedListener listener, String sid, boolean loadMore, long cacheExpirationTime) {
		super("Flashback/Fotos", ShowFlashbackPhotos.class, cacheExpirationTime);
		this.mListener = listener;
		this.loadMore = loadMore;
		addParameter("SID", sid);
	}

	@Override
	protected void onPostExecute(NetworkResponse networkResponse) {
		super.onPostExecute(networkResponse);

		ShowFlashbackPhotos response = (ShowFlashbackPhotos) networkResponse.getResponse();            			
			
		// When the response is null, neither callback runs and no error is passed to the listener.
		if (response != null) {
			if (!loadMore) {
				mListener.flashbackPhotosLoaded(response);
			} else {
				mListener.flashbackPhotosLoadedMore(response);
			}
		}
	}	
}
