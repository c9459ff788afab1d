/*
 * Drives Facebook sign-in and sharing for a BaseFragment. The constructor registers a login
 * callback; on success a Graph "me" request fetches the profile, stores it on UserInfo and calls
 * loginFinishing. loginFinishing then either logs in with Facebook, merges Facebook into a
 * Daldatro account, or only notifies the listener, depending on the current login type. The host
 * must forward onActivityResult so the SDK callbacks fire, and numeric error codes from the
 * backend are turned into dialogs through handleError.
 */
package lt.telnolor.tiketaapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.telnolor.daldatro.utils.Enum.UserLoginType;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.model.login.LoginFacebookModel;
import lt.daldatro.app.R;

public class FBManager implements IDialogConfirmListener {
	/**
	 * Hosting fragment, used for dialogs, strings, navigation and as the activity source for login
	 * and share.
	 */
	BaseFragment mFrag;
	private LoginManager mLoginManager;
	private CallbackManager mCallbackManager;
	private LoginFacebookModel mFacebookModel;
	private FBLoginCallback mLoginListener;

	DaldatroApplication app;

	public interface FBBaseCallback {
		void refreshFacebookToken(String token);
	}

	public interface FBLoginCallback {
		void FBLoggedIn();
	}

	public class FBException extends Exception {

		private static final long serialVersionUID = -7687722134371118130L;

		public FBException(String message) {
			super(message);
		}
	}

	public enum FBRequestType {
		LOGIN,
		REQUEST_WRITE_PERMISSION, MERGE, UNKNOWN
	}

	/**
	 * Numeric error codes reported as strings; parseStatus maps 1 to 7 to their constants and
	 * everything else to FbErrorCodeUnknown.
	 */
	public enum FbErrorCode {
		FbErrorCodeRetryLater(1),
		FbErrorCodeAuthorize(2),
		FbErrorCodeRequestPermissions(3),
		FbErrorCodeOther(4),
		FbErrorCodeInvalidPhotoID(5),
		FbErrorCodeAlreadyUnliked(6),
		FbErrorCodeAlreadyLiked(7),
		FbErrorCodeUnknown(0);

		private final int index;

		FbErrorCode(final int index) {
			this.index = index;
		}

		public int index() {
			return this.index;
		}

		/**
		 * For example 3 gives FbErrorCodeRequestPermissions, while 0, -5 or 42 all give
		 * FbErrorCodeUnknown.
		 */
		public static FbErrorCode parseStatus(final int status) {
			switch (status) {
			case 1:
				return FbErrorCodeRetryLater;
			case 2:
				return FbErrorCodeAuthorize;
			case 3:
				return FbErrorCodeRequestPermissions;
			case 4:
				return FbErrorCodeOther;
			case 5:
				return FbErrorCodeInvalidPhotoID;
			case 6:
				return FbErrorCodeAlreadyUnliked;
			case 7:
				return FbErrorCodeAlreadyLiked;
			default:
				return FbErrorCodeUnknown;
			}
		}
	}

