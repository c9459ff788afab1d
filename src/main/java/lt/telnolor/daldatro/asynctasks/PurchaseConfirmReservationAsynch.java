/*
 * Sends the confirm-details request with a time extension and passes the parsed
 * PurchaseConfirmOrderResponse to an IPurchaseConfirmOrderListener. It uses the same callbacks as
 * the plain confirm task. The constructor sets the path and logs parameters, onPreExecute adds
 * base parameters, and onRequestSucceed parses the JSON wrapped under "Root". This class does not
 * override handleErrors, so no payment-type check is made here.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import lt.telnolor.daldatro.data.PurchaseConfirmOrderResponse;
import lt.telnolor.daldatro.interfaces.IPurchaseConfirmOrderListener;
import lt.telnolor.daldatro.interfaces.IPurchaseOrderCreateListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class PurchaseConfirmReservationAsynch extends BaseAsyncTask {
	private static final String TAG = PurchaseConfirmReservationAsynch.class.getSimpleName();
	
	public PurchaseConfirmReservationAsynch(IPurchaseOrderCreateListener listener, ApiRequestWrapper request) {
		mListener = listener;
		this.request = request;
		this.request.setRequest("Purchase/Reservation/ConfirmDetailsTimeExtend");
		
		Log.i(TAG, "Request " + request.getRequestParameters().toString());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		addBaseParameters();
	}	
	
	@Override
	protected void onRequestSucceed(ApiResponseWrapper apiResponseWrapper) {
		String jsonStringResp = apiResponseWrapper.getJsonResponse();
        
        ObjectMapper mapper = new ObjectMapper();
        // These settings ignore unknown properties, accept single values as arrays, and unwrap the
        // root element named "Root" below.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
        ObjectReader reader = mapper.reader(PurchaseConfirmOrderResponse.class);
        PurchaseConfirmOrderResponse data = null;
		try {
			data = reader.withRootName("Root").readValue(jsonStringResp);
			((IPurchaseConfirmOrderListener) mListener).orderConfirmLoaded(data);
		} catch (IOException e) {
			// A parse error is passed on as orderConfirmError with an empty message.
			e.printStackTrace();
			((IPurchaseConfirmOrderListener) mListener).orderConfirmError("");
		}
	}

	/**
	 * Replaces the "ConfirmDetailsTimeExtend" path on the wrapped request, so a later execution
	 * posts to whatever path is given.
	 */
	public void setRequest(String request) {
		this.request.setRequest(request);
	}
}
