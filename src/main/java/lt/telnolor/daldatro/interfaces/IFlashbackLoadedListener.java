/*
 * Flashback results, with separate callbacks for the first load and for loading more.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.models.ShowFlashback;

public interface IFlashbackLoadedListener extends IRequestListener {
	public void flashbackLoaded(ShowFlashback response);
	public void flashbackLoadedMore(ShowFlashback response);
}
