/*
 * Builds the request for a Facebook login, or, in MERGE mode, connects the Facebook identity to an
 * existing account given by its UserID, and relays the result to a listener. The setters only
 * store values; createServerAsyncTask reads them all when it builds the task, choosing the
 * endpoint and the parameter set from the mode. The reply is parsed into LoginFacebookEntity. Each
 * callback runs the base class handling first and then goes to the listener passed at
 * construction.
 */
package lt.telnolor.tiketaapp.model.login;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;

public class LoginFacebookModel extends BaseEntityModel<LoginFacebookModel.LoginFacebookEntity> {
    public enum LoginFacebookModelType {
        LOGIN,
        MERGE
    }

    /**
     * Starts as LOGIN, so the Login/FB endpoint is used until the mode is changed.
     */
    private LoginFacebookModelType mLoginModelType = LoginFacebookModelType.LOGIN;

    private String mFirstName;
    private String mLastName;
    private String mToken;
    private String mEmail;
    private String mFbUserId;
    private String mUserId;
    /**
     * May be null; both callbacks check it before forwarding.
     */
    private NetworkAsyncTask.RequestListener mListener;

    /**
     * Reply body, mapped by Jackson from the JSON keys in the annotations; facebookOnly is read as
     * a plain int.
     */
    public static class LoginFacebookEntity extends BaseResponse {
        private static final long serialVersionUID = 4540744817591470627L;
        @JsonProperty("FBUserID")
        private String facebookId;
        @JsonProperty("FBOnly")
        private int facebookOnly;
        @JsonProperty("FBEmail")
        private String fbEmail;
        @JsonProperty("DaldatroEmail")
        private String daldatroEmail;
        @JsonProperty("UserID")
        private String userId;


        public String getDaldatroEmail() {
            return daldatroEmail;
        }

        public String getFbEmail() {
            return fbEmail;
        }

        public String getUserId() {
            return userId;
        }

        public int getFacebookOnly() {
            return facebookOnly;
        }

        public String getFacebookId() {
            return facebookId;
        }
    }


    public LoginFacebookModel(NetworkAsyncTask.RequestListener listener) {
        super();
        mListener = listener;
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        // Both enum constants are covered, and the initializer matches LOGIN; a null mode makes
        // the switch throw NullPointerException.
        String apiCall = "Login/FB";
        switch (mLoginModelType) {
            case LOGIN:
                apiCall = "Login/FB";
                break;
            case MERGE:
                apiCall = "Login/DaldatroWithFB/Connect";
                break;
        }
        NetworkAsyncTask task = new NetworkAsyncTask(apiCall, LoginFacebookEntity.class);
        task.setCancelListener(this);
        // The two modes send different parameter sets: MERGE sends UserID but never the names, and
        // LOGIN sends first and last name but never UserID, whatever else was set.
        if (mLoginModelType == LoginFacebookModelType.MERGE) {
            if (mUserId != null) {
                task.addParameter("UserID", mUserId);
            }
        } else {
            if (mFirstName != null) {
                task.addParameter("FirstName", mFirstName);
            }
            if (mLastName != null) {
                task.addParameter("LastName", mLastName);
            }
        }
        // Email, FBUserID and AccessToken are sent in both modes, each only when it is non-null.
        if (mEmail != null) {
            task.addParameter("Email", mEmail);
        }
        if (mFbUserId != null) {
            task.addParameter("FBUserID", mFbUserId);
        }
        if (mToken != null) {
            task.addParameter("AccessToken", mToken);
        }
        return task;
    }

    @Override
    public void onRequestFail(NetworkAsyncTask networkAsyncTask, NetworkError error) {
        // The base handling runs before the listener is told.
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
     * Takes effect only for tasks built after the call, because the mode is read when
     * createServerAsyncTask runs.
     */
    public void setmLoginModelType(LoginFacebookModelType mLoginModelType) {
        this.mLoginModelType = mLoginModelType;
    }

    public LoginFacebookModelType getmLoginModelType() {
        return mLoginModelType;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    /**
     * Used only in LOGIN mode, like setmLastName.
     */
    public void setmFirstName(String name) {
        this.mFirstName = name;
    }

    public void setmLastName(String name) {
        this.mLastName = name;
    }

    /**
     * Used only in MERGE mode; in LOGIN mode this value is never sent.
     */
    public void setmUserId(String userId) {
        this.mUserId = userId;
    }

    public void setmFbUserId(String userId) {
        this.mFbUserId = userId;
    }
}
