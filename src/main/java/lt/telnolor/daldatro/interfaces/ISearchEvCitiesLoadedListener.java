/*
 * City search outcome: an error with no text, or a SearchCitiesResponse, besides the inherited
 * exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.SearchCitiesResponse;

public interface ISearchEvCitiesLoadedListener extends IRequestListener {
	public void eventSearchCitiesError();
	public void eventSearchCitiesLoaded(SearchCitiesResponse response);
}