	/**
	 * The fragment must already be attached, because its activity supplies the application; the
	 * login listener is set only when the fragment implements FBLoginCallback, otherwise it stays
	 * null.
	 */
	public FBManager(BaseFragment f) {
		this.mFrag = f;
		if ((f instanceof FBLoginCallback)) {
			this.mLoginListener = ((FBLoginCallback) f);
		}
		this.app = ((DaldatroApplication) f.getActivity().getApplication());

		this.mCallbackManager = CallbackManager.Factory.create();

		this.mLoginManager = LoginManager.getInstance();

		this.mLoginManager.registerCallback(this.mCallbackManager, new FacebookCallback<LoginResult>() {
			public void onSuccess(final LoginResult loginResult) {
				// The access token from the login result authorises a Graph "me" request; its
				// callback runs after executeAsync completes.
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                    // A missing profile object shows the general error dialog and stops before any
                    // credentials are stored.
                    if (object == null) {
                        FBManager.this.mFrag.showDialog(FBManager.this.mFrag.getString(R.string.custom_dialog_error_general));
                        return;
                    }
                    // Missing profile fields become empty strings through optString; the
                    // credentials must be stored before loginFinishing, which reads them back from
                    // UserInfo.
                    FBManager.this.app.getUserInfo().setFacebookCreditentialsOnlyFacebook(object.optString("first_name"), object.optString("last_name"), loginResult.getAccessToken().getToken(), object.optString("email"), object.optString("id"));
                    try {
                        FBManager.this.loginFinishing();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
				Bundle parameters = new Bundle();
				// Only these four profile fields are requested, matching the optString keys read
				// above.
				parameters.putString("fields", "id, first_name, last_name, email");
				request.setParameters(parameters);
				request.executeAsync();
			}

			// A cancelled login is ignored without any dialog.
			public void onCancel() {
			}

			public void onError(final FacebookException exception) {
				FBManager.this.mFrag.showDialog(FBManager.this.mFrag.getString(R.string.custom_dialog_error_general));
			}
		});
	}

	/**
	 * Authorize and RequestPermissions both show a confirm dialog with request code 1, whose
	 * confirmation starts the publish-permission login; every other code shows the internal error
	 * dialog.
	 */
	public void handleError(final String errorCode) {
		final FbErrorCode e = handleErrorType(errorCode);
		switch (e) {
		case FbErrorCodeAuthorize:
			this.mFrag.showDialogConfirm(this.mFrag.getString(R.string.facebook_refresh_token), this.mFrag.getString(R.string.custom_dialog_default_subject), this, 1);
			break;
		case FbErrorCodeRequestPermissions:
			this.mFrag.showDialogConfirm(this.mFrag.getString(R.string.facebook_refresh_token), this.mFrag.getString(R.string.custom_dialog_default_subject), this, 1);
			break;
		case FbErrorCodeInvalidPhotoID:
		case FbErrorCodeAlreadyLiked:
		case FbErrorCodeAlreadyUnliked:
		case FbErrorCodeOther:
		case FbErrorCodeRetryLater:
		case FbErrorCodeUnknown:
		default:
			this.mFrag.showDialog(this.mFrag.getString(R.string.custom_dialog_error_interal));
		}
	}

	/**
	 * A non-numeric message such as "abc" fails parsing and yields FbErrorCodeUnknown; "2" yields
	 * FbErrorCodeAuthorize.
	 */
	private FbErrorCode handleErrorType(final String errorMessage) {
		int errorCode = 0;
		try {
			errorCode = Integer.parseInt(errorMessage);
			return FbErrorCode.parseStatus(errorCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return FbErrorCode.FbErrorCodeUnknown;
	}

	/**
	 * Must be called from the host's onActivityResult, otherwise neither the login callback nor
	 * the share callback is delivered.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		this.mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request code 1 is the code handleError passes with its refresh-token dialog; other codes do
	 * nothing.
	 */
	public void dialogConfirmed(final int requestCode) {
		if (requestCode == 1) {
			loginWithFacebookForPublish();
		}
	}

	public void dialogCanceled() {
	}

	public void dialogConfirmed() {
	}

	/**
	 * Builds the model once and reuses it, so the observer registered here handles every later
	 * LOGIN and MERGE load.
	 */
	private void initFacebookModel() {
		if (this.mFacebookModel == null) {
			this.mFacebookModel = new LoginFacebookModel(this.mFrag);
			this.mFacebookModel.setLoadingStateListener(this.mFrag);
			final FBManager manager = this;
			this.mFacebookModel.setEntityObserver(model -> {
				final LoginFacebookModel.LoginFacebookEntity entity = (LoginFacebookModel.LoginFacebookEntity) model.getEntity();
				if (entity != null) {
					// The mode set before load decides the branch: LOGIN replaces the app
					// credentials, anything else adds Facebook credentials to the existing user.
					if (manager.mFacebookModel.getmLoginModelType() == LoginFacebookModel.LoginFacebookModelType.LOGIN) {
						manager.app.setFacebookCreditentials(entity);
						// When the backend reports a Facebook-only account (value 1), the user is
						// offered a dialog that opens LoginFragment, if the activity still exists.
						if (entity.getFacebookOnly() == 1) {
							final FragmentActivity activity = manager.mFrag.getActivity();
							manager.mFrag.showDialogConfirm(Utils.getString(activity, R.string.login_connect_facebook), "", new IDialogConfirmListener() {
								public void dialogConfirmed() {
									if (activity != null) {
										manager.mFrag.pushFragment(activity, new LoginFragment(), "loginTag", true);
									}
								}

								public void dialogConfirmed(final int requestId) {
								}

								public void dialogCanceled() {
								}
							}, 0);
						}
						// The listener is notified whether or not the Facebook-only dialog was
						// shown.
						if (manager.mLoginListener != null) {
							manager.mLoginListener.FBLoggedIn();
						}
					} else {
						manager.app.getUserInfo().addFacebookCreditentials(entity);
						if (manager.mLoginListener != null) {
							manager.mLoginListener.FBLoggedIn();
						}
					}
				}
			});
		}
	}

	/**
	 * Fills the shared model with the profile data and starts a LOGIN load, whose result reaches
	 * the observer set in initFacebookModel.
	 */
	private void loadFacebookLogin(final String token, final String email, final String firstName, final String lastName, final String fbUserId) {
		initFacebookModel();
		this.mFacebookModel.setmToken(token);
		this.mFacebookModel.setmEmail(email);
		this.mFacebookModel.setmFirstName(firstName);
		this.mFacebookModel.setmLastName(lastName);
		this.mFacebookModel.setmFbUserId(fbUserId);
		this.mFacebookModel.setmLoginModelType(LoginFacebookModel.LoginFacebookModelType.LOGIN);
		this.mFacebookModel.load();
	}

	/**
	 * Merge reads every value, including the Daldatro user id, from the stored UserInfo rather
	 * than from parameters.
	 */
	private void loadFacebookMerge() throws Exception {
		initFacebookModel();

		this.mFacebookModel.setmToken(this.app.getUserInfo().getFacebookToken());
		this.mFacebookModel.setmEmail(this.app.getUserInfo().getUserFacebookEmail());
		this.mFacebookModel.setmUserId(this.app.getUserInfo().getUserId());
		this.mFacebookModel.setmFbUserId(this.app.getUserInfo().getUserFbId());
		this.mFacebookModel.setmLoginModelType(LoginFacebookModel.LoginFacebookModelType.MERGE);

		this.mFacebookModel.load();
	}

	/**
	 * Picks the next step from the current login type. NO_LOGIN logs in with Facebook,
	 * LOGIN_DALDATRO merges, and any other type only notifies the listener.
	 */
	final void loginFinishing() throws Exception {
		if (this.app.getUserLoginType() == UserLoginType.NO_LOGIN) {
			print("Logging in with facebook info");
			loadFacebookLogin(this.app.getUserInfo().getFacebookToken(), this.app.getUserInfo().getUserFacebookEmail(), this.app.getUserInfo().getUserFacebookFirstName(), this.app.getUserInfo()
				.getUserFacebookLastName(), this.app.getUserInfo().getUserFbId());
		} else if (this.app.getUserLoginType() == UserLoginType.LOGIN_DALDATRO) {
			print("Merging with facebook info");
			loadFacebookMerge();
		} else {
			print("We have logged in!");
			if (this.mLoginListener != null) {
				this.mLoginListener.FBLoggedIn();
			}
		}
	}

	/**
	 * Requests only the email read permission; the outcome arrives through the callback registered
	 * in the constructor.
	 */
	public void loginWithFacebook() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("email");
		this.mLoginManager.logInWithReadPermissions(this.mFrag, list);
	}

	/**
	 * Reached only after the user confirms the refresh-token dialog shown by handleError.
	 */
	private void loginWithFacebookForPublish() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("publish_actions");
		this.mLoginManager.logInWithPublishPermissions(this.mFrag, list);
	}

	public void share(final String prefixText, String fullUrl, final String suffixText) {
		// Backslashes become forward slashes before parsing, so "a\\b\\c" turns into "a/b/c".
		fullUrl = fullUrl.replace("\\", "/");
		// A null prefix or suffix counts as empty, so the quote is just the other part, or "" when
		// both are null.
		final ShareLinkContent content = new ShareLinkContent.Builder().setQuote((prefixText == null ? "" : prefixText) + (suffixText == null ? "" : suffixText)).setContentUrl(Uri.parse(fullUrl))
			.build();
		final FragmentActivity activity = this.mFrag.getActivity();
		// A detached fragment has no activity, so sharing returns without showing anything.
		if (activity == null) {
			return;
		}
		final ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(this.mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(final Sharer.Result result) {
			}

			@Override
			public void onError(final FacebookException error) {
				error.printStackTrace();
			}

			@Override
			public void onCancel() {
			}
		});
		// The dialog is shown only when the installed Facebook components can present link
		// content; otherwise nothing happens.
		if ((ShareDialog.canShow(ShareLinkContent.class))) {
			shareDialog.show(content);
		}
	}

	private void print(final String msg) {
		Utils.print(msg);
	}
}
