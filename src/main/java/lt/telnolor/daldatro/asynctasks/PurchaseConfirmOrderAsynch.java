/*
 * Confirms reservation details at "Purchase/Reservation/ConfirmDetails" and delivers the parsed
 * PurchaseConfirmOrderResponse to an IPurchaseConfirmOrderListener, cast from the stored listener.
 * It follows the usual path: set the path in the constructor, add base parameters in onPreExecute,
 * then parse the "Root"-wrapped JSON on success. It also overrides handleErrors to reject a reply
 * whose payment types are missing. setRequest lets a caller replace the endpoint path after
 * construction.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.data.PurchaseConfirmOrderResponse;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.interfaces.IPurchaseConfirmOrderListener;
import lt.telnolor.daldatro.interfaces.IPurchaseOrderCreateListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class PurchaseConfirmOrderAsynch extends BaseAsyncTask {
	private static final String TAG = PurchaseConfirmOrderAsynch.class.getSimpleName();
	
	public PurchaseConfirmOrderAsynch(IPurchaseOrderCreateListener listener, ApiRequestWrapper request) {
		mListener = listener;
		this.request = request;
		this.request.setRequest("Purchase/Reservation/ConfirmDetails");
		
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
        // "Root" element named below.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
        ObjectReader reader = mapper.reader(PurchaseConfirmOrderResponse.class);
        PurchaseConfirmOrderResponse data = null;
		try {
			data = reader.withRootName("Root").readValue(jsonStringResp);
			((IPurchaseConfirmOrderListener) mListener).orderConfirmLoaded(data);
		} catch (IOException e) {
			// Parse failures reach the listener as orderConfirmError with an empty message.
			e.printStackTrace();
			((IPurchaseConfirmOrderListener) mListener).orderConfirmError("");
		}
	}

	/*
	 * Have to check separately if payment types is not null
	 */
	@Override
	protected BaseResponse handleErrors(ApiResponseWrapper networkResponse) throws Exception {
		// This relies on the base check returning a parsed response whose getPayments() is not
		// null, because the line below dereferences it directly.
		PurchaseConfirmOrderResponse response = (PurchaseConfirmOrderResponse) super
				.handleErrors(networkResponse, PurchaseConfirmOrderResponse.class, null);

		if (response.getPayments().getPaymentTypes() == null) {
			// A missing list of payment types counts as an error even after the base check passed:
			// the request path and parameters are logged, and the exception carries the general
			// error text from MainActivity.
			publishErrorLog("Incomplete data", this.request.getRequest(), this.request.getRequestParameters().toString());
			throw new Exception(MainActivity.GENERAL_ERROR_STRING);
		}

		return response;
	}

	/**
	 * Overwrites the path on the wrapped request, replacing the one set in the constructor.
	 */
	public void setRequest(String request) {
		this.request.setRequest(request);
	}
}
