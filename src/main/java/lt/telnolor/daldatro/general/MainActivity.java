/*
 * Hosts the app's screens as fragments in R.id.content_frame and routes navigation, back presses,
 * touches, activity results and notification intents to them. pushFragment either stacks a
 * fragment or clears the back stack and makes it the new root. It then refreshes the menu through
 * mFrag and, after short delays, calls toggle() while sm reports isBehindShowing and sets the
 * allowed orientation. onBackStackChanged repeats these refreshes when the stack changes
 * elsewhere. The ignoreBackstackMenuChanges flag is shared by pushFragment, onBackPressed and
 * onBackStackChanged. Notification intents arrive through onCreate, onNewIntent and a broadcast
 * receiver registered only between onStart and onStop.
 */
package lt.telnolor.daldatro.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Locale;

import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.daldatro.event_search.SearchParams;
import lt.telnolor.daldatro.main.MainFragment;
import lt.telnolor.daldatro.models.CurrencyService;
import lt.telnolor.daldatro.models.EventNotificationEntity;
import lt.telnolor.daldatro.models.LocaleSettings;
import lt.telnolor.daldatro.models.OfferNotificationEntity;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.utils.Enum.UserLoginType;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.entity.eventmode.EventModeEntity;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.model.notification.GcmHandler;
import lt.telnolor.tiketaapp.model.reservation.ReservationsController;
import lt.telnolor.tiketaapp.model.version.VersionChecker;
import lt.daldatro.app.BuildConfig;
import lt.daldatro.app.R;

