/*
 * Shows two sliding login panels, one for a Daldatro account and one for Facebook, and routes the
 * login requests they raise. buildGui looks up both SlidingPanel views, and once the Daldatro
 * panel has been laid out, slideDefault wires the tap listeners, sets the starting panel positions
 * and sets up the lost-password and register buttons. The panels call back through
 * ILoginSlidePanelListener. A Daldatro request becomes a plain login or a merge with the current
 * Facebook login, both through one shared LoginDaldatroModel, and a Facebook request goes through
 * FBManager. Both success paths end in onAfterLoginAction, which navigates according to
 * afterLoginAction, a value kept across fragment recreation through the saved instance state.
 */
package lt.telnolor.tiketaapp.fragment.login;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import lt.telnolor.daldatro.asynctasks.UserInfoAsynch;
import lt.telnolor.daldatro.data.UserInfoResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.BaseEntityModel.EntityObserver;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.telnolor.daldatro.interfaces.ILoginSlidePanelListener;
import lt.telnolor.daldatro.interfaces.IUserInfoListener;
import lt.telnolor.daldatro.utils.Enum.SliderPos;
import lt.telnolor.daldatro.utils.Enum.UserLoginType;
import lt.telnolor.daldatro.utils.SimpleGestureFilter;
import lt.telnolor.daldatro.utils.SimpleGestureFilter.SimpleGestureListener;
import lt.telnolor.daldatro.utils.SlidingPanel;
import lt.telnolor.daldatro.utils.SlidingPanel.SliderType;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.tiketaapp.FBManager;
import lt.telnolor.tiketaapp.FBManager.FBException;
import lt.telnolor.tiketaapp.FBManager.FBLoginCallback;
import lt.telnolor.tiketaapp.fragment.game.MainGameFragment;
import lt.telnolor.tiketaapp.fragment.message.MessagesFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsFragment;
import lt.telnolor.tiketaapp.model.login.LoginDaldatroModel;
import lt.telnolor.tiketaapp.model.login.LoginDaldatroModel.LoginLoginEntity;
import lt.telnolor.tiketaapp.model.login.LoginDaldatroModel.LoginDaldatroModelType;
import lt.daldatro.app.R;

public class LoginFragment extends BaseFragment implements ILoginSlidePanelListener, SimpleGestureListener, FBLoginCallback {

	/**
	 * Bundle key for afterLoginAction, written in onSaveInstanceState and read back in
	 * onActivityCreated.
	 */
	private static final String BUNDLE_LOGIN_FRAGMENT_AFTER_ACTION = "BUNDLE_LOGIN_FRAGMENT_AFTER_ACTION";

	/**
	 * Values for afterLoginAction, chosen by the caller and handled in onAfterLoginAction after a
	 * Daldatro or Facebook login succeeds.
	 */
	public static final int AFTER_LOGIN_POP_OUT = 0;
	public static final int AFTER_LOGIN_GO_TO_MYEVENTS = 1;
	public static final int AFTER_LOGIN_GO_TO_EVENT_MODE = 2;
	public static final int AFTER_LOGIN_DOWNLOAD_USER_INFO = 3;
	public static final int AFTER_LOGIN_GO_TO_MESSAGES = 4;
	public static final int AFTER_LOGIN_GO_TO_GAMES = 5;

	/**
	 * Created in buildGui, so it posts to the looper of the thread running buildGui; it delays
	 * panel positioning by 30 ms and layer hiding by 50 ms.
	 */
	private Handler handler;
	private SlidingPanel daldatroWindow, facebookWindow;
	/**
	 * Starts as null, so with NO_LOGIN and no earlier tap the delayed positioning in slideDefault
	 * opens neither panel.
	 */
	private SliderPos sliderPos;
	private LoginDaldatroModel mDaldatroModel;

	/**
	 * Created only when no user is logged in, so getDetector returns null for logged-in users.
	 */
	private SimpleGestureFilter detector;

