/*
 * Loads an existing reservation from "Purchase/Reservation/Load" and hands the parsed
 * PurchaseCreateOrderResponse to the listener. The constructor sets the path and logs the request
 * parameters, onPreExecute adds base parameters, and onRequestSucceed parses the JSON reply
 * wrapped under "Root". The listener is typed as IPurchaseOrderCreateListener but cast to
 * IPurchaseReservationLoadListener for both callbacks, so the object passed in has to implement
 * that interface as well.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;
import lt.telnolor.daldatro.interfaces.IPurchaseOrderCreateListener;
import lt.telnolor.daldatro.interfaces.IPurchaseReservationLoadListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class LoadReservationAsynch extends BaseAsyncTask {
	private static final String TAG = LoadReservationAsynch.class.getSimpleName();
	
	public LoadReservationAsynch(IPurchaseOrderCreateListener listener, ApiRequestWrapper request) {
		mListener = listener;
		this.request = request;
		this.request.setRequest("Purchase/Reservation/Load");
		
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
        // These settings ignore unknown properties, accept single values as arrays, and enable
        // root unwrapping so the "Root" name below is stripped before mapping.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
        ObjectReader reader = mapper.reader(PurchaseCreateOrderResponse.class);
        PurchaseCreateOrderResponse data = null;
		try {
			data = reader.withRootName("Root").readValue(jsonStringResp);
			((IPurchaseReservationLoadListener) mListener).onReservationLoadFinished(data);
		} catch (IOException e) {
			// A parse error reaches the listener as onReservationLoadError with an empty message.
			e.printStackTrace();
			((IPurchaseReservationLoadListener) mListener).onReservationLoadError("");			
		}
	}
}
