/*
 * Sends screen-view and event hits to a Google Analytics tracker, gated by a log level stored
 * through the BaseSettings base class. trackView turns a fragment class into a screen name. It
 * tries the static class-to-name table first, then a static getTrackedViewName method on the
 * class, then the class's full name, and sends the result as a screen view. trackEvent sends an
 * event hit with a fixed category and action. The level is read from storage on each call, so a
 * setLogLevel change applies to the next hit. Each instance creates one Tracker in its constructor
 * and reuses it for every hit.
 */
package lt.telnolor.daldatro.general;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import lt.telnolor.daldatro.buy_tickets.PurchaseDiscountsFragment;
import lt.telnolor.daldatro.buy_tickets.PurchasePaymentLinkFragment;
import lt.telnolor.daldatro.buy_tickets.PurchasePaymentListFragment;
import lt.telnolor.daldatro.buy_tickets.PurchasePaymentWebViewFragment;
import lt.telnolor.daldatro.buy_tickets.PurchaseShowSearchFragment;
import lt.telnolor.daldatro.buy_tickets.PurchaseTicketSearchFragment;
import lt.telnolor.daldatro.buy_tickets.PurchaseTicketsInfoFragment;
import lt.telnolor.daldatro.club.ClubFragment;
import lt.telnolor.daldatro.club.ClubRegisterFirstFragment;
import lt.telnolor.daldatro.club.ClubRegisterFormFragment;
import lt.telnolor.daldatro.event.EventGalleryFragment;
import lt.telnolor.daldatro.event.EventInfoFragment;
import lt.telnolor.daldatro.event_search.EventSearchAdvanceFragment;
import lt.telnolor.daldatro.event_search.EventSearchFragment;
import lt.telnolor.daldatro.event_search.TimePickerMainFragment;
import lt.telnolor.daldatro.eventmode.EventModeFragment;
import lt.telnolor.daldatro.flashback.FlashbackFragmentChildren;
import lt.telnolor.daldatro.flashback.FlashbackFragmentMain;
import lt.telnolor.daldatro.flashback.GalleryFullscreenFragment;
import lt.telnolor.daldatro.main.MainFragment;
import lt.telnolor.daldatro.settings.SettingsFragment;
import lt.telnolor.daldatro.settings.account.SettingsAccountDaldatroFragment;
import lt.telnolor.daldatro.settings.account.SettingsChangePasswordFragment;
import lt.telnolor.daldatro.settings.account.SettingsChangePhoneFragment;
import lt.telnolor.daldatro.settings.account.SettingsConfirmPhoneFragment;
import lt.telnolor.daldatro.settings.messages.SettingsMessagesFragment;
import lt.telnolor.tiketaapp.fragment.event.event.EventDiscountFragment;
import lt.telnolor.tiketaapp.fragment.event.event.EventFriendsFragment;
import lt.telnolor.tiketaapp.fragment.event.event.EventOffersFragment;
import lt.telnolor.tiketaapp.fragment.gallery.GalleryFragment;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.fragment.login.LoginRegisterFragment;
import lt.telnolor.tiketaapp.fragment.login.LoginRememberFragment;
import lt.telnolor.tiketaapp.fragment.message.MessagesFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventOrderInfoTabFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventTicketsFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventTicketsTabFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsFragment;

public class GoogleAnalyticsProxy extends BaseSettings {

    private static String LOG_TAG = GoogleAnalyticsProxy.class.getSimpleName();
    private static String GA_PREF_KEY = "GA_PREF_KEY";
    /**
     * Holds the integer from LogLevel.getValue(); when nothing is saved, getLogLevel reads it as
     * GA_LOG_LEVEL_PAGE_VIEW_EVENTS.
     */
    private static String GA_PREF_LOG_LEVEL_KEY = "GA_PREF_LOG_LEVEL_KEY";
    /**
     * Created once in the constructor; every hit goes through it via getTracker.
     */
    private Tracker mTracker;

