/*
 * Holds a request string together with an ordered list of name/value parameters that callers add
 * one at a time and later read back.
 */
package lt.telnolor.daldatro.wrappers;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiRequestWrapper {
	private ArrayList<NameValuePair> requestParameters;
	private String request;

	/**
	 * Keeps the caller's list itself, so later addParameter calls append to that same list, and a
	 * null list makes addParameter throw NullPointerException.
	 */
	public ApiRequestWrapper(final String request, final ArrayList<NameValuePair> requestParameters) {
		this.request = request;
		this.requestParameters = requestParameters;
	}

	/**
	 * Only this constructor creates a fresh list; request stays null until setRequest is called.
	 */
	public ApiRequestWrapper() {
		this.requestParameters = new ArrayList<NameValuePair>();
	}

	public void addParameter(final String key, final String value) {
		this.requestParameters.add(new BasicNameValuePair(key, value));
	}

	public ArrayList<NameValuePair> getRequestParameters() {
		return this.requestParameters;
	}

	public void setRequestParameters(final ArrayList<NameValuePair> requestParameters) {
		this.requestParameters = requestParameters;
	}

	public String getRequest() {
		return this.request;
	}

	public void setRequest(final String request) {
		this.request = request;
	}
}
