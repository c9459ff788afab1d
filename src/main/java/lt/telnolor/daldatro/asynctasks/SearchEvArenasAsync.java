/*
 * Fetches the list of event arenas for search and passes it to an ISearchEvArenasLoadedListiner.
 * The constructor sets the endpoint on the caller's wrapper, and onPreExecute adds the base
 * parameters before the inherited request runs. When the call succeeds, the JSON under "Root" is
 * parsed into a SearchArenasResponse and passed to eventSearchArenasLoaded. An IOException leads
 * to eventSearchArenasError instead.
 */
package lt.telnolor.daldatro.asynctasks;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lt.telnolor.daldatro.data.SearchArenasResponse;
import lt.telnolor.daldatro.interfaces.ISearchEvArenasLoadedListiner;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class SearchEvArenasAsync extends BaseAsyncTask
{

	/**
	 * sets listener and api request
	 * @param listener
	 * @param request
	 */
	public SearchEvArenasAsync(ISearchEvArenasLoadedListiner listener, ApiRequestWrapper request)
	{
		super();
		this.mListener = listener;
		this.request = request;
		// Unlike the purchase tasks, no request parameters are logged here.
		this.request.setRequest("Search/Event/Arenas");

	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		addBaseParameters();
	}

	/**
	 * Handling succeeded call
	 */
	@Override
	protected void onRequestSucceed(ApiResponseWrapper response)
	{
		SearchArenasResponse result = null;
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		// The unwrap setting and withRootName("Root") below mean only the object under the
		// top-level Root key is mapped.
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		try
		{

			result = mapper.reader(SearchArenasResponse.class).withRootName("Root").readValue(response.getJsonResponse());
			((ISearchEvArenasLoadedListiner) mListener).eventSearchArenasLoaded(result);
		}
		catch (IOException e)
		{
			// The error callback takes no arguments, so the listener cannot tell why parsing
			// failed.
			e.printStackTrace();
			((ISearchEvArenasLoadedListiner) mListener).eventSearchArenasError();
		}
	}

}
