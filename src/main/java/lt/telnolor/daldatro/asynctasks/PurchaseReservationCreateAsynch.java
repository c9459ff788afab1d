/*
 * Creates a purchase reservation and passes the resulting order data to an
 * IPurchaseOrderCreateListener. The constructor sets the endpoint on the caller's request wrapper,
 * and onPreExecute adds the base parameters before the inherited request runs. On success the JSON
 * under "Root" is parsed into a PurchaseCreateOrderResponse. Utils.fillDetailDiscountData then
 * processes it, and only after that is it handed to orderCreationLoaded. An IOException during
 * parsing leads to orderCreationError with an empty message.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IPurchaseOrderCreateListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class PurchaseReservationCreateAsynch extends BaseAsyncTask
{
	private static final String TAG = PurchaseReservationCreateAsynch.class.getSimpleName();
	
	
	
	/**
	 * sets listener interface and parameters, adds request
	 * @param listener
	 * @param request
	 */
	public PurchaseReservationCreateAsynch(IPurchaseOrderCreateListener listener, ApiRequestWrapper request)
	{
		super();
		this.mListener = listener;
		this.request = request;
		// The endpoint is set on the wrapper object the caller passed in, so that shared wrapper
		// now carries this path.
		this.request.setRequest("Purchase/Reservation/Create");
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
		PurchaseCreateOrderResponse orderdata = null;
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		try
		{
			orderdata = mapper.reader(PurchaseCreateOrderResponse.class).withRootName("Root").readValue(response.getJsonResponse());
			// This runs before the listener call, so the listener receives the order after the
			// discount-detail step has processed it, not the raw parsed object.
			Utils.fillDetailDiscountData(orderdata);
			((IPurchaseOrderCreateListener) mListener).orderCreationLoaded(orderdata);
		}
		catch (IOException e)
		{
			// In this branch the listener is never given the order data, only the error callback.
			e.printStackTrace();
			((IPurchaseOrderCreateListener) mListener).orderCreationError("");
		}
	} 
	
	
	
}
