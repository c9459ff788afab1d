/*
 * Category search outcome: an error with no text, or a SearchCategoriesResponse, besides the
 * inherited exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.SearchCategoriesResponse;

public interface ISearchEvCategoriesLoadedListener extends IRequestListener {
	public void eventSearchCategoriesError();
	public void eventSearchCategoriesLoaded(SearchCategoriesResponse response);
}