    /**
     * The constants are compared by numeric value: trackView needs at least 1 and trackEvent at
     * least 2, so NONE (-1) and UNKNOWN (0) both block all hits. For example, a stored 1 sends
     * screen views but no events.
     */
    public enum LogLevel {
        GA_LOG_LEVEL_UNKNOWN(0),
        GA_LOG_LEVEL_NONE(-1),
        GA_LOG_LEVEL_PAGE_VIEW(1),
        GA_LOG_LEVEL_PAGE_VIEW_EVENTS(2);

        private int level;

        LogLevel(int level) {
            this.level = level;
        }

        public int getValue() {
            return level;
        }

        /**
         * Maps a stored integer back to its constant by linear search over values(). Any number
         * with no constant, such as 5, becomes GA_LOG_LEVEL_UNKNOWN, which suppresses all
         * tracking. This overload takes an int, unlike the generated valueOf(String).
         */
        public static LogLevel valueOf(int logLevel) {
            for (LogLevel level : LogLevel.values()) {
                if (level.getValue() == logLevel) {
                    return level;
                }
            }
            return GA_LOG_LEVEL_UNKNOWN;
        }
    }

    public GoogleAnalyticsProxy(Context context) {
        super(context);
        // The tracker comes from the GoogleAnalytics singleton for this context and is created
        // with a fixed tracking id.
        mTracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-1");

    }

    /**
     * Returns GA_PREF_KEY whenever the base class asks for its settings key.
     */
    @Override
    protected String getSettingsKey() {
        return GA_PREF_KEY;
    }


    /**
     * Lookup is by exact class, so a subclass of a listed fragment is not matched and goes to the
     * fallbacks in trackView. Two classes share user_purchase and so report as the same screen.
     */
    private static final Map<Class, String> sViewNamesMap = new HashMap<>();

    static {
        sViewNamesMap.put(MainFragment.class, "main");
        sViewNamesMap.put(MenuFragment.class, "sidemenu");
        sViewNamesMap.put(EventSearchFragment.class, "search");
        sViewNamesMap.put(EventSearchAdvanceFragment.class, "search_filter");
        sViewNamesMap.put(EventInfoFragment.class, "event_description");
        sViewNamesMap.put(EventGalleryFragment.class, "event_gallery");
        sViewNamesMap.put(EventFriendsFragment.class, "event_friends");
        sViewNamesMap.put(EventDiscountFragment.class, "event_discounts");
        sViewNamesMap.put(FlashbackFragmentMain.class, "flashback");
        sViewNamesMap.put(GalleryFullscreenFragment.class, "flashback_galery_fullscreen");
        sViewNamesMap.put(FlashbackFragmentChildren.class, "flashback_galery");
        sViewNamesMap.put(LoginFragment.class, "login");
        sViewNamesMap.put(LoginRegisterFragment.class, "login_registration");
        sViewNamesMap.put(LoginRememberFragment.class, "login_remind");
        sViewNamesMap.put(EventModeFragment.class, "event_stage");
        sViewNamesMap.put(EventOffersFragment.class, "event_stage_offers");
        sViewNamesMap.put(GalleryFragment.class, "event_stage_gallery");
        sViewNamesMap.put(TimePickerMainFragment.class, "search_filter-date");
        sViewNamesMap.put(SelectOptionFragment.class, "search_filter-option");
        sViewNamesMap.put(MyEventTicketsTabFragment.class, "user_purchase_tickets");
        sViewNamesMap.put(MyEventsFragment.class, "user_purchase");
        sViewNamesMap.put(MyEventTicketsFragment.class, "user_purchase");
        sViewNamesMap.put(MyEventOrderInfoTabFragment.class, "user_purchase_tickets_info");
        sViewNamesMap.put(SettingsFragment.class, "settings_main");
        sViewNamesMap.put(SettingsMessagesFragment.class, "setting_message");
        sViewNamesMap.put(SettingsAccountDaldatroFragment.class, "settings_account_info");
        sViewNamesMap.put(SettingsChangePhoneFragment.class, "settings_change_phoneNo");
        sViewNamesMap.put(SettingsConfirmPhoneFragment.class, "settings_confirm_phoneNo");
        sViewNamesMap.put(SettingsChangePasswordFragment.class, "settings_change_password");
        sViewNamesMap.put(PurchaseShowSearchFragment.class, "purchase_selection");
        sViewNamesMap.put(PurchasePaymentListFragment.class, "purchase_payment");
        sViewNamesMap.put(PurchaseTicketSearchFragment.class, "purchase_tickets_selection");
        sViewNamesMap.put(PurchaseTicketsInfoFragment.class, "purchase_order_info");
        sViewNamesMap.put(PurchasePaymentLinkFragment.class, "purchase_payment_action_link");
        sViewNamesMap.put(PurchasePaymentWebViewFragment.class, "purchase_banklink");
        sViewNamesMap.put(PurchaseDiscountsFragment.class, "purchase_discount");
        sViewNamesMap.put(ClubFragment.class, "loyalty_club");
        sViewNamesMap.put(ClubRegisterFirstFragment.class, "loyalty_club_join");
        sViewNamesMap.put(ClubRegisterFormFragment.class, "loyalty_club_join_2");
        sViewNamesMap.put(MessagesFragment.class, "messages");
    }

