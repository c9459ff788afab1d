/*
 * Runs one POST request off the main thread and turns the reply into either a parsed BaseResponse
 * or a NetworkError for a RequestListener. The path constructors build a NetworkRequest and add
 * the shared screen, locale and user parameters. onPreExecute validates the request and creates a
 * default NetworkClient, doInBackground posts the parameters and runs handleResponse, and
 * onPostExecute reports to the listeners on the main thread. The parsers and the client can be
 * swapped through setters before execute, and subclasses can hook onPostParseResponse and
 * onPostParseBaseResponse. Cancelling aborts the client's running post and notifies a
 * CancelListener.
 */
package lt.telnolor.tiketaapp.network;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.LoadingStateListener;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.models.LocaleSettings;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.tiketaapp.network.parser.BaseResponseParser;
import lt.telnolor.tiketaapp.network.parser.HttpResponseParser;
import lt.telnolor.tiketaapp.network.parser.JsonBaseResponseParser;

import org.apache.http.NameValuePair;

public class NetworkAsyncTask extends AsyncTask<Void, Void, NetworkResponse> {

    private static final String TAG = NetworkAsyncTask.class.getSimpleName();

    /**
     * Its parameter list is exactly what gets posted, so addParameter calls belong before execute.
     */
    protected NetworkRequest mRequest;
    /**
     * Class the JSON reply is parsed into; when null the body is not read and the request counts
     * as successful with a null response.
     */
    protected Class<? extends BaseResponse> mResponseEntity;
    protected LoadingStateListener mLoadingStateListener;
    private RequestListener mListener;
    private BaseResponseParser mParser;
    private HttpResponseParser mHttpResponseParser;
    protected NetworkClient mNetworkClient;
    /**
     * Text of the last reply body, kept after parsing so getRawStringResponse and the SERVER error
     * message can show it.
     */
    private String mRawStringResponse;
    /**
     * When set, the background thread sleeps 2000 ms before posting.
     */
    private boolean mDelay;
    private CancelListener mCancelListener;

    /**
     * Written only in onPostExecute, so it stays false until a result has been delivered.
     */
    protected boolean mIsSuccessful;
    private int mTag;

    public interface RequestListener {
        public void onRequestSuccess(NetworkAsyncTask requestTask, BaseResponse response);

        public void onRequestFail(NetworkAsyncTask requestTask, NetworkError error);
    }

    public interface CancelListener {
        public void onCancelled(NetworkAsyncTask task);
    }

    /**
     * Creates a request for path and adds the base parameters; responseClass may be null, in which
     * case no reply body is parsed.
     */
    public NetworkAsyncTask(String path, Class<? extends BaseResponse> responseClass) {
        super();
        this.mRequest = new NetworkRequest();
        mRequest.setPath(path);

        addBaseParameters();

        mResponseEntity = responseClass;
        Log.d(TAG, "Init SimpleServerTask request path: " + path + " responseClass: " +
                (responseClass != null ? responseClass.getName() : "null"));
    }

    /**
     * Same as the two-argument form, parsing the reply into the plain BaseResponse.
     */
    public NetworkAsyncTask(String path) {
        super();
        this.mRequest = new NetworkRequest();
        mRequest.setPath(path);

        addBaseParameters();

        mResponseEntity = BaseResponse.class;
        Log.d(TAG, "Init SimpleServerTask request path: " + path + " responseClass: " +
                BaseResponse.class.getName());
    }

    /**
     * Uses the given request as it is; base parameters are not added here, so the caller must
     * include any it needs.
     */
    public NetworkAsyncTask(NetworkRequest request, Class<? extends BaseResponse> responseClass) {
        super();

        this.mRequest = request;
        mResponseEntity = responseClass;
        Log.d(TAG, "Init SimpleServerTask request path: " + request.getPath() + " responseClass: " +
                (responseClass != null ? responseClass.getName() : "null"));
    }

