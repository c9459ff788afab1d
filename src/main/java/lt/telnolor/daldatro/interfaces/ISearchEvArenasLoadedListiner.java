/*
 * Arena search outcome: an error with no text, or a SearchArenasResponse, besides the inherited
 * exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.SearchArenasResponse;

public interface ISearchEvArenasLoadedListiner extends IRequestListener {
	public void eventSearchArenasError();
	public void eventSearchArenasLoaded(SearchArenasResponse response);
}
