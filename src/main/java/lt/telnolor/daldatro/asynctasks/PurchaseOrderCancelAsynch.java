/*
 * Releases held tickets by posting to "Purchase/Tickets/Release" and does nothing with the reply.
 * onPreExecute adds base parameters, doInBackground posts through the inherited caller, and
 * onRequestSucceed is empty. handleErrors does not read the response.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.interfaces.IPurchaseOrderCancelListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class PurchaseOrderCancelAsynch extends BaseAsyncTask {
	private static final String TAG = PurchaseOrderCancelAsynch.class.getSimpleName();
	
	public PurchaseOrderCancelAsynch(IPurchaseOrderCancelListener listener, ApiRequestWrapper request) {
		mListener = listener;
		this.request = request;
		this.request.setRequest("Purchase/Tickets/Release");
		
		Log.i(TAG, "Request " + request.getRequestParameters().toString());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		addBaseParameters();
	}
	
	@Override
	protected ApiResponseWrapper doInBackground(Void... params) {		
		response = this.caller.makePostCall(this.request.getRequest(), this.request.getRequestParameters());
		return response;
	}

	@Override
	protected void onRequestSucceed(ApiResponseWrapper apiResponseWrapper) {	
	}

	@Override
	protected BaseResponse handleErrors(ApiResponseWrapper networkResponse) throws Exception {
		// The reply is not parsed or checked here, and null is returned for every response.
		return null;
	}	
}
