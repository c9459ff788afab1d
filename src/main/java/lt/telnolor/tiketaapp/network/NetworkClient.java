/*
 * Sends POST requests with Apache HttpClient to paths on the server described by a
 * NetworkServerDescriptor and wraps the outcome as an HttpResponse or a NetworkError. The
 * parameter overload packs name/value pairs into a JSON body under "Root" and hands it to the
 * entity overload. That overload builds a fresh client, adds basic auth, a Content-MD5 header and
 * any external headers, and executes. The running post and client sit in volatile fields so abort,
 * called from another thread, can shut the connection down. Handled failures are returned as
 * internal or no-network errors rather than thrown.
 */
package lt.telnolor.tiketaapp.network;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import lt.telnolor.tiketaapp.DaldatroApplication;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkClient {

    public static final String TAG = NetworkClient.class.getSimpleName();

    /**
     * In the shown post methods, either the HTTP response or the error is set, never both.
     */
    public class NetworkClientResponse {

        private HttpResponse mResponse;
        private NetworkError mError;

        public void setResponse(HttpResponse response) {
            this.mResponse = response;
        }

        public NetworkError getError() {
            return mError;
        }

        public HttpResponse getResponse() {
            return mResponse;
        }

        public void setError(NetworkError error) {
            this.mError = error;
        }
    }

    /**
     * Non-null only while execute is running; abort uses it to tell whether a request is in
     * flight.
     */
    private volatile HttpPost mRunningPost;

    private volatile DefaultHttpClient mHttpClient;

    /**
     * Applied after Authorization and Content-MD5, and setHeader replaces a header of the same
     * name, so these win on a clash.
     */
    private List<Header> mExternalHeaders;

    protected NetworkServerDescriptor mDescriptor;

    public NetworkClient(NetworkServerDescriptor descriptor) {
        this.mDescriptor = descriptor;
    }

    public NetworkClient() {
        this.mDescriptor = NetworkServerDescriptor.defaultServerDescriptor();
    }

    /**
     * Checks the server URL and path, resolves the URI through the descriptor, then builds and
     * executes the request.
     */
    public NetworkClientResponse post(String path, HttpEntity entity) {
        try {
            if(mDescriptor.getServerUrl() == null) {
                throw new IllegalStateException("server url cannot be null");
            }
            if(path == null) {
                throw new IllegalStateException("server path cannot be null");
            }

            URI requestPath = mDescriptor.getURI(path);

            Log.d(TAG, "execute: " + requestPath.toString());

            HttpParams params = new BasicHttpParams();
            params.setParameter("http.protocol.content-charset", "UTF-8");
            // The 30 000 ms limit applies to establishing the connection, not to waiting for the
            // reply.
            HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);

            // Each call shuts down the previous client's connection manager before creating a new
            // client, so one NetworkClient runs one request at a time.
            DefaultHttpClient previousClient = mHttpClient;
            if(previousClient != null) {
                previousClient.getConnectionManager().shutdown();
            }
            mHttpClient = new DefaultHttpClient(params);

            HttpPost request = new HttpPost(requestPath);

            if(mDescriptor.useAuth()) {
                String basic = getB64Auth(mDescriptor.getServerUser(), mDescriptor.getServerPassword());
                request.setHeader("Authorization", basic);
            }

            // A null digest means no Content-MD5 header is sent.
            ContentEncoder contentEncoder = new ContentEncoder();
            String md5 = contentEncoder.get(DaldatroApplication.getContext(), entity);
            if(md5 != null) {
                // the last character of the digest is left out of the header
                md5 = md5.substring(0, md5.length() - 1);
                request.setHeader("Content-MD5", md5);
            }

            if(mExternalHeaders != null) {
                for (Header header : mExternalHeaders) {
                    request.setHeader(header);
                }
            }

            Log.d(TAG, "content: " + entity.getContentEncoding());

            request.setEntity(entity);

            // Published before the blocking execute so abort can see a request in flight, and
            // cleared after a normal return.
            mRunningPost = request;

            Log.e("HTTP", requestPath.toString());
            Log.e("HTTP", EntityUtils.toString(entity, "UTF-8"));

            HttpResponse response = mHttpClient.execute(request);

            mRunningPost = null;

            return createResponse(response, null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return createResponse(null, NetworkError.getInternalError());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return createResponse(null, NetworkError.getInternalError());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return createResponse(null, NetworkError.getInternalError());
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            // HttpHostConnectException is caught before its superclass IOException; both map to
            // the no-network error, while the earlier IOException subclasses map to internal
            // errors.
            return createResponse(null, NetworkError.getNoNetworkError());
        } catch (IOException e) {
            e.printStackTrace();
            return createResponse(null, NetworkError.getNoNetworkError());
        }
    }

    public void setExternalHeaders(List<Header> headers) {
        this.mExternalHeaders = headers;
    }

    /**
     * Example: pairs ScreenType=x and LangKey=lt give the body
     * {"Root":{"ScreenType":"x","LangKey":"lt"}}; a repeated name overwrites the earlier value.
     */
    public NetworkClientResponse post(String path, ArrayList<NameValuePair> parameters) {
        try {
            JSONObject body = new JSONObject();
            JSONObject root = new JSONObject();
            for (NameValuePair parameter : parameters) {
                root.put(parameter.getName(), parameter.getValue());
            }
            body.put("Root", root);

            ByteArrayEntity entity;
            byte[] bytes;
            try {
                bytes = body.toString().getBytes(Charset.forName("UTF-8"));
            } catch (NoSuchMethodError e) {
                bytes = body.toString().getBytes();
            }
            entity = new ByteArrayEntity(bytes);
            entity.setContentEncoding("UTF-8");

            Log.d(TAG, "body: " + new String(bytes));

            return post(path, entity);
        } catch (JSONException e) {
            e.printStackTrace();
            return createResponse(null, NetworkError.getInternalError());
        }
    }

    /**
     * Reads both volatile fields once so a post finishing concurrently cannot change them
     * mid-check. It shuts down the client's connection manager rather than calling abort on the
     * request, and does nothing when no post is in flight.
     */
    public void abort() {
        HttpPost runningPost = mRunningPost;
        DefaultHttpClient httpClient = mHttpClient;
        if(runningPost != null && httpClient != null) {
            if(!runningPost.isAborted()) {
                httpClient.getConnectionManager().shutdown();
                Log.d(TAG, "running http post abort received");
                Log.d(TAG, "aborted");
            }
        }
    }

    /**
     * Example: login "a" and pass "b" give "a:b", encoded as "Basic YTpi"; NO_WRAP keeps the value
     * on one header line.
     */
    private String getB64Auth (String login, String pass) {
        String source=login+":"+pass;
        String retVal;
        byte[] b;
        try {
            b = source.getBytes(Charset.forName("UTF-8"));
        } catch (NoSuchMethodError e) {
            b = source.getBytes();
        }
        retVal ="Basic "+ Base64.encodeToString(b, Base64.NO_WRAP );
        return retVal;
    }

    private NetworkClientResponse createResponse(HttpResponse response, NetworkError error) {
        NetworkClientResponse clientResponse = new NetworkClientResponse();
        clientResponse.setResponse(response);
        clientResponse.setError(error);
        return clientResponse;
    }
}