    /**
     * Returns null for any class not in the table, which trackView takes as the signal to try its
     * fallbacks.
     */
    private static String viewNameFromClass(Class viewClass) {
        return sViewNamesMap.get(viewClass);
    }

    /**
     * Persists the level at once; trackView and trackEvent read it back on every call rather than
     * caching it.
     */
    public void setLogLevel(LogLevel level) {
        Log.v(LOG_TAG, "set tracker log level: " + level.getValue());
        saveInt(GA_PREF_LOG_LEVEL_KEY, level.getValue());
    }

    /**
     * Defaults to GA_LOG_LEVEL_PAGE_VIEW_EVENTS (2) when nothing was saved, so both views and
     * events are tracked until setLogLevel changes it. This read and its verbose log happen once
     * per trackView or trackEvent call.
     */
    public LogLevel getLogLevel() {
        LogLevel level = LogLevel.valueOf(getInt(GA_PREF_LOG_LEVEL_KEY, GoogleAnalyticsProxy.LogLevel.GA_LOG_LEVEL_PAGE_VIEW_EVENTS.getValue()));
        Log.v(LOG_TAG, "get tracker log level: " + level.getValue());
        return level;
    }


    private Tracker getTracker() {
        return mTracker;
    }

    /**
     * Resolves the name in order: table entry, then a public static no-argument getTrackedViewName
     * on the class, then the package-qualified class name. Whichever result is reached is sent as
     * the screen name.
     */
    public void trackView(Class viewClass) {
        if (getLogLevel().getValue() >= LogLevel.GA_LOG_LEVEL_PAGE_VIEW.getValue()) {
            String viewName = viewNameFromClass(viewClass);
            if (viewName == null) {
                try {
                    // invoke(null) calls the method without an instance, and its return value is
                    // cast to String.
                    viewName = (String) viewClass.getMethod("getTrackedViewName").invoke(null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    viewName = viewClass.getName();
                } catch (NoSuchMethodException e) {
                    Log.v(LOG_TAG, "cannot resolve view name, method not implemented");
                    viewName = viewClass.getName();
                }

            }
            Log.d(LOG_TAG, "track view: " + viewName);
            sendScreen(viewName);
        }
    }

    /**
     * Requires level 2. Every event is sent with category event and action open; only the label
     * varies.
     */
    public void trackEvent(String eventName) {
        if (getLogLevel().getValue() >= LogLevel.GA_LOG_LEVEL_PAGE_VIEW_EVENTS.getValue()) {
            sendCustomEvent("event", "open", eventName);
        }
    }

    /**
     * Sets the screen name on the tracker for one screen-view hit, then resets it to null so later
     * hits, such as trackEvent's, do not carry this screen.
     */
    private void sendScreen(String screenName) {
        getTracker().setScreenName(screenName);
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        getTracker().setScreenName(null);
    }

    /**
     * Builds one event hit from the three strings and sends it immediately.
     */
    private void sendCustomEvent(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }
}
