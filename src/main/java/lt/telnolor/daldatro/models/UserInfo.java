/*
 * Keeps the signed-in user's identity, notification preferences, club data and push token ids in
 * fields, and reads and writes each of them through the BaseSettings getters and putters. The
 * constructor loads every field through init and then publishes itself as the instance that
 * sharedUserInfo returns, so one UserInfo must be constructed before any static lookup. Sign-in
 * results from the Daldatro and Facebook flows pass through the set and add credential methods,
 * which choose the UserLoginType and then write all login fields together in saveLoginStateInfo.
 * The other setters write their one key first and then update the field. sendDeviceToken posts a
 * new push token to the server only when it differs from the last one the server accepted.
 */
package lt.telnolor.daldatro.models;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseSettings;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.utils.Enum.UserLoginType;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.model.login.LoginFacebookModel;
import lt.telnolor.tiketaapp.model.login.LoginDaldatroModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;

public class UserInfo extends BaseSettings
{
    /**
     * Returned by getSettingsKey, which is how the base class gets the key for this object's
     * settings.
     */
    private static final String USER_INFO_PREF_KEY = "USER_INFO_PREF_KEY";
    private static final String LOG_TAG = "UserInfo";
    private static final String USER_INFO_PREF_KEY_REMINDERS = "USER_INFO_PREF_KEY_REMINDERS";
    private static final String USER_INFO_PREF_KEY_EVENT_OFFERS = "USER_INFO_PREF_KEY_EVENT_OFFERS";
    private static final String USER_INFO_PREF_KEY_PUBLIC_OFFERS = "USER_INFO_PREF_KEY_PUBLIC_OFFERS";
    private static final String USER_INFO_PREF_KEY_ERROR_REPORT = "USER_INFO_PREF_KEY_ERROR_REPORT";
    private static final String USER_INFO_PREF_KEY_TK_CLUB_MEMBER = "USER_INFO_PREF_KEY_TK_CLUB_MEMBER";
    private static final String USER_INFO_PREF_KEY_TK_CLUB_MEMBER_VALID_TO = "USER_INFO_PREF_KEY_TK_CLUB_MEMBER_VALID_TO";
    private static final String USER_INFO_PREF_KEY_TK_CLUB_GAME_RULES_ACCEPTED = "USER_INFO_PREF_KEY_TK_CLUB_GAME_RULES_ACCEPTED";
    private static final String USER_INFO_PREF_KEY_TK_CLUB_GAME_NEXT_PRIZE_DATE = "USER_INFO_PREF_KEY_TK_CLUB_GAME_NEXT_PRIZE_DATE";
    private static final String USER_INFO_PREF_KEY_SENT_DEVICE_ID = "USER_INFO_PREF_KEY_SENT_DEVICE_ID";
    private static final String USER_INFO_PREF_KEY_FRESH_DEVICE_ID = "USER_INFO_PREF_KEY_FRESH_DEVICE_ID";
    private static UserInfo INSTANCE;
    private static final String TAG = "UserInfo";

    /**
     * Starts as NO_LOGIN; init then replaces it with the value read from storage.
     */
    private lt.telnolor.daldatro.utils.Enum.UserLoginType userLoginType = lt.telnolor.daldatro.utils.Enum.UserLoginType.NO_LOGIN;
    private String userId = null;
    private String userFbId;
    private String facebookToken;
    private String userFacebookEmail;
    private String userDaldatroEmail;
    private String userFacebookFirstName;
    private String userFacebookLastName;
    private String mFreshDeviceId;
    private String mSentDeviceId;
    private boolean mRemindersEnabled;
    private boolean mEventOffersEnabled;
    private boolean mPublicOffersEnabled;
    private boolean mErrorReportEnabled;
    /**
     * Kept as a plain int and stored under its own key; it defaults to 0 both when loaded and when
     * cleared.
     */
    private int mTkClubMember;
    private String mTkClubMemberValidTo;
    private boolean mTkClubGameRulesAccepted;
    private String mTkClubGameNextPrizeDate;

    /**
     * Loads the stored state before publishing the instance, so sharedUserInfo never returns an
     * object whose fields are still unset. Constructing a second UserInfo replaces the shared
     * instance.
     */
    public UserInfo(Context context)
    {
        super(context);

        init();
        UserInfo.INSTANCE = this;
    }

    /**
     * Throws instead of creating an instance, because constructing one needs a Context that this
     * static method does not have.
     */
    public static UserInfo sharedUserInfo()
    {
        if (UserInfo.INSTANCE == null)
            throw new IllegalStateException("User Info must be instantiated before");
        return UserInfo.INSTANCE;
    }