    /**
     * Runs on the main thread before the background work; a failed check throws here, so nothing
     * is sent, and a client set through setNetworkClient is kept rather than replaced.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mRequest == null) {
            throw new IllegalStateException("request cannot be null");
        }
        if (mRequest.getPath() == null) {
            throw new IllegalStateException("request is empty (missing url path)");
        }

        if (mNetworkClient == null) {
            mNetworkClient = new NetworkClient();
        }

        if (mLoadingStateListener != null) {
            mLoadingStateListener.onLoadStarted(this);
        }
    }

    /**
     * Cancellation is checked before and after the blocking post, so a task cancelled while
     * waiting returns null instead of parsing the reply.
     */
    @Override
    protected NetworkResponse doInBackground(Void... params) {
        if (mDelay) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (isCancelled()) {
            Log.d(TAG, "canceled (before network request): " + mRequest.getPath());
            return null;
        }

        NetworkClient.NetworkClientResponse response = mNetworkClient.post(mRequest.getPath(),
                mRequest.getRequestParameters());

        if (isCancelled()) {
            Log.d(TAG, "canceled (after network request): " + mRequest.getPath());
            return null;
        }

        return handleResponse(response);
    }

    /**
     * Transport errors from the client pass straight through. Otherwise the body is read as text,
     * "{}" or an empty string is rejected, and the rest is parsed. A non-null error message
     * becomes a USER error, else a Facebook error becomes FACEBOOK with its code, else the object
     * returned by onPostParseBaseResponse is the result. Any exception while reading or parsing,
     * including the empty-body case, becomes a SERVER error.
     */
    protected NetworkResponse handleResponse(NetworkClient.NetworkClientResponse response) {

        NetworkResponse result = new NetworkResponse();

        NetworkError error = response.getError();

        if (error != null) {
            result.setError(error);
        } else {
            if (mHttpResponseParser == null) {
                mHttpResponseParser = new HttpResponseParser();
            }

            try {
                if (mResponseEntity != null) {
                    mRawStringResponse = mHttpResponseParser.parse(response.getResponse());
                    Log.e("HTTP", mRawStringResponse);
                    Log.v(TAG, "response: " + mRawStringResponse);
                    // Throwing sends an empty reply into the catch below, so it is reported as a
                    // SERVER error instead of being parsed.
                    if (mRawStringResponse.equals("{}") || mRawStringResponse.equals("")) {
                        throw new Exception("EmptyString");
                    }

                    onPostParseResponse(mRawStringResponse);

                    if (mParser == null) {
                        mParser = new JsonBaseResponseParser();
                    }

                    BaseResponse responseObject = mParser.parse(mRawStringResponse, mResponseEntity);

                    // The error message is checked before the Facebook error, so a reply carrying
                    // both is reported as USER.
                    if(responseObject.getErrorMessage() != null) {
                        result.setError(new NetworkError(NetworkErrorType.USER, null, responseObject.getErrorMessage()));
                    } else if(responseObject.getFbError() != null) {
                        result.setError(new NetworkError(NetworkErrorType.FACEBOOK, responseObject.getFbError().getCode(), responseObject.getErrorMessage()));
                    } else {
                        result.setResponse(onPostParseBaseResponse(responseObject));
                    }

                } else {
                    Log.v(TAG, "response: no response expected, request succeeded");
                }
            } catch (Exception e) {
                e.printStackTrace();

                // The message is the HTTP status line followed by the raw body text, so a rejected
                // "{}" reply shows its status and "{}".
                result.setError(new NetworkError(NetworkErrorType.SERVER, null,
                        "Server response[" + response.getResponse().getStatusLine() + "]:" + mRawStringResponse));
            }
        }

        return result;
    }

    /**
     * Tells the client to drop its running post, then notifies the CancelListener.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        Log.d(TAG, "onCancelled");

        mNetworkClient.abort();

        if (mCancelListener != null) {
            mCancelListener.onCancelled(this);
        }
    }

    /**
     * Hook called with the raw text before JSON parsing; the default only logs.
     */
    protected void onPostParseResponse(String response) {
        Log.d(TAG, "parsing from HttpReponse to String done: " + response);
    }

