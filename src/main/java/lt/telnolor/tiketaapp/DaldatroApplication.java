/*
 * Sets up the whole process at start-up: locale, fonts, image loading, user and currency state,
 * analytics, reservations, the object repository and Firebase messaging. The application instance
 * is reachable through static getContext. It owns the current UserInfo and the cached
 * UserInfoResponse. Logging in with Facebook or Daldatro credentials stores them and then runs
 * loginUser, which re-initialises per-user controllers and registers the push token. logoutUser
 * clears user state and deletes the Firebase instance id on a background thread.
 */
package lt.telnolor.tiketaapp;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;

import lt.telnolor.daldatro.data.UserInfoResponse;
import lt.telnolor.daldatro.general.GoogleAnalyticsProxy;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.models.CurrencyService;
import lt.telnolor.daldatro.models.LocaleSettings;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.utils.MySharedPrefManager;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.model.login.LoginFacebookModel;
import lt.telnolor.tiketaapp.model.login.LoginDaldatroModel;
import lt.telnolor.tiketaapp.model.message.MessageModel;
import lt.telnolor.tiketaapp.model.reservation.ReservationsController;
import lt.telnolor.tiketaapp.persistance.ObjectsRepository;
import lt.telnolor.tiketaapp.widget.FontManager;
import lt.daldatro.app.R;

import org.greenrobot.eventbus.EventBus;

public class DaldatroApplication extends Application {
	private static final String TAG = "DaldatroApplication";
	/**
	 * Set in the constructor rather than in onCreate, so getContext already returns the instance
	 * while attachBaseContext runs.
	 */
	private static DaldatroApplication sInstance;
	private static boolean sIsAppInFront;

	private boolean mDebuggable;

	private UserInfo userInfo;

	private CurrencyService currencyInfo;
	private UserInfoResponse userInfoResponse;
	private static EventBus sEventBus;

	protected GoogleAnalyticsProxy mGaProxy;

	/**
	 * -1 means no gallery scroll position has been stored yet.
	 */
	private int galleryScrollPosition = -1;

	public DaldatroApplication() {
		// Only the first instance created is kept; any later one does not replace it.
		if (sInstance == null) {
			sInstance = DaldatroApplication.this;
		}
	}

	public static Application getContext() { return sInstance; }

	public static boolean isAppInFront() { return sIsAppInFront; }

