/*
 * Reads an HTTP response body as raw bytes rather than text. The inherited HttpResponse
 * constructor calls this overridden processHttpResponse, which records the status code and copies
 * the whole entity into responseValueArray for getResponseValueArray to return.
 */
package lt.telnolor.daldatro.wrappers;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ApiBsonResponseWrapper extends ApiResponseWrapper {
	private static final String TAG = "ApiBsonResponseWrapper";
	private byte[] responseValueArray;

	public ApiBsonResponseWrapper(String jsonStringResponse, int responseStatusCode) {
		super(jsonStringResponse, responseStatusCode);
	}

	public ApiBsonResponseWrapper(HttpResponse httpResponse) {
		super(httpResponse);
	}

	@Override
	public void processHttpResponse() {
		try {

			this.setResponseStatusCode(this.httpResponse.getStatusLine().getStatusCode());
			Log.d(TAG, "postData responseStatus " + this.httpResponse.getStatusLine().toString());
			this.responseValueArray = EntityUtils.toByteArray(this.httpResponse.getEntity());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			this.setResponseStatusCode(-1);
		} catch (Exception e) {
			e.printStackTrace();
			this.setResponseStatusCode(-1);
		}
	}

	public byte[] getResponseValueArray() {
		return responseValueArray;
	}
}