    /**
     * Hook whose return value becomes the successful response, letting a subclass adjust or
     * replace the parsed object.
     */
    protected BaseResponse onPostParseBaseResponse(BaseResponse response) {
        Log.d(TAG, "onPostParseBaseResponse");
        return response;
    }

    /**
     * Runs on the main thread. The loading listener hears the end before the request listener gets
     * the outcome, and a result without an error counts as success even when its response is null.
     */
    @Override
    protected void onPostExecute(NetworkResponse result) {
        super.onPostExecute(result);

        if (!isCancelled()) {

            if (mLoadingStateListener != null) {
                mLoadingStateListener.onLoadEnded(this);
            }
            if (result.getError() != null) {
                mIsSuccessful = false;
                if (mListener != null) {
                    mListener.onRequestFail(this, result.getError());
                }
            } else {
                mIsSuccessful = true;
                if (mListener != null) {
                    mListener.onRequestSuccess(this, result.getResponse());
                }
            }
        } else {
            Log.d(TAG, "canceled (onPostExecute): " + mRequest.getPath());
        }
    }

    /**
     * Adds the parameters that path-built requests carry: screen type, a fixed BOID value, the
     * current locale and, only when a user id is known, UID.
     */
    protected void addBaseParameters() {
        String lang = LocaleSettings.getInstance().getLocale();
        if (mRequest != null) {
            mRequest.addParameter("ScreenType", MainActivity.SCREEN_TYPE);
            mRequest.addParameter("BOID", "-51");
            mRequest.addParameter("LangKey", lang);
            String userId = UserInfo.sharedUserInfo().getUserId();
            if (userId != null) {
                mRequest.addParameter("UID", userId);
            }
        }
    }

    public void setDelay(boolean delay) {
        mDelay = delay;
    }

    /**
     * Pairs with a repeated key stay in the list, but NetworkClient's JSON body keeps only the
     * last value for each key.
     */
    public void addParameter(String key, String value) {
        mRequest.addParameter(key, value);
    }

    /**
     * Int and boolean values are sent as their text forms, e.g. 5 as "5" and true as "true".
     */
    public void addParameter(String key, int value) {
        addParameter(key, String.valueOf(value));
    }

    public void addParameter(String key, boolean value) {
        addParameter(key, String.valueOf(value));
    }

    public void addParameters(ArrayList<NameValuePair> params) {
        mRequest.addRequestParameters(params);
    }

    public LoadingStateListener getLoadingStateListener() {
        return mLoadingStateListener;
    }

    /**
     * False both before completion and after a failure, so it is only meaningful after
     * onPostExecute.
     */
    public boolean isIsSuccessful() {
        return mIsSuccessful;
    }

    /**
     * Caller-chosen number for telling tasks apart in shared listeners; the task itself never
     * reads it.
     */
    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        this.mTag = tag;
    }

    public void setResponseEntity(Class<? extends BaseResponse> responseEntity) {
        this.mResponseEntity = responseEntity;
    }

    public Class<? extends BaseResponse> getResponseEntity() {
        return mResponseEntity;
    }

    /**
     * Replaces the default JsonBaseResponseParser; the default is created only when none was set
     * by the time a reply is parsed.
     */
    public void setParser(BaseResponseParser parser) {
        this.mParser = parser;
    }

    /**
     * A client set here is used instead of the default one built in onPreExecute, e.g. to target
     * another server descriptor.
     */
    public void setNetworkClient(NetworkClient networkClient) {
        this.mNetworkClient = networkClient;
    }

    public void setRequestListener(RequestListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the whole request, including any base parameters the constructor added.
     */
    public void setRequest(NetworkRequest request) {
        mRequest = request;
    }

    public NetworkRequest getRequest() {
        return mRequest;
    }

    /**
     * Null until a reply body has been read.
     */
    public String getRawStringResponse() {
        return mRawStringResponse;
    }

    public void setLoadingStateListener(LoadingStateListener loadingStateListener) {
        this.mLoadingStateListener = loadingStateListener;
    }

    public CancelListener getCancelListener() {
        return mCancelListener;
    }

    public void setCancelListener(CancelListener mCancelListener) {
        this.mCancelListener = mCancelListener;
    }
}