public class MainActivity
        extends BaseActivity
        implements FragmentManager.OnBackStackChangedListener {

    /**
     * Compared with BuildConfig.BUILD_TYPE so crash reporting starts only in release builds.
     */
    private static final String BUILD_TYPE_RELEASE = "release";
    /**
     * These statics let other classes read the values; each onCreate sets them, so they hold the
     * values from the most recently created instance.
     */
    public static String SCREEN_TYPE;
    public static String GENERAL_ERROR_STRING;
    public static String NO_INTERNET_ERROR_STRING;
    private static final String TAG = MainActivity.class.getSimpleName();
    private SearchParams searchParams;
    private FragmentManager fragmentManager;
    /**
     * Set through setSelectedShow and read through getShowId; null until first set.
     */
    protected String showId;
    private Handler handler;
    /**
     * Cached by dispatchTouchEvent while loginTag is the top back-stack name and cleared
     * otherwise.
     */
    private LoginFragment loginFragment;
    private VersionChecker mVersionChecker;
    private GcmHandler mGcmHandler;
    /**
     * Set when pushFragment empties the back stack. The callbacks from that pop then leave the
     * menu alone, because pushFragment updates it itself.
     */
    private boolean ignoreBackstackMenuChanges = false;
    /**
     * Set by orientationCheckUpdate and reapplied in onConfigurationChanged, so a rotation does
     * not undo the requested orientation.
     */
    private boolean shouldAutoRotate = false;
    /**
     * Last orientation seen in onConfigurationChanged; portrait until the first change arrives.
     */
    private int screenOrientation = Configuration.ORIENTATION_PORTRAIT;


    /**
     * Pushes as a new root, so the back stack is cleared.
     */
    public void pushFragment(Fragment fragment, String backStackTag) {
        pushFragment(fragment, backStackTag, false);
    }

    public void pushFragment(Fragment fragment, String backStackTag, boolean addToBackStack) {
        pushFragment(fragment, backStackTag, addToBackStack, false);
    }

    /**
     * backStackTag is both the fragment tag and the back stack entry name. If it equals the
     * current top name, nothing is pushed and only the toggle check runs. With addToBackStack the
     * fragment goes onto the back stack; without it the whole stack is popped and the fragment
     * becomes the new root. With reused, a fragment already added under that tag is shown instead
     * of replaced.
     */
    public void pushFragment(Fragment fragment, String backStackTag, boolean addToBackStack, boolean reused) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // A root fragment pushed without the back stack never gets an entry, so
        // getLastFragmentName stays empty. Pushing mainTag again therefore replaces it anew; only
        // names added with addToBackStack can stop a repeat push.
        if (!getLastFragmentName().equals(backStackTag)) {
            if (reused) {
                Fragment reusedFrag = fragmentManager.findFragmentByTag(backStackTag);
                if (reusedFrag != null && reusedFrag.isAdded()) {
                    transaction.show(reusedFrag);
                } else {
                    transaction.replace(R.id.content_frame, fragment, backStackTag);
                }
            } else {
                transaction.replace(R.id.content_frame, fragment, backStackTag);
            }

            if (addToBackStack) {
                transaction.addToBackStack(backStackTag);
                ignoreBackstackMenuChanges = false;
            } else {
                // Pops every entry, including the first one, so the new fragment has an empty
                // stack beneath it.
                fragmentManager.popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ignoreBackstackMenuChanges = true;
            }
            // Allowing state loss avoids an IllegalStateException when this is called after
            // onSaveInstanceState, but such a transaction can be lost if the activity is later
            // restored.
            transaction.commitAllowingStateLoss();
            // An empty tag falls back to the current top back-stack name for the menu update.
            if (!backStackTag.equals("")) {
                mFrag.updateMenuWithLastFragmentCall(backStackTag);
            } else {
                mFrag.updateMenuWithLastFragmentCall(getLastFragmentName());
            }
            orientationCheckUpdate();
            // After 20 ms, toggle() is called only if sm still reports isBehindShowing at that
            // moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sm.isBehindShowing()) {
                        toggle();
                    }
                }
            }, 20);
        } else if (sm.isBehindShowing()) {
            toggle();
        }
    }

    /**
     * Deferred by 50 ms, it reads whatever fragment is in content_frame at that time. Only the
     * flashTagGallery tag allows sensor rotation; any other tag, or no fragment, forces portrait.
     */
    private void orientationCheckUpdate() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getLastFragment() != null && getLastFragment().getTag() != null && getLastFragment().getTag().equals("flashTagGallery")) {
                    shouldAutoRotate = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    shouldAutoRotate = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }, 50);
    }

    /**
     * Handles broadcasts with action firebase_news_received only while the activity is started,
     * and passes each one to the same GcmHandler as launch and new intents.
     */
    private BroadcastReceiver newsReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mGcmHandler.handleIntent(intent);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drops every pending delayed task on handler before state is saved, including the menu
        // toggle, orientation check, event display and the delayed launch-intent handling from
        // onCreate.
        handler.removeCallbacksAndMessages(null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored for getScreenOrientation before the requested orientation is reapplied.
        screenOrientation = newConfig.orientation;
        if (!shouldAutoRotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflates in the chosen
        // language.
        changeLocale(LocaleSettings.getInstance(this).getLocale());

        if (BUILD_TYPE_RELEASE.equals(BuildConfig.BUILD_TYPE)) {
            Fabric.with(this, new Crashlytics());
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // These statics are refreshed on every creation, including after rotation or process
        // restore.
        SCREEN_TYPE = Utils.determineScreenType(MainActivity.this);
        Log.d(TAG, "determined screen type:" + SCREEN_TYPE);

        GENERAL_ERROR_STRING = Utils.getString(this, R.string.custom_dialog_error_general);
        NO_INTERNET_ERROR_STRING = Utils.getString(this, R.string.custom_dialog_error_nointernet);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_frame);

        setSlidingActionBarEnabled(true);

        mVersionChecker = new VersionChecker(this);

        // pushFragment below needs handler and fragmentManager to be set already.
        handler = new Handler();
        searchParams = new SearchParams();
        fragmentManager = getSupportFragmentManager();
        mGcmHandler = new GcmHandler(this);

        // On restore the fragment manager brings its fragments back, so no second MainFragment is
        // pushed and the launch intent is not dispatched again.
        if (savedInstanceState != null) {
            return;
        }
        // display the main fragment
        pushFragment(new MainFragment(), "mainTag");

        // The launch intent is handled 100 ms after the MainFragment push above was committed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGcmHandler.handleIntent(getIntent());
            }
        }, 100);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Application-wide foreground flag, true only between onStart and onStop.
        DaldatroApplication.setIsAppInFront(true);
        CurrencyService.getInstance(getApplicationContext()).downloadCurrency();
        mVersionChecker.checkVersion();
        registerReceiver(newsReceived, new IntentFilter("firebase_news_received"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        DaldatroApplication.setIsAppInFront(false);
        unregisterReceiver(newsReceived);
    }

    /**
     * Resets navigation to a fresh MainFragment root, then after 100 ms opens the event on it. A
     * notification without an event id shows the general error toast instead.
     */
    public void openEvent(EventNotificationEntity eventNotificationEntity) {
        final String eventId = eventNotificationEntity.getEventId();

        final MainFragment mainFragment = new MainFragment();
        pushFragment(mainFragment, "mainTag");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (eventId != null){
                    EventFragment.displayEvent(mainFragment, eventId);
                } else {
                    Toast.makeText(MainActivity.this, R.string.custom_dialog_error_general, Toast.LENGTH_LONG).show();
                }
            }
        }, 100);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "GCM onNewIntent");
        mGcmHandler.handleIntent(intent);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Touches go to the login fragment's detector in addition to normal dispatch, not
            // instead of it.
            if (getLastFragmentName().equals("loginTag")) {
                if (loginFragment == null) {
                    // Taken from content_frame and cast, then cached until a different top name is
                    // seen.
                    loginFragment = (LoginFragment) fragmentManager.findFragmentById(R.id.content_frame);
                }

                if (loginFragment.getDetector() != null) {
                    loginFragment.getDetector().onTouchEvent(ev);
                }
            } else {
                loginFragment = null;
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void goBack() {
        goBack(false);
    }

    /**
     * popBackStackImmediate runs synchronously, so findFragmentById already returns the revealed
     * fragment. With recreate, a new instance of that fragment's class is built with its
     * no-argument constructor and no arguments. It is then pushed under the old tag as the new
     * root, which clears the back stack.
     */
    public void goBack(boolean recreate) {
        fragmentManager.popBackStackImmediate();
        //If recreate, then attach new instance of fragment
        if (recreate) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
            Fragment newFragment = Fragment.instantiate(this, fragment.getClass().getName());

            pushFragment(newFragment, fragment.getTag());
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // With entries on the stack, the current fragment handles back itself; clearing the flag
        // lets the resulting pops update the menu. If the fragment is not a BaseFragment or its
        // goBack throws, default handling runs instead.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            ignoreBackstackMenuChanges = false;
            try {
                ((BaseFragment) fragmentManager.findFragmentById(R.id.content_frame)).goBack();

                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached with an empty back stack or after a failed delegation; Android's default
        // handling then finishes the activity when there is nothing to pop.
        super.onBackPressed();
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }

    public void setSelectedShow(String id) {
        showId = id;
    }

    public String getShowId() {
        return showId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the order confirmation screen receives its results through the activity
        try {
            // Forwarded only when confirmOrderTag is the top back-stack name; any exception is
            // printed and super still runs.
            if (getLastFragmentName().equals("confirmOrderTag")) {
                getLastFragment().onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the newest back-stack entry's name, or an empty string before fragmentManager is set
     * or when the stack is empty. For example, after pushing a and then b with addToBackStack it
     * returns b; after a push without the back stack it returns an empty string.
     */
    public String getLastFragmentName() {
        String tagName = "";
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0)
            tagName = fragmentManager
                    .getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();

        return tagName;
    }

    /**
     * Returns the fragment now in content_frame, which may be a root with no back-stack entry; the
     * cast fails if it is not a BaseFragment.
     */
    public BaseFragment getLastFragment() {
        return (BaseFragment) fragmentManager.findFragmentById(R.id.content_frame);
    }


    //Backstack changed listener
    @Override
    public void onBackStackChanged() {
        // Uses the fragment's own tag rather than the entry name, so returning to a root fragment
        // still updates the menu. The update is skipped while pushFragment's clearing pop is in
        // effect, but the orientation check runs either way.
        if (!ignoreBackstackMenuChanges) {
            String topTag = fragmentManager.findFragmentById(R.id.content_frame).getTag();
            if (topTag != null) {
                mFrag.updateMenuWithLastFragmentCall(topTag);
            }
        }
        orientationCheckUpdate();
    }

    /**
     * Does nothing unless a user is logged in, the notification and its show id are present, and a
     * reservation with that show id exists. The first matching reservation is opened with the
     * offer id through the permission-checking dispatcher.
     */
    public void openOffer(OfferNotificationEntity offerNotificationEntity) {
        if (UserInfo.sharedUserInfo().getUserLoginType() != UserLoginType.NO_LOGIN) {
            if (offerNotificationEntity != null) {
                String showId = offerNotificationEntity.getShowId();
                String offerId = offerNotificationEntity.getOfferId();
                if (showId != null) {
                    List<EventModeEntity> reservations = ReservationsController.getInstance().getEventModeReservations();
                    EventModeEntity eventModeEntity = null;
                    for (EventModeEntity eventModeEntity1 : reservations) {
                        if (eventModeEntity1.getShowId().equals(showId)) {
                            eventModeEntity = eventModeEntity1;
                            break;
                        }
                    }
                    if (eventModeEntity != null) {
                        MenuFragmentPermissionsDispatcher.openEventModeWithPermissionCheck(mFrag, eventModeEntity, offerId);
                    }
                }
            }
        }
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }


    /**
     * Lowercases the code before building the Locale, so LT and lt give the same result, then
     * writes it into this activity's resources configuration.
     */
    public void changeLocale(String lang) {
        Context context = DaldatroApplication.getContext();
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = new Locale(lang.toLowerCase());
        if (Build.VERSION.SDK_INT > 24) {
            context.getApplicationContext().createConfigurationContext(configuration).createConfigurationContext(configuration);
        }
        resources.updateConfiguration(configuration, displayMetrics);
    }
}
