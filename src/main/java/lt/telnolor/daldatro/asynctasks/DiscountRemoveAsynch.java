/*
 * Sends a discount-removal request to the purchase API and hands the parsed order back to a
 * listener. The constructor sets the "Purchase/Discount/Remove" path on the request wrapper and
 * logs its parameters, and onPreExecute calls addBaseParameters before the base task runs the
 * call. onRequestSucceed parses the JSON reply, which is wrapped under a "Root" key, into a
 * PurchaseCreateOrderResponse and fills in its detail discount data. The listener is stored as an
 * IPurchaseOrderCreateListener but cast to IPurchaseDiscountRemoveListener for both callbacks, so
 * the object passed in must implement that interface too or a ClassCastException is thrown.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IPurchaseDiscountRemoveListener;
import lt.telnolor.daldatro.interfaces.IPurchaseOrderCreateListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class DiscountRemoveAsynch extends BaseAsyncTask {
	private static final String TAG = DiscountRemoveAsynch.class.getSimpleName();

	public DiscountRemoveAsynch(IPurchaseOrderCreateListener listener, ApiRequestWrapper request) {
		mListener = listener;
		this.request = request;
		request.setRequest("Purchase/Discount/Remove");
		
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
        // These three settings ignore unknown properties, accept a single value where a list is
        // expected, and unwrap the root, so withRootName("Root") below matches a reply shaped like
        // {"Root": {...}}.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
        ObjectReader reader = mapper.reader(PurchaseCreateOrderResponse.class);
        PurchaseCreateOrderResponse data = null;
		try {
			data = reader.withRootName("Root").readValue(jsonStringResp);
			// Detail discount data is filled in before the listener sees the object; if readValue
			// throws, neither this step nor the success callback runs.
			Utils.fillDetailDiscountData(data);
			((IPurchaseDiscountRemoveListener) mListener).onPurchaseDiscountRemoveLoaded(data);
		} catch (IOException e) {
			// Any parse failure reaches the listener with an empty message, so no detail text is
			// passed on.
			e.printStackTrace();
			((IPurchaseDiscountRemoveListener) mListener).onPurchaseDiscountRemoveError("");
		}
	}	
}
