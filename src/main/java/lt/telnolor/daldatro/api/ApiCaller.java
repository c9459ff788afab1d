package lt.telnolor.daldatro.api;

import android.util.Log;

import java.util.ArrayList;

import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;
import lt.telnolor.tiketaapp.network.NetworkClient;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

/**
 * Posts {"Root":{...}} JSON to the default server through NetworkClient and wraps the reply in T,
 * built through its (HttpResponse) constructor. A transport failure gives a T with status -1.
 */
public class ApiCaller<T extends ApiResponseWrapper> {
	private static final String TAG = ApiCaller.class.getSimpleName();

	private final Class<T> mWrapperClass;

	public ApiCaller(Class<T> wrapperClass) {
		this.mWrapperClass = wrapperClass;
	}

	public T makePostCall(String path, ArrayList<NameValuePair> params) {
		try {
			NetworkClient.NetworkClientResponse clientResponse = new NetworkClient().post(path, params);
			if (clientResponse.getResponse() != null) {
				return mWrapperClass.getConstructor(HttpResponse.class).newInstance(clientResponse.getResponse());
			}
			Log.e(TAG, "post failed: " + path + " " + clientResponse.getError().getType());
			return mWrapperClass.getConstructor(String.class, int.class).newInstance(null, -1);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
