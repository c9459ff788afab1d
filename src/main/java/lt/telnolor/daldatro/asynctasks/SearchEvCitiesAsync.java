/*
 * Fetches the cities that have events and passes them to an ISearchEvCitiesLoadedListener. The
 * constructor sets the endpoint on the caller's wrapper, and onPreExecute adds the base parameters
 * before the inherited request runs. On success the JSON under "Root" is parsed into a
 * SearchCitiesResponse and given to eventSearchCitiesLoaded. An IOException during parsing
 * triggers eventSearchCitiesError instead.
 */
package lt.telnolor.daldatro.asynctasks;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lt.telnolor.daldatro.data.SearchCitiesResponse;
import lt.telnolor.daldatro.interfaces.ISearchEvCitiesLoadedListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class SearchEvCitiesAsync extends BaseAsyncTask
{
	/**
	 * sets listener and api request
	 * @param listener
	 * @param request
	 */
	public SearchEvCitiesAsync(ISearchEvCitiesLoadedListener listener, ApiRequestWrapper request)
	{
		super();
		this.mListener = listener;
		this.request = request;
		// The endpoint goes onto the wrapper instance passed by the caller, which this task keeps
		// by reference.
		this.request.setRequest("Search/Event/Cities");

	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		//Data parameters
		addBaseParameters();
	}

	/**
	 * Handling succeeded call
	 */
	@Override
	protected void onRequestSucceed(ApiResponseWrapper response)
	{
		SearchCitiesResponse result = null;
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		// The unwrap setting and withRootName("Root") make the reader map only the contents of the
		// top-level Root key.
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		try
		{

			result = mapper.reader(SearchCitiesResponse.class).withRootName("Root").readValue(response.getJsonResponse());
			((ISearchEvCitiesLoadedListener) mListener).eventSearchCitiesLoaded(result);
		}
		catch (IOException e)
		{
			// The error callback carries no details, and the stack trace is printed only locally.
			e.printStackTrace();
			((ISearchEvCitiesLoadedListener) mListener).eventSearchCitiesError();
		}
	}
}
