/*
 * Loads promoted top events and gives their event list to an ITopEventsLoadedListener. It sets no
 * endpoint itself and does not override onPreExecute. The path and parameters therefore come from
 * the caller's wrapper and the base class.
 */
package lt.telnolor.daldatro.asynctasks;

import lt.telnolor.daldatro.interfaces.ITopEventsLoadedListener;
import lt.telnolor.daldatro.models.ShowPromoEvent;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class TopEventsAsync extends BaseAsyncTask
{
	
	/***
	 * sets listener and api request
	 * @param listener
	 * @param request
	 */
	public TopEventsAsync(ITopEventsLoadedListener listener, ApiRequestWrapper request)
	{
		super();
		this.mListener = listener;
		this.request = request;
	}


	/**
	 * Handling succeeded loading of event list
	 */
	@Override
	protected void onRequestSucceed(ApiResponseWrapper response) throws Exception
	{		
		// This uses the mapper field inherited from BaseAsyncTask, not a local one. Parse
		// exceptions leave this method, because it declares throws Exception, and are not reported
		// to the listener here.
		ShowPromoEvent result = mapper.reader(ShowPromoEvent.class).withRootName("Root").readValue(response.getJsonResponse());
		((ITopEventsLoadedListener) mListener).topEventsLoaded(result.getEvents());
	}

	
}