    private void init()
    {
        Log.d(LOG_TAG, "Loading userInfo...");
        // Login fields use the same key strings that saveLoginStateInfo writes. Renaming a key on
        // one side only would leave the field empty after a restart.
        this.userId = this.getString("userId");
        this.userFbId = this.getString("userFbId");
        this.userFacebookEmail = this.getString("facebookEmail");
        this.userDaldatroEmail = this.getString("daldatroEmail");
        this.facebookToken = this.getString("facebookToken");
        this.userFacebookFirstName =  this.getString("facebookFirstName");
        this.userFacebookLastName =  this.getString("facebookLastName");
        // A stored value of 0, or no stored value, maps to NO_LOGIN through loadUserTypeFromInt.
        this.userLoginType = this.loadUserTypeFromInt(this.getInt("userLoginType", 0));

        // The four notification and report flags default to true when nothing is stored, matching
        // the values clearUserInfo restores.
        mRemindersEnabled = getBoolean(USER_INFO_PREF_KEY_REMINDERS, true);
        mEventOffersEnabled = getBoolean(USER_INFO_PREF_KEY_EVENT_OFFERS, true);
        mPublicOffersEnabled = getBoolean(USER_INFO_PREF_KEY_PUBLIC_OFFERS, true);
        mErrorReportEnabled = getBoolean(USER_INFO_PREF_KEY_ERROR_REPORT, true);
        mErrorReportEnabled = getBoolean(USER_INFO_PREF_KEY_ERROR_REPORT, true);

        mTkClubMember = getInt(USER_INFO_PREF_KEY_TK_CLUB_MEMBER, 0);
        mTkClubMemberValidTo = getString(USER_INFO_PREF_KEY_TK_CLUB_MEMBER_VALID_TO, null);

        mSentDeviceId = getString(USER_INFO_PREF_KEY_SENT_DEVICE_ID);
        mFreshDeviceId = getString(USER_INFO_PREF_KEY_FRESH_DEVICE_ID);

        mTkClubGameRulesAccepted = getBoolean(USER_INFO_PREF_KEY_TK_CLUB_GAME_RULES_ACCEPTED);
        mTkClubGameNextPrizeDate = getString(USER_INFO_PREF_KEY_TK_CLUB_GAME_NEXT_PRIZE_DATE);

        Log.d(LOG_TAG, "UserInfo loaded: " + this.toString());
    }

    /**
     * Writes only the login fields, inside one beginEdit/commit pair. Preferences, club data and
     * device ids are not written here; each of their setters writes its own key.
     */
    public void saveLoginStateInfo()
    {
        Log.d(LOG_TAG, "saving userInfo...");
        this.beginEdit();
        this.putString("userId", this.userId);
        this.putString("userFbId", this.userFbId);
        this.putString("facebookEmail", this.userFacebookEmail);
        this.putString("daldatroEmail", this.userDaldatroEmail);
        this.putString("facebookToken", this.facebookToken);
        this.putString("facebookFirstName", this.userFacebookFirstName);
        this.putString("facebookLastName", this.userFacebookLastName);
        this.putInt("userLoginType", this.saveUserTypeAsInt(this.userLoginType));
        this.commit();
        Log.d(LOG_TAG, "saved.");
    }

    /**
     * A null Facebook user id means a Daldatro-only login, so every Facebook field is cleared.
     * Otherwise the type becomes LOGIN_BOTH, and the stored names and token are kept.
     */
    public void setDaldatroCreditentials(LoginDaldatroModel.LoginLoginEntity login)
    {
        Log.d(LOG_TAG, "Determining user type...");
        if (login.getFbUserId() == null)
        {
            this.userId = login.getUserId();
            this.userDaldatroEmail = login.getDaldatroEmail();
            this.userFacebookEmail = null;
            this.userLoginType = lt.telnolor.daldatro.utils.Enum.UserLoginType.LOGIN_DALDATRO;
            this.userFacebookFirstName = null;
            this.userFacebookLastName = null;
            this.userFbId = null;
            this.facebookToken= null;
        }
        else
        {
            this.userId = login.getUserId();
            this.userFbId = login.getFbUserId();
            this.userDaldatroEmail = login.getDaldatroEmail();
            if (login.getFbEmail() != null)
                this.userFacebookEmail = login.getFbEmail();
            this.userLoginType = lt.telnolor.daldatro.utils.Enum.UserLoginType.LOGIN_BOTH;
        }
        Log.d(LOG_TAG, "User type: " + this.userLoginType);
        this.saveLoginStateInfo();
    }

