/*
 * Flashback photo results, with separate first-load and load-more callbacks; it does not extend
 * IRequestListener.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.models.ShowFlashbackPhotos;

public interface IFlashbackPhotosLoadedListener {
	public void flashbackPhotosLoaded(ShowFlashbackPhotos response);
	public void flashbackPhotosLoadedMore(ShowFlashbackPhotos response);
}
