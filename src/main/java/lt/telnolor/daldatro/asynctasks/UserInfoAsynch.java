/*
 * Loads the user's account information and passes it to an IUserInfoListener. The constructor sets
 * the endpoint and logs the request parameters, and onPreExecute adds the base parameters.
 * doInBackground then issues a POST through the inherited caller and stores the result in the
 * inherited response field. On success the JSON under "Root" is parsed into a UserInfoResponse for
 * userInfoLoaded. An IOException sends userInfoError with an empty message.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lt.telnolor.daldatro.data.UserInfoResponse;
import lt.telnolor.daldatro.interfaces.IUserInfoListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class UserInfoAsynch extends BaseAsyncTask
{
	private static final String TAG = UserInfoAsynch.class.getSimpleName();
	

	/**
	 * sets listener and api request
	 * @param listener
	 * @param request
	 */
	public UserInfoAsynch(IUserInfoListener listener, ApiRequestWrapper request)
	{
		super();
		this.mListener = listener;
		this.request = request;
		this.request.setRequest("User/Info");
		// The log includes every request parameter present at construction. Base parameters added
		// later in onPreExecute do not appear here.
		Log.i(TAG, "Request " + request.getRequestParameters().toString());

	}

	@Override
	protected void onCancelled()
	{
		
		// Cancellation is left entirely to the base class behaviour.
		super.onCancelled();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		addBaseParameters();
	}

	@Override 
	protected ApiResponseWrapper doInBackground(Void... arg0)
	{					
		// The endpoint and parameters are read here, after onPreExecute has added the base
		// parameters to the same request object.
		response = caller.makePostCall(request.getRequest(),
				request.getRequestParameters());
		return response;
	}

	@Override
	protected void onRequestSucceed(ApiResponseWrapper response)
	{
		UserInfoResponse userInfoResponse = null;
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		try
		{
			// Only the object under the top-level Root key is mapped, because UNWRAP_ROOT_VALUE is
			// combined with withRootName("Root").
			userInfoResponse = mapper.reader(UserInfoResponse.class).withRootName("Root").readValue(response.getJsonResponse());
			((IUserInfoListener) mListener).userInfoLoaded(userInfoResponse);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			((IUserInfoListener) mListener).userInfoError("");
		}
		

	}

	
	
	
	
}
