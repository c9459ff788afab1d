/*
 * Posts a discount to Purchase/Discount/Apply with the base parameters added in onPreExecute. It
 * reads the reply's Root as a PurchaseCreateOrderResponse, fills the discount details through
 * Utils, and hands the order to the listener.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IPurchaseDiscountApplyListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

/**
 * Applies a discount to the active reservation; the twin of DiscountRemoveAsynch. The answer is
 * the whole order again, with the discount in it.
 */
public class DiscountApplyAsynch extends BaseAsyncTask {
	private static final String TAG = DiscountApplyAsynch.class.getSimpleName();

	/**
	 * The implicit super() call still runs, so the inherited mapper field is set up.
	 */
	public DiscountApplyAsynch(IPurchaseDiscountApplyListener listener, ApiRequestWrapper request) {
		mListener = listener;
		this.request = request;
		request.setRequest("Purchase/Discount/Apply");

		// This log runs before onPreExecute, so it shows only the caller's parameters, without the
		// base ones.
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

		// This local mapper hides the inherited field but has the same three settings.
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		ObjectReader reader = mapper.reader(PurchaseCreateOrderResponse.class);
		PurchaseCreateOrderResponse data = null;
		try {
			data = reader.withRootName("Root").readValue(jsonStringResp);
			// The parsed order goes through Utils.fillDetailDiscountData before the listener
			// receives it.
			Utils.fillDetailDiscountData(data);
			((IPurchaseDiscountApplyListener) mListener).onPurchaseDiscountApplyLoaded(data);
		} catch (IOException e) {
			// A parse failure reaches the listener with an empty message.
			e.printStackTrace();
			((IPurchaseDiscountApplyListener) mListener).onPurchaseDiscountApplyError("");
		}
	}
}
