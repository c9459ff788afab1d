/*
 * Sends a ticket release request with no listener attached. onRequestSucceed ignores the response,
 * and handleErrors is overridden to return null. The constructor only sets the endpoint on the
 * caller's wrapper, and onPreExecute adds the base parameters before the inherited request runs.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class PurchaseReservationReleaseAsynch extends BaseAsyncTask
{
	private static final String TAG = PurchaseReservationReleaseAsynch.class.getSimpleName();
	

	
	/**
	 * sets api request
	 * @param request
	 */
	public PurchaseReservationReleaseAsynch( ApiRequestWrapper request)
	{
		super();
		
		// mListener is not assigned here, so no caller is notified of the outcome.
		this.request = request;
		this.request.setRequest("Purchase/Tickets/Release");
		Log.i(TAG, "Request " + request.getRequestParameters().toString());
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
		

	}


	/**
	 * This replaces the inherited error handling for this call and returns no error response
	 * object.
	 */
	@Override
	protected BaseResponse handleErrors( ApiResponseWrapper response ) throws Exception
	{
		return null;
	}

	
	
}
