/*
 * Builds the request that logs a user in with an account name and password, or, in MERGE mode,
 * connects a Facebook identity to that account, and relays the result to a caller-supplied
 * listener. The mode and credentials must be set through the setters before createServerAsyncTask
 * runs, because that method reads the fields when it builds the task. The mode picks the endpoint
 * and decides whether Facebook id and token are sent. The reply is parsed into LoginLoginEntity,
 * and each callback runs the base class handling before it is forwarded to the listener.
 */
package lt.telnolor.tiketaapp.model.login;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;

/**
 * Logins Daldatro user using Daldatro account data
 */
public class LoginDaldatroModel extends BaseEntityModel<LoginDaldatroModel.LoginLoginEntity> {

    /**
     * Reply body: Jackson fills each field from the JSON key named in its annotation, and the
     * class exposes only getters.
     */
    public static class LoginLoginEntity extends BaseResponse {
        private static final long serialVersionUID = -2668637271324617623L;
        @JsonProperty("UserID")
        private String userId;
        @JsonProperty("FBUserID")
        private String fbUserId;
        @JsonProperty("DaldatroEmail")
        private String daldatroEmail;
        @JsonProperty("FirstAppLogin")
        private int firstAppLogin;
        @JsonProperty("FBEmail")
        private String fbEmail;

        public String getUserId() {
            return userId;
        }

        public String getFbUserId() {
            return fbUserId;
        }

        public String getDaldatroEmail() {
            return daldatroEmail;
        }

        public int getFirstAppLogin() {
            return firstAppLogin;
        }

        public String getFbEmail() {
            return fbEmail;
        }

    }

    public enum LoginDaldatroModelType {
        LOGIN,
        MERGE
    }

    /**
     * Defaults to LOGIN, so unless setmLoginModelType is called the plain login endpoint is used.
     */
    private LoginDaldatroModelType mLoginModelType = LoginDaldatroModelType.LOGIN;

    private String mUser;

    private String mPassword;

    private String mFbToken;

    private String mFbId;
    /**
     * May be null, in which case results only reach the base class handling.
     */
    private NetworkAsyncTask.RequestListener mListener;

    public LoginDaldatroModel(NetworkAsyncTask.RequestListener listener) {
        super();
        mListener = listener;
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        // The initializer already names the LOGIN endpoint, and the switch repeats it for both
        // constants; mLoginModelType must not be null, because switching on a null enum throws
        // NullPointerException.
        String apiCall = "Login/Daldatro";
        switch (mLoginModelType) {
            case LOGIN:
                apiCall = "Login/Daldatro";
                break;
            case MERGE:
                apiCall = "Login/FBWithDaldatro/Connect";
                break;
        }
        NetworkAsyncTask loginTask = new NetworkAsyncTask(apiCall, LoginLoginEntity.class);
        loginTask.setCancelListener(this);

        // Null values are left out of the request rather than sent empty, so calling
        // setUserLogin(null, null) produces a request with no credentials.
        if (mUser != null) {
            loginTask.addParameter("LoginText", mUser);
        }
        if (mPassword != null) {
            loginTask.addParameter("Password", mPassword);
        }
        // The Facebook id and token are sent only in MERGE mode; in LOGIN mode they are ignored
        // even if they were set.
        if (mLoginModelType == LoginDaldatroModelType.MERGE) {
            if (mFbId != null) {
                loginTask.addParameter("FBUserID", mFbId);
            }
            if (mFbToken != null) {
                loginTask.addParameter("AccessToken", mFbToken);
            }
        }
        return loginTask;
    }

    @Override
    public void onRequestFail(NetworkAsyncTask networkAsyncTask, NetworkError error) {
        // The base handling runs first and the listener second, for failures and successes alike.
        super.onRequestFail(networkAsyncTask, error);
        if (mListener != null) {
            mListener.onRequestFail(networkAsyncTask, error);
        }
    }

    @Override
    public void onRequestSuccess(NetworkAsyncTask networkAsyncTask, BaseResponse baseResponse) {
        super.onRequestSuccess(networkAsyncTask, baseResponse);
        if (mListener != null) {
            mListener.onRequestSuccess(networkAsyncTask, baseResponse);
        }
    }

    /**
     * Both values are replaced together, so passing null for either one drops its parameter from
     * the next request.
     */
    public void setUserLogin(String user, String password) {
        this.mUser = user;
        this.mPassword = password;
    }

    public void setmFbId(String mFbId) {
        this.mFbId = mFbId;
    }

    public void setmFbToken(String mFbToken) {
        this.mFbToken = mFbToken;
    }

    public void setmLoginModelType(LoginDaldatroModelType mLoginModelType) {
        this.mLoginModelType = mLoginModelType;
    }

    public LoginDaldatroModelType getmLoginModelType() {
        return mLoginModelType;
    }

}
