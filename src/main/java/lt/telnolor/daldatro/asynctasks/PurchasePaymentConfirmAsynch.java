/*
 * Confirms payment for a purchase reservation and reports the result to an
 * IPurchasePaymentConfirmListener. The constructor sets the endpoint on the caller's request
 * wrapper, and onPreExecute adds the base parameters before the inherited background call runs.
 * When the call succeeds, onRequestSucceed unwraps the JSON from its "Root" key into a
 * PurchasePaymentConfirmResponse and passes it to paymentConfirmLoaded. If parsing throws
 * IOException, the listener gets paymentConfirmError with an empty message instead.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lt.telnolor.daldatro.data.PurchasePaymentConfirmResponse;
import lt.telnolor.daldatro.interfaces.IPurchasePaymentConfirmListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class PurchasePaymentConfirmAsynch extends BaseAsyncTask
{
	private static final String TAG = PurchasePaymentConfirmAsynch.class.getSimpleName();
	

	
	/**
	 * sets listener interface and parameters, adds request
	 * @param listener
	 * @param request
	 */
	public PurchasePaymentConfirmAsynch(IPurchasePaymentConfirmListener listener, ApiRequestWrapper request)
	{
		super();
		this.mListener = listener;
		this.request = request;
		// The endpoint is written into the same wrapper object the caller passed in, because
		// this.request holds that reference rather than a copy.
		this.request.setRequest("Purchase/Reservation/ConfirmPayment");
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
		PurchasePaymentConfirmResponse paymentConfirmResponse = null;
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		// Together with withRootName("Root") below, this makes the reader map only the object
		// found under the top-level Root key. Unknown fields are ignored, and a lone value is
		// accepted where a list is declared.
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		try
		{
			// The cast works only because the constructor stored an
			// IPurchasePaymentConfirmListener in the inherited, more generally typed mListener.
			paymentConfirmResponse = mapper.reader(PurchasePaymentConfirmResponse.class).withRootName("Root").readValue(response.getJsonResponse());
			((IPurchasePaymentConfirmListener) mListener).paymentConfirmLoaded(paymentConfirmResponse);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			((IPurchasePaymentConfirmListener) mListener).paymentConfirmError("");
		}

	}


	
	
	
}
