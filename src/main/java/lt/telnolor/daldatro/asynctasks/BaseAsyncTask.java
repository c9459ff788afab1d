/*
 * Runs one API request as an AsyncTask. Subclasses set request, its path and mListener in their
 * constructors, and add the base parameters before execute. doInBackground either serves a cached
 * reply or posts through caller. onPostExecute then runs on the main thread: it maps transport or
 * status failures to a message, parses Root to look for a server error, stores the reply when
 * caching is on, and only then hands it to onRequestSucceed. The cache lives in one
 * SharedPreferences file and is shared by all tasks that enable it.
 */
package lt.telnolor.daldatro.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lt.telnolor.daldatro.api.ApiCaller;
import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.interfaces.IRequestListener;
import lt.telnolor.daldatro.models.LocaleSettings;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;
import lt.telnolor.tiketaapp.model.logger.ErrorLoggingModel;

/**
 * Older request path: posts request through caller in the background, then on the main thread
 * checks the reply (status, Root.ErrorMessage) and calls onRequestSucceed. Failures reach
 * mListener.onRequestExceptionFail.
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, Void, ApiResponseWrapper> {
	private static final String TAG = BaseAsyncTask.class.getSimpleName();
	private static final String CACHE_PREFS = "api_response_cache";
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long CACHE_VALID_MILLIS = 24 * 60 * 60 * 1000L;

	protected IRequestListener mListener;
	protected ApiRequestWrapper request;
	protected ApiResponseWrapper response;
	/**
	 * The default caller builds plain ApiResponseWrapper replies; a subclass may put in a caller
	 * of a wrapper subclass.
	 */
	protected ApiCaller<? extends ApiResponseWrapper> caller = new ApiCaller<ApiResponseWrapper>(ApiResponseWrapper.class);
	protected ObjectMapper mapper;

	private boolean mCacheData;
	private Context mCacheContext;

	public BaseAsyncTask() {
		super();
		mapper = new ObjectMapper();
		// Unknown JSON fields are ignored, and a single value is accepted where a list is
		// declared, as a one-element list.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		// Root unwrapping lets the readers below, built with withRootName("Root"), read the object
		// inside {"Root":{...}}.
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
	}

	/**
	 * Same base parameters as NetworkAsyncTask; added after the caller's own ones.
	 */
	public void addBaseParameters() {
		// These are appended after any parameters already in the request; UID is sent only when a
		// user id is known.
		request.addParameter("ScreenType", MainActivity.SCREEN_TYPE);
		request.addParameter("BOID", "-51");
		request.addParameter("LangKey", LocaleSettings.getInstance().getLocale());
		String userId = UserInfo.sharedUserInfo().getUserId();
		if (userId != null) {
			request.addParameter("UID", userId);
		}
	}

	/**
	 * With cacheData, a successful reply is kept for a day and reused for the same path and
	 * parameters.
	 */
	public void setCacheData(boolean cacheData, Context context) {
		mCacheData = cacheData;
		mCacheContext = context;
	}

	@Override
	protected ApiResponseWrapper doInBackground(Void... params) {
		if (mCacheData) {
			// The store time is kept under key + "_time". When it is missing it reads as 0, so the
			// age is huge and the cache is skipped. Stored 3 hours ago: 10,800,000 < 86,400,000,
			// so the entry is reused.
			SharedPreferences prefs = mCacheContext.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE);
			String key = getCacheKey();
			if (System.currentTimeMillis() - prefs.getLong(key + "_time", 0) < CACHE_VALID_MILLIS) {
				String cached = prefs.getString(key, null);
				if (cached != null) {
					// A cached reply gets status 200 so onPostExecute treats it like a fresh
					// success. It therefore passes the caching step again, which rewrites its
					// stored time.
					response = new ApiResponseWrapper(cached, 200);
					return response;
				}
			}
		}
		// request.getRequest() is the path set by the subclass; the parameters go with it.
		response = caller.makePostCall(request.getRequest(), request.getRequestParameters());
		return response;
	}

	@Override
	protected void onPostExecute(ApiResponseWrapper result) {
		super.onPostExecute(result);
		// A missing reply or any status but 200 stops here. Status -1, which ApiCaller gives on a
		// transport failure, and a null result get the no-internet message; other codes get the
		// general error.
		if (result == null || result.getResponseStatusCode() != 200) {
			Log.e(TAG, request.getRequest() + " failed, status " + (result == null ? "none" : result.getResponseStatusCode()));
			notifyFail(result == null || result.getResponseStatusCode() == -1
					? MainActivity.NO_INTERNET_ERROR_STRING : MainActivity.GENERAL_ERROR_STRING);
			return;
		}
		try {
			// handleErrors throws a plain Exception that carries the server's ErrorMessage, which
			// the second catch hands to the listener as is. An IOException means the JSON could
			// not be parsed; it is caught first because it is also an Exception, and it is
			// reported to the logger server.
			handleErrors(result);
		} catch (IOException e) {
			e.printStackTrace();
			notifyFail(MainActivity.GENERAL_ERROR_STRING);
			publishErrorLog(e.getMessage(), request.getRequest(), request.getRequestParameters().toString());
			return;
		} catch (Exception e) {
			notifyFail(e.getMessage());
			return;
		}
		// Caching comes only after the error check, so a reply that carries an ErrorMessage is
		// never stored.
		if (mCacheData && result.getJsonResponse() != null) {
			String key = getCacheKey();
			mCacheContext.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit()
					.putString(key, result.getJsonResponse())
					.putLong(key + "_time", System.currentTimeMillis()).apply();
		}
		// Any exception thrown by a subclass's handling becomes the general error.
		try {
			onRequestSucceed(result);
		} catch (Exception e) {
			e.printStackTrace();
			notifyFail(MainActivity.GENERAL_ERROR_STRING);
		}
	}

	protected void onRequestSucceed(ApiResponseWrapper response) throws Exception {
		Log.d(TAG, "succeeded: " + request.getRequest());
	}

	/**
	 * Parses the Root of the reply into BaseResponse and throws its ErrorMessage.
	 */
	protected BaseResponse handleErrors(ApiResponseWrapper networkResponse) throws Exception {
		return handleErrors(networkResponse, BaseResponse.class, null);
	}

	/**
	 * Parses the Root of the reply into responseClass with the given mapper (this task's mapper
	 * when null) and throws its ErrorMessage.
	 */
	protected BaseResponse handleErrors(ApiResponseWrapper networkResponse, Class<? extends BaseResponse> responseClass,
			ObjectMapper responseMapper) throws Exception {
		ObjectMapper m = responseMapper != null ? responseMapper : mapper;
		// withRootName("Root") makes the reader take the object found under the Root key.
		BaseResponse baseResponse = m.reader(responseClass).withRootName("Root").readValue(networkResponse.getJsonResponse());
		return handleErrors(networkResponse, baseResponse);
	}

	protected BaseResponse handleErrors(ApiResponseWrapper networkResponse, BaseResponse baseResponse) throws Exception {
		// A null parse result passes through without an error.
		if (baseResponse != null && baseResponse.getErrorMessage() != null) {
			throw new Exception(baseResponse.getErrorMessage());
		}
		return baseResponse;
	}

	/**
	 * Sends the error report to the logger server, like BaseFragment does for the newer layer.
	 */
	protected void publishErrorLog(String errorMessage, String path, String params) {
		ErrorLoggingModel errorLoggingModel = new ErrorLoggingModel();
		errorLoggingModel.formErrorMessage(errorMessage, path, params);
		errorLoggingModel.load();
	}

	/**
	 * With no listener set, the failure is simply dropped.
	 */
	private void notifyFail(String message) {
		if (mListener != null) {
			mListener.onRequestExceptionFail(message);
		}
	}

	private String getCacheKey() {
		// The key is the path followed by the parameter list's toString, so the same parameters in
		// a different order give a different key.
		return request.getRequest() + request.getRequestParameters().toString();
	}
}