	/**
	 * One of the AFTER_LOGIN_ constants; any other value reaches the default case of
	 * onAfterLoginAction and no navigation happens.
	 */
	private int afterLoginAction = AFTER_LOGIN_POP_OUT;

	/**
	 * empty constructor
	 */
	public LoginFragment() {
		super();
		afterLoginAction = AFTER_LOGIN_POP_OUT;
	}

	/**
	 * constructor with action after login
	 * 
	 * @param afterLoginAction
	 */
	public LoginFragment(int afterLoginAction) {
		super();
		// The value lives only in this field. The framework recreates fragments through the empty
		// constructor, so the saved state is what carries the action over.
		this.afterLoginAction = afterLoginAction;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(BUNDLE_LOGIN_FRAGMENT_AFTER_ACTION, afterLoginAction);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Falls back to AFTER_LOGIN_POP_OUT when the key is absent.
			afterLoginAction = savedInstanceState.getInt(BUNDLE_LOGIN_FRAGMENT_AFTER_ACTION, AFTER_LOGIN_POP_OUT);
		}
		buildGui();
		if (app.getUserLoginType() == UserLoginType.NO_LOGIN) {
			detector = new SimpleGestureFilter(getActivity(), this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is passed as the FBLoginCallback, so a successful Facebook login comes back
		// through FBLoggedIn.
		fbManager = new FBManager(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_fragment, container, false);
	}

	@Override
	protected void buildGui() {
		super.buildGui();

		setupKeyboardListener(R.id.container);
		showMenuButton();
		// Separate titles for a first login and for connecting a second account type while already
		// logged in.
		if (app.getUserLoginType() == UserLoginType.NO_LOGIN) {
			setTitle(R.string.login_login_title, true);
		} else {
			setTitle(R.string.login_login_title2, true);
		}
		handler = new Handler();

		daldatroWindow = (SlidingPanel) getActivity().findViewById(R.id.daldatro_window);

		daldatroWindow.setsType(SliderType.DALDATRO);
		// The panels get the current login type so they can set up their own buttons for it.
		daldatroWindow.initButtons(app.getUserLoginType());
		daldatroWindow.initTextViewFonts(getActivity());

		facebookWindow = (SlidingPanel) getActivity().findViewById(R.id.facebook_window);
		facebookWindow.setsType(SliderType.FACEBOOK);
		facebookWindow.initButtons(app.getUserLoginType());
		facebookWindow.initTextViewFonts(getActivity());
		facebookWindow.setTermsFacebook(R.string.login_register_error_terms);

		// The panel width is 0 before the first layout pass, so positioning waits for a non-zero
		// width. The listener then removes itself, so slideDefault runs once per buildGui. Below
		// API 16 only the older removal method name exists.
		daldatroWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (daldatroWindow.getWidth() > 0) {
					slideDefault();
					if (Build.VERSION.SDK_INT < 16) {
						daldatroWindow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						daldatroWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}

			}
		});
	}

	/**
	 * Tapping the Facebook scroll button or logo toggles. If Facebook is fully open, both panels
	 * get a right gesture back to the default position; otherwise both get a left gesture that
	 * opens Facebook. sliderPos is updated first.
	 */
	private OnClickListener facebookClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (facebookWindow.isShowingFullWindow()) {
				setSliderPos(SliderPos.DEFAULT);
				daldatroWindow.handleGestureRight();
				facebookWindow.handleGestureRight();
			} else {
				setSliderPos(SliderPos.FACEBOOK);
				daldatroWindow.handleGestureLeft();
				facebookWindow.handleGestureLeft();
			}

		}
	};

	/**
	 * Mirror of the Facebook toggle: a right gesture opens Daldatro and a left gesture returns to
	 * the default position.
	 */
	private OnClickListener daldatroClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (daldatroWindow.isShowingFullWindow()) {
				setSliderPos(SliderPos.DEFAULT);
				daldatroWindow.handleGestureLeft();
				facebookWindow.handleGestureLeft();
			} else {
				setSliderPos(SliderPos.DALDATRO);
				daldatroWindow.handleGestureRight();
				facebookWindow.handleGestureRight();
			}

		}
	};

	/**
	 * Called from the layout listener in buildGui, so the panel sizes are known by the time the
	 * instant slides run.
	 */
	public void slideDefault() {

		daldatroWindow.getScrollButton().setOnClickListener(daldatroClickListener);
		daldatroWindow.getLogoImg().setOnClickListener(daldatroClickListener);
		daldatroWindow.setSlidingListenerForFragment(this);

		facebookWindow.getScrollButton().setOnClickListener(facebookClickListener);
		facebookWindow.getLogoImg().setOnClickListener(facebookClickListener);
		facebookWindow.setSlidingListenerForFragment(this);

		// Posted 30 ms later rather than run at once, so the instant slides happen after this
		// layout pass.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The panel of the account type not yet logged in is opened: a Facebook login
				// opens the Daldatro panel and a Daldatro login opens the Facebook panel. With
				// NO_LOGIN, sliderPos keeps its current value.
				if (app.getUserLoginType() == UserLoginType.LOGIN_FB) {
					setSliderPos(SliderPos.DALDATRO);
				} else if (app.getUserLoginType() == UserLoginType.LOGIN_DALDATRO) {
					setSliderPos(SliderPos.FACEBOOK);
				}
				// Both panels are first reset to their default positions, then one is opened if
				// sliderPos names it.
				daldatroWindow.slideLeftInstant();
				facebookWindow.slideRightInstant();

				if (getSliderPos() == SliderPos.DALDATRO) {
					daldatroWindow.handleGestureRightInstant();
					facebookWindow.handleGestureRightInstant();
				} else if (getSliderPos() == SliderPos.FACEBOOK) {
					daldatroWindow.handleGestureLeftInstant();
					facebookWindow.handleGestureLeftInstant();
				}

			}
		}, 30);

		Button lostPassButton = (Button) getActivity().findViewById(R.id.lost_pass_button);
		lostPassButton.setTypeface(TFLoader.getOswaldBold());

		lostPassButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Daldatro-only buttons act only while the Daldatro panel is fully shown.
				if (daldatroWindow.isShowingFullWindow()) {
					pushFragment(new LoginRememberFragment(), "loginRememberTag", true);
				}
			}
		});

		Button registerButton = (Button) getActivity().findViewById(R.id.register_button);
		registerButton.setTypeface(TFLoader.getOswaldBold());
		// With a Facebook login the register button is hidden and only login or merge with an
		// existing Daldatro account stays available.
		if (app.getUserLoginType() == UserLoginType.LOGIN_FB) {
			registerButton.setVisibility(View.GONE);
		} else {
			registerButton.setVisibility(View.VISIBLE);
		}
		// Like lost password, registration opens only while the Daldatro panel is fully shown.
		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (daldatroWindow.isShowingFullWindow()) {
					pushFragment(new LoginRegisterFragment(), "loginRegisterTag", true);
				}

			}
		});
	}

	private void initDaldatroModel() {
		// The model is built once and reused by both loadLogin and loadDaldatroMerge. The model type
		// set before each load decides which observer branch handles the result.
		if (mDaldatroModel == null) {
			mDaldatroModel = new LoginDaldatroModel(this);
			mDaldatroModel.setLoadingStateListener(this);
			mDaldatroModel.setEntityObserver(new EntityObserver() {

				@Override
				public void onEntitySet(BaseEntityModel entityModel) {
					// A null entity, such as a failed load, is ignored without calling
					// onAfterLoginAction.
					LoginLoginEntity entity = (LoginLoginEntity) entityModel.getEntity();
					if (entity != null) {
						if (mDaldatroModel.getmLoginModelType() == LoginDaldatroModelType.LOGIN) {
							app.setDaldatroCreditentials(entity);
							// Captured before the dialog because onAfterLoginAction runs right
							// below without waiting for the answer. It may navigate away, after
							// which getActivity could return null when the user confirms.
							final FragmentActivity activity = getActivity();
							// no facebook account connected to daldatro- ask to connect with facebook
							if (entity.getFbUserId() == null) {
								showDialogConfirm(getString(R.string.login_connect_daldatro), "", new IDialogConfirmListener() {

									@Override
									public void dialogConfirmed(int id) {
									}

									@Override
									public void dialogConfirmed() {
										// On confirm, a new LoginFragment with the same
										// afterLoginAction is pushed, now in LOGIN_DALDATRO state,
										// so its delayed positioning opens the Facebook panel.
										pushFragment(activity, new LoginFragment(afterLoginAction), "loginTag", true);
									}

									@Override
									public void dialogCanceled() {
									}
								}, 0);
							}
							onAfterLoginAction();

						} else {
							// MERGE branch: the Daldatro credentials are added to the user info
							// that already holds the Facebook login.
							app.getUserInfo().addDaldatroCreditentials(entity);
							onAfterLoginAction();
						}
					}
				}
			});
		}
	}

	private void loadLogin(String email, String pass) {
		initDaldatroModel();
		// The model type must be set before load, because the observer reads it to pick the LOGIN
		// or MERGE branch.
		mDaldatroModel.setUserLogin(email, pass);
		mDaldatroModel.setmLoginModelType(LoginDaldatroModelType.LOGIN);
		mDaldatroModel.load();
	}

	/**
	 * A merge needs both the Facebook id and token already stored. If either is null, this throws
	 * before any request, and onDaldatroRequestingLogin shows the message in a dialog.
	 */
	private void loadDaldatroMerge(String email, String pass) throws Exception {
		initDaldatroModel();
		mDaldatroModel.setUserLogin(email, pass);
		mDaldatroModel.setmLoginModelType(LoginDaldatroModelType.MERGE);
		if (app.getUserInfo().getUserFbId() != null) {
			mDaldatroModel.setmFbId(app.getUserInfo().getUserFbId());
		} else {
			throw new Exception(Utils.getString(getActivity(), R.string.login_connect_error_merge_fail));
		}
		if (app.getUserInfo().getFacebookToken() != null) {
			mDaldatroModel.setmFbToken(app.getUserInfo().getFacebookToken());
		} else {
			throw new Exception(Utils.getString(getActivity(), R.string.login_connect_error_merge_fail));
		}
		mDaldatroModel.load();
	}

	@Override
	public void onSwipe(int direction) {
		// A swipe moves both panels one step, unless the panel in that direction is already fully
		// shown.
		switch (direction) {
		case SimpleGestureFilter.SWIPE_LEFT:
			if (!facebookWindow.isShowingFullWindow()) {
				daldatroWindow.handleGestureLeft();
				facebookWindow.handleGestureLeft();
			}
			break;
		case SimpleGestureFilter.SWIPE_RIGHT:
			if (!daldatroWindow.isShowingFullWindow()) {
				daldatroWindow.handleGestureRight();
				facebookWindow.handleGestureRight();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDoubleTap() {

	}

	public SimpleGestureFilter getDetector() {
		return detector;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard, using the Daldatro name input's window token.
		imm.hideSoftInputFromWindow(daldatroWindow.getNameInputDaldatro().getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any login or merge request still running, so its result does not reach a
		// destroyed fragment.
		if (mDaldatroModel != null) {
			if (mDaldatroModel.getNetworkTask() != null) {
				mDaldatroModel.getNetworkTask().cancel(true);
			}
		}
	}

	@Override
	public void onSlidingFinished() {
		// Hides layer_hider 50 ms after a slide ends. Any exception, for example from getActivity
		// returning null after the fragment detached during the delay, is printed and ignored.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					LinearLayout layer = (LinearLayout) getActivity().findViewById(R.id.layer_hider);
					if (layer != null) {
						layer.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 50);
	}

	@Override
	public void onDaldatroLoginException(String exceptionMessage) {
		showDialog(exceptionMessage);
	}

	@Override
	public void onDaldatroRequestingLogin(String email, String password) {
		try {
			// is already connected with facebook?
			if (app.getUserLoginType() == UserLoginType.NO_LOGIN) {
				loadLogin(email, password);
			} else if (app.getUserLoginType() == UserLoginType.LOGIN_FB) {
				loadDaldatroMerge(email, password);
			}

		} catch (FBException e) {
			// The FBException message is formatted into the Facebook email error text, and only
			// the Facebook credentials are reset.
			onRequestExceptionFail(String.format(
					Utils.getString(getActivity(), R.string.login_connect_error_facebook_email), e.getMessage()));
			app.getUserInfo().resetFacebookCreditentialsOnlyFacebook();
			e.printStackTrace();
		} catch (Exception e) {
			showDialog(e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	public void onFacebookRequestingLogin() {
		// The terms checkbox must exist and be checked; a missing checkbox counts as unchecked.
		if (facebookWindow.getTermsCheck() != null && facebookWindow.getTermsCheck().isChecked()) {
			fbManager.loginWithFacebook();
		} else {
			showDialog(Utils.getString(getActivity(), R.string.login_register_error_terms));
		}
	}

	private void onAfterLoginAction() {
		switch (afterLoginAction) {

		// POP_OUT and GO_TO_EVENT_MODE both go back, but POP_OUT passes true to goBack. Each
		// branch catches and prints its own navigation error.
		case AFTER_LOGIN_POP_OUT:
			try {
				goBack(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case AFTER_LOGIN_GO_TO_MYEVENTS:
			try {
				MyEventsFragment frag = new MyEventsFragment();
				pushFragment(frag, "mineTag");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case AFTER_LOGIN_GO_TO_EVENT_MODE:
			try {
				goBack();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case AFTER_LOGIN_DOWNLOAD_USER_INFO:
			// User details are fetched only when a user id is known and no detail response is
			// cached. Otherwise this goes straight back, as for EVENT_MODE.
			if (app.getUserId_2() != null && app.getUserDetailInfoResponse() == null) {
				ApiRequestWrapper requestWrapper = new ApiRequestWrapper();
				// The request carries the user id as its UID parameter.
				requestWrapper.addParameter("UID", String.valueOf(app.getUserId_2()));
				new UserInfoAsynch(new IUserInfoListener() {

					@Override
					public void userInfoLoaded(UserInfoResponse response) {
						// Stores the loaded details before going back, so a later
						// DOWNLOAD_USER_INFO login finds them cached and skips the request.
						app.setUserInfoDetailResponse(response);
						Log.d(LoginFragment.class.getSimpleName(), "user info loaded");
						goBack();
					}

					@Override
					public void userInfoError(String error) {
						// On error the fragment stays open and only shows the message.
						showDialog(error);
					}

					@Override
					public void onRequestExceptionFail(String message) {
						// LoginFragment.super is needed because this runs inside an anonymous
						// class; it reaches BaseFragment's handler rather than the listener's own
						// method.
						LoginFragment.super.onRequestExceptionFail(message);
					}
				}, requestWrapper).execute();
			} else {
				try {
					goBack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case AFTER_LOGIN_GO_TO_MESSAGES:
			try {
				MessagesFragment frag = new MessagesFragment();
				pushFragment(frag, "messagesTag");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case AFTER_LOGIN_GO_TO_GAMES:
			try {
				MainGameFragment frag = new MainGameFragment();
				// The games screen opens with its rules forced visible and is pushed with false as
				// the third argument, unlike the MyEvents and messages screens.
				frag.forceShowRules(true);
				pushFragment(frag, "clubGameTag", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void FBLoggedIn() {
		// A Facebook login leads to the same after-login navigation as a Daldatro login.
		onAfterLoginAction();
	}

	private SliderPos getSliderPos() {
		return sliderPos;
	}

	public void setSliderPos(SliderPos sliderPos) {
		this.sliderPos = sliderPos;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
