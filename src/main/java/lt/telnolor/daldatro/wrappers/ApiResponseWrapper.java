/*
 * Wraps an API reply as a status code plus a text body. It is either built directly from a string
 * and code, or from an HttpResponse, whose constructor at once parses the response. Subclasses
 * override processHttpResponse to read the body another way, and a status code of -1 marks a
 * failed read.
 */
package lt.telnolor.daldatro.wrappers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;

public class ApiResponseWrapper {
	protected HttpResponse httpResponse;
	protected String jsonStringResponse;
	protected int responseStatusCode;

	public ApiResponseWrapper(final String jsonStringResponse, final int responseStatusCode) {
		this.jsonStringResponse = jsonStringResponse;
		this.responseStatusCode = responseStatusCode;
	}

	public ApiResponseWrapper() {
	}

	public String getJsonResponse() {
		return this.jsonStringResponse;
	}

	public void setJsonResponse(final String jsonResponse) {
		this.jsonStringResponse = jsonResponse;
	}

	public int getResponseStatusCode() {
		return this.responseStatusCode;
	}

	public void setResponseStatusCode(final int responseStatusCode) {
		this.responseStatusCode = responseStatusCode;
	}

	/**
	 * Parsing runs inside the constructor, so an override in a subclass executes before that
	 * subclass's own constructor body.
	 */
	public ApiResponseWrapper(final HttpResponse response) {
		this.httpResponse = response;
		processHttpResponse();
	}

	public void processHttpResponse() {
		try {
			this.responseStatusCode = this.httpResponse.getStatusLine().getStatusCode();
			Log.d("postData RESPONSE STATUS", this.httpResponse.getStatusLine().toString());
			final BufferedReader reader = new BufferedReader(new InputStreamReader(this.httpResponse.getEntity().getContent(), Charset.forName("UTF-8")));
			final StringBuilder sb = new StringBuilder();
			try {
				// readLine drops line terminators, so the lines are joined with nothing between
				// them; a body of "{\n\"a\":1\n}" becomes "{\"a\":1}".
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
			} finally {
				// Closing in finally releases the entity stream even when a read throws, before
				// the outer catches handle the error.
				reader.close();
			}
			Log.d("postData RESPONSE CONTENT", sb.toString());
			this.jsonStringResponse = sb.toString();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			this.responseStatusCode = -1;
		} catch (Exception e) {
			e.printStackTrace();
			this.responseStatusCode = -1;
		}
	}
}
