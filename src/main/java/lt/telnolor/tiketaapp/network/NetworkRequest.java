/*
 * Holds the server path and an ordered list of name/value parameters to post. Pairs are appended
 * in call order and repeated names are kept.
 */
package lt.telnolor.tiketaapp.network;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetworkRequest {

    private ArrayList<NameValuePair> requestParameters = new ArrayList<>();
    private String mPath;

    public void addParameter(String key, String value) {
        requestParameters.add(new BasicNameValuePair(key, value));
    }

    /**
     * Returns the live list, so changes made by the caller alter the request.
     */
    public ArrayList<NameValuePair> getRequestParameters() {
        return requestParameters;
    }

    /**
     * Stores the given list itself, so later addParameter calls append to the caller's list.
     */
    public void setRequestParameters(ArrayList<NameValuePair> requestParameters) {
        this.requestParameters = requestParameters;
    }

    public void addRequestParameters(ArrayList<NameValuePair> parameters) {
        requestParameters.addAll(parameters);
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