	public static void setIsAppInFront(boolean isAppInFront) { DaldatroApplication.sIsAppInFront = isAppInFront; }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so classes in secondary dex files can
		// load during start-up.
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		LocaleSettings.init(this);
		FontManager.init(getAssets());
		// Debuggable is true only when the FLAG_DEBUGGABLE bit is set in the manifest flags; any
		// other bits are ignored by the mask.
		mDebuggable = (0 != (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

		Utils.print("Creating DaldatroApplication");

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

		// The memory cache limit is 2 * 1000 * 1000 = 2,000,000 bytes, and disk cache file names
		// are the MD5 hashes of image URIs.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPriority(Thread.NORM_PRIORITY)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000)) // 2 Mb
			.defaultDisplayImageOptions(defaultOptions)
			.discCacheFileNameGenerator(new Md5FileNameGenerator()).build();

		ImageLoader.getInstance().init(config);

		userInfo = new UserInfo(this.getApplicationContext());
		currencyInfo = new CurrencyService(this.getApplicationContext());
		TFLoader.init(this.getAssets());
		MySharedPrefManager.init(this);
		// Keeps a proxy that was already assigned and creates one only when the field is still
		// null.
		if (mGaProxy == null) {
			mGaProxy = new GoogleAnalyticsProxy(this.getApplicationContext());
		}
		// With a stored user id, reservations and the repository are initialised for that user;
		// without one, only the repository is initialised, with a null user.
		if (userInfo.getUserId() != null) {
			ReservationsController.initForUser(userInfo.getUserId());
			ObjectsRepository.initObjectsRepository(DaldatroApplication.getContext(), userInfo.getUserId());
		} else {
			ObjectsRepository.initObjectsRepository(DaldatroApplication.getContext(), null);
		}
		setUpFCM();
		// Creating and destroying a WebView forces WebView initialisation during start-up, after
		// the user setup above.
		new WebView(this).destroy();
	}

	public int getGalleryScrollPosition() {
		return galleryScrollPosition;
	}

	public void setGalleryScrollPosition(int galleryScrollPosition) {
		this.galleryScrollPosition = galleryScrollPosition;
	}

	public String getUserId_2() {
		return this.userInfo.getUserId();
	}

	public lt.telnolor.daldatro.utils.Enum.UserLoginType getUserLoginType() {
		return this.userInfo.getUserLoginType();
	}

	public UserInfo getUserInfo() {
		return this.userInfo;
	}

	public CurrencyService getCurrencyInfo() {
		return this.currencyInfo;
	}

	public UserInfoResponse getUserDetailInfoResponse() {
		return this.userInfoResponse;
	}

	public void setUserInfoDetailResponse(UserInfoResponse resp) {
		this.userInfoResponse = resp;
	}

	public GoogleAnalyticsProxy getGaInfo() {
		return mGaProxy;
	}

	/**
	 * Stores the Facebook login result on the current UserInfo, then runs the shared loginUser
	 * sequence.
	 */
	public void setFacebookCreditentials(LoginFacebookModel.LoginFacebookEntity entity) {
		this.userInfo.setFacebookCreditentials(entity);
		Utils.print("User after fb set " + this.userInfo.toString());
		loginUser();
	}

	/**
	 * Same sequence as the Facebook variant, but with Daldatro credentials.
	 */
	public void setDaldatroCreditentials(LoginDaldatroModel.LoginLoginEntity entity) {
		this.userInfo.setDaldatroCreditentials(entity);
		Utils.print("User after daldatro set " + this.userInfo.toString());
		loginUser();
	}

	/**
	 * ReservationsController must be initialised for the new user id before getInstance().sync,
	 * and the repository and FCM are then set up for that same id.
	 */
	public void loginUser() {
		MessageModel.resetNewMessageCount(this);
		ReservationsController.initForUser(this.userInfo.getUserId());
		ReservationsController.getInstance().sync(null, ReservationsController.Method.ALL, null);
		ObjectsRepository.initObjectsRepository(DaldatroApplication.getContext(), this.userInfo.getUserId());
		setUpFCM();
	}

	@SuppressLint("WrongConstant")
	private void setUpFCM() {
		// Replaces userInfo with a fresh instance read from the context, so references to the old
		// object obtained earlier from getUserInfo no longer match this field.
		userInfo = new UserInfo(this.getApplicationContext());
		// Users who are not logged in get no notification channel and send no token.
		if (userInfo.getUserLoginType() == lt.telnolor.daldatro.utils.Enum.UserLoginType.NO_LOGIN) {
			return;
		}

		// Notification channels exist only on Android 8.0 (API 26) and later; earlier versions
		// skip this block.
		if (Build.VERSION.SDK_INT >=
				Build.VERSION_CODES.O) {
			String id = getString(R.string.default_notification_channel_id);
			String name = getString(R.string.default_notification_channel_name);
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);

			notificationManager.createNotificationChannel(new NotificationChannel(id,
					name,
					NotificationManager.IMPORTANCE_DEFAULT));
		}

		// The token can be null while Firebase has not issued one yet, in which case nothing is
		// sent.
		String token = FirebaseInstanceId.getInstance().getToken();
		if (token != null) {
			userInfo.sendDeviceToken(token);
		}
	}

	/**
	 * Clears stored user data and preferences, cancels scheduled reservation notifications, resets
	 * the message counter and drops the cached detail response before unregistering from push.
	 */
	public void logoutUser() {
		getUserInfo().clearUserInfo();
		MySharedPrefManager.getInstance().clearUserInfo();

		ReservationsController.getInstance().unscheduleNotifications();
		MessageModel.resetNewMessageCount(this);
		this.userInfoResponse = null;
		unregisterFcm();
	}

	private void unregisterFcm() { // Unregister from the backend so it won't send push anymore.

		// deleteInstanceId is a blocking network call, so it runs on a new thread and failures are
		// only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FirebaseInstanceId.getInstance().deleteInstanceId(); // It will unregister the app from the backend so the app will not receive push notifications
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns an empty list rather than null when there is no detail response or it has no loyalty
	 * clubs.
	 */
	public ArrayList<UserInfoResponse.LoyaltyClub> getUserInfoClubs() {
		if (getUserDetailInfoResponse() == null) {
			return new ArrayList<UserInfoResponse.LoyaltyClub>();

		}
		if (getUserDetailInfoResponse() == null || getUserDetailInfoResponse().getLoyaltyClubArray() == null) {
			return new ArrayList<UserInfoResponse.LoyaltyClub>();
		}
		return getUserDetailInfoResponse().getLoyaltyClubArray();
	}

	/**
	 * Returns the library's process-wide default EventBus.
	 */
	public static EventBus getBus() {
		return EventBus.getDefault();
	}
}