    /**
     * Adds a Daldatro account to the current state and marks it LOGIN_BOTH. The stored Facebook
     * id, email, names and token stay as they are.
     */
    public void addDaldatroCreditentials(LoginDaldatroModel.LoginLoginEntity login)
    {
        try
        {
            this.userId = login.getUserId();
            this.userDaldatroEmail = login.getDaldatroEmail();
            this.userLoginType = lt.telnolor.daldatro.utils.Enum.UserLoginType.LOGIN_BOTH;
            this.saveLoginStateInfo();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * getFacebookOnly chooses the login type: 1 gives LOGIN_FB and clears the Daldatro email, and
     * 0 gives LOGIN_BOTH and takes the Daldatro email from the response. Any other value changes
     * no field, but the state is still saved below. A null Facebook email or id in the response
     * keeps the value already stored.
     */
    public void setFacebookCreditentials(LoginFacebookModel.LoginFacebookEntity login)
    {
        Utils.print("Determining user type...");
        try
        {
            if (login.getFacebookOnly() == 1)
            {
                this.userId = login.getUserId();
                if (login.getFbEmail() != null)
                    this.userFacebookEmail = login.getFbEmail();
                if (login.getFacebookId() != null)
                    this.userFbId = login.getFacebookId();
                this.userDaldatroEmail = null;
                this.userLoginType = lt.telnolor.daldatro.utils.Enum.UserLoginType.LOGIN_FB;
                Utils.print("User type is FACEBOOK");
            }
            else if (login.getFacebookOnly() == 0)
            {
                this.userId = login.getUserId();
                if (login.getFbEmail() != null)
                    this.userFacebookEmail = login.getFbEmail();
                this.userDaldatroEmail = login.getDaldatroEmail();
                this.userLoginType = lt.telnolor.daldatro.utils.Enum.UserLoginType.LOGIN_BOTH;
                Utils.print("User type is BOTH");
            }
        }
        catch (Exception e)
        {
            this.userId = null;
            this.userFacebookEmail = null;
            this.userDaldatroEmail = null;
            this.userLoginType = lt.telnolor.daldatro.utils.Enum.UserLoginType.NO_LOGIN;
            this.userFacebookFirstName = null;
            this.userFacebookLastName = null;
            this.facebookToken= null;
            Utils.print("User type is NONE");
            e.printStackTrace();
        }
        // Runs after both the success path and the failure path, so storage always matches the
        // fields after this call.
        this.saveLoginStateInfo();
    }

    /**
     * Only changes the type to LOGIN_BOTH and saves. The user id, emails and Facebook fields keep
     * their current values.
     */
    public void addFacebookCreditentials(LoginFacebookModel.LoginFacebookEntity login)
    {
        try
        {
            this.userLoginType = lt.telnolor.daldatro.utils.Enum.UserLoginType.LOGIN_BOTH;
            this.saveLoginStateInfo();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites every Facebook field with the arguments, nulls included. It does not change
     * userId or userLoginType.
     */
    public void setFacebookCreditentialsOnlyFacebook(String firstName, String lastName, String facebookToken, String email, String fbUserId)
    {
        Log.d(LOG_TAG, "Saving facebook only data...");
        this.userFacebookEmail =  email;
        this.userFacebookFirstName = firstName;
        this.userFacebookLastName = lastName;
        this.userFbId = fbUserId;
        this.facebookToken = facebookToken;
        this.saveLoginStateInfo();
    }

    /**
     * Clears the same five Facebook fields that setFacebookCreditentialsOnlyFacebook sets, and
     * leaves the login type and user id unchanged.
     */
    public void resetFacebookCreditentialsOnlyFacebook()
    {
        Log.d(LOG_TAG, "Error, reseting facebook only data...");
        this.userFacebookEmail = null;
        this.userFacebookFirstName = null;
        this.userFacebookLastName = null;
        this.userFbId = null;
        this.facebookToken= null;
        this.saveLoginStateInfo();
    }

    /**
     * The stored integer codes must stay in step with loadUserTypeFromInt: NO_LOGIN is 0,
     * LOGIN_DALDATRO 1, LOGIN_FB 2 and LOGIN_BOTH 3. Changing a number would make stored users
     * load as a different type.
     */
    private int saveUserTypeAsInt(UserLoginType userLoginType)
    {

        if (userLoginType == UserLoginType.LOGIN_DALDATRO)
            return 1;
        else if (userLoginType == UserLoginType.LOGIN_FB)
            return 2;
        else if (userLoginType == UserLoginType.LOGIN_BOTH)
            return 3;
        else
            return 0;
    }

    /**
     * Any code other than 1, 2 or 3, including 0, is read as NO_LOGIN. For example, a stored 3
     * loads as LOGIN_BOTH, and a stored 7 loads as NO_LOGIN.
     */
    private UserLoginType loadUserTypeFromInt(int userLoginType)
    {
        if (userLoginType == 1)
            return UserLoginType.LOGIN_DALDATRO;
        else if (userLoginType == 2)
            return UserLoginType.LOGIN_FB;
        else if (userLoginType == 3)
            return UserLoginType.LOGIN_BOTH;
        else
            return UserLoginType.NO_LOGIN;
    }

    /**
     * Sets every field back to the defaults init would load from empty storage. The flags become
     * true, the club member becomes 0, and the strings and rules flag become unset. It then logs
     * out of Facebook.
     */
    public void clearUserInfo()
    {
        Log.d(LOG_TAG, "Clearing userInfo...");

        // Resets the stored settings first, so the in-memory reset below and the storage agree.
        resetSettings();

        this.userLoginType = lt.telnolor.daldatro.utils.Enum.UserLoginType.NO_LOGIN;
        this.userId = null;
        this.userFbId = null;
        this.facebookToken = null;
        this.userDaldatroEmail = null;
        this.userFacebookEmail = null;
        this.userFacebookFirstName = null;
        this.userFacebookLastName = null;
        this.mRemindersEnabled = true;
        this.mEventOffersEnabled = true;
        this.mPublicOffersEnabled = true;
        this.mErrorReportEnabled = true;

        mFreshDeviceId = null;
        mSentDeviceId = null;

        mTkClubGameRulesAccepted = false;
        mTkClubMember = 0;
        mTkClubMemberValidTo = null;
        mTkClubGameNextPrizeDate = null;

        // LoginManager needs an initialized Facebook SDK. It is initialized here with the
        // application context in case logout runs before any Facebook screen has initialized it.
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(DaldatroApplication.getContext());
        }

        LoginManager.getInstance().logOut();
    }

    @Override
    public String toString()
    {
        // The token itself is masked so it never ends up in the log
        return "UserInfo: userId=" + this.userId + "; userFbId=" + userFbId + "; userFacebookEmail=" + this.userFacebookEmail + ";userDaldatroEmail=" + this.userDaldatroEmail + "; userFacebookToken=" + (this.facebookToken != null ? "***" : null) + ";userLoginType=" + this.userLoginType.name() + "; userFacebookFirstName=" + this.userFacebookFirstName + ";userFacebookLastName=" + this.userFacebookLastName + ";";
    }

    public UserLoginType getUserLoginType()
    {
        return this.userLoginType;
    }

    public String getUserId()
    {
        return this.userId;
    }

    public String getUserFbId()
    {
        return userFbId;
    }

    public String getFacebookToken()
    {
        return facebookToken;
    }

    public String getUserDaldatroEmail()
    {
        return this.userDaldatroEmail;
    }

    public String getUserFacebookEmail()
    {
        return this.userFacebookEmail;
    }

    public String getUserFacebookFirstName()
    {
        return this.userFacebookFirstName;
    }

    public String getUserFacebookLastName()
    {
        return this.userFacebookLastName;
    }

    public boolean isRemindersEnabled()
    {
        return mRemindersEnabled;
    }

    public boolean isEventOffersEnabled()
    {
        return mEventOffersEnabled;
    }

    public boolean isGeneralOffersEnabled()
    {
        return mPublicOffersEnabled;
    }

    public boolean isErrorReportEnabled()
    {
        return mErrorReportEnabled;
    }

    public boolean isTkClubGameRulesAccepted()
    {
        return mTkClubGameRulesAccepted;
    }

    /**
     * Each setter writes storage before updating the field, and with saveBoolean, saveString or
     * saveInt instead of the beginEdit/commit batch used for login data.
     */
    public void setRemindersEnabled(boolean mRemindersEnabled)
    {
        this.saveBoolean(USER_INFO_PREF_KEY_REMINDERS, mRemindersEnabled);
        this.mRemindersEnabled = mRemindersEnabled;
    }

    public void setEventOffersEnabled(boolean mEventOffersEnabled)
    {
        this.saveBoolean(USER_INFO_PREF_KEY_EVENT_OFFERS, mEventOffersEnabled);
        this.mEventOffersEnabled = mEventOffersEnabled;
    }

    public void setGeneralOffersEnabled(boolean mPublicOffersEnabled)
    {
        this.saveBoolean(USER_INFO_PREF_KEY_PUBLIC_OFFERS, mPublicOffersEnabled);
        this.mPublicOffersEnabled = mPublicOffersEnabled;
    }

    public void setErrorReportEnabled(boolean mErrorReportEnabled)
    {
        this.saveBoolean(USER_INFO_PREF_KEY_ERROR_REPORT, mErrorReportEnabled);
        this.mErrorReportEnabled = mErrorReportEnabled;
    }

    /**
     * Only the success callback of sendDeviceToken calls this, to record the id the server has
     * accepted.
     */
    public void setSentDeviceId(String deviceId)
    {
        this.saveString(USER_INFO_PREF_KEY_SENT_DEVICE_ID, deviceId);
        this.mSentDeviceId = deviceId;
    }

    /**
     * Records the newest push token; isSendDeviceIdNeeded compares it with the last sent id.
     */
    public void setFreshDeviceToken(String mFreshDeviceId)
    {
        this.saveString(USER_INFO_PREF_KEY_FRESH_DEVICE_ID, mFreshDeviceId);
        this.mFreshDeviceId = mFreshDeviceId;
    }

    public void setTkClubMember(int tkClubMember)
    {
        this.saveInt(USER_INFO_PREF_KEY_TK_CLUB_MEMBER, tkClubMember);
        this.mTkClubMember = tkClubMember;
    }

    public String getTkClubMemberValidTo()
    {
        return mTkClubMemberValidTo;
    }

    public void setTkClubMemberValidTo(String mTkClubMemberValidTo)
    {
        this.saveString(USER_INFO_PREF_KEY_TK_CLUB_MEMBER_VALID_TO, mTkClubMemberValidTo);
        this.mTkClubMemberValidTo = mTkClubMemberValidTo;
    }

    public int getTkClubMember()
    {
        return mTkClubMember;
    }

    public void setTkClubGameRulesAccepted(boolean value)
    {
        this.saveBoolean(USER_INFO_PREF_KEY_TK_CLUB_GAME_RULES_ACCEPTED, value);
        this.mTkClubGameRulesAccepted = value;
    }

    public String getTkClubGameNextPrizeDate()
    {
        return mTkClubGameNextPrizeDate;
    }

    public void setTkClubGameNextPrizeDate(String mTkClubGameNextPrizeDate)
    {
        this.saveString(USER_INFO_PREF_KEY_TK_CLUB_GAME_NEXT_PRIZE_DATE, mTkClubGameNextPrizeDate);
        this.mTkClubGameNextPrizeDate = mTkClubGameNextPrizeDate;
    }

    /**
     * True only when a fresh id exists and no id has been sent yet, or the sent id differs. For
     * example, with fresh "A" and sent null it returns true. After a successful send, sent is "A",
     * so another call with "A" returns false and "B" returns true.
     */
    private boolean isSendDeviceIdNeeded()
    {
        return mFreshDeviceId != null && (mSentDeviceId == null || !mFreshDeviceId.equals(mSentDeviceId));
    }

    /**
     * Stores the token first, so it is kept even when the request fails or is skipped. A failed
     * request leaves the sent id unchanged, so the next call with the same token tries again.
     */
    public void sendDeviceToken(String deviceToken)
    {
        setFreshDeviceToken(deviceToken);

        if (UserInfo.sharedUserInfo().isSendDeviceIdNeeded())
        {
            Log.v(TAG, "sendDeviceToken");
            // Captured in a final local so the callback records the id this request carried, not
            // whatever mFreshDeviceId holds when the response arrives.
            final String requestedDeviceId = mFreshDeviceId;
            NetworkAsyncTask task = new NetworkAsyncTask("User/DeviceToken/Save");
            task.addParameter("DeviceToken", requestedDeviceId);
            task.setRequestListener(new NetworkAsyncTask.RequestListener()
            {
                @Override
                public void onRequestFail(NetworkAsyncTask networkAsyncTask, NetworkError taError)
                {
                    Log.v(TAG, "send device id failed: " + taError.getMessage());
                }

                @Override
                public void onRequestSuccess(NetworkAsyncTask networkAsyncTask, BaseResponse taResponse)
                {
                    Log.v(TAG, "send device success");
                    // Records the id this request carried, so a token set in between still
                    // differs from the sent id and is sent on a later call.
                    UserInfo.sharedUserInfo().setSentDeviceId(requestedDeviceId);
                }
            });
            // The request runs asynchronously, so this method returns before the sent id is
            // updated.
            task.execute();
        }
    }

    /**
     * The base class obtains its settings key through this override, so every value above is
     * stored under USER_INFO_PREF_KEY.
     */
    @Override
    protected String getSettingsKey()
    {
        return USER_INFO_PREF_KEY;
    }
}
