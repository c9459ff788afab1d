/*
 * Keeps the app's locale code in a BaseSettings-backed store held as a single shared instance.
 * init or getInstance(Context) must run first, because the no-argument getInstance throws
 * IllegalStateException while no instance exists. setLocale brackets its write between beginEdit
 * and commit, and getLocale falls back to "LT" when nothing has been stored.
 */
package lt.telnolor.daldatro.models;

import android.content.Context;

import lt.telnolor.daldatro.general.BaseSettings;

public class LocaleSettings extends BaseSettings {
    private static final String KEY_LOCALE_SETTINGS = "locale_settings";
    private static final String KEY_APP_LOCALE = "app_locale";

    //region Singleton
    private static LocaleSettings sInstance;

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new LocaleSettings(context);
        }
    }

    /**
     * Builds the instance on the first call with the given context; later calls ignore the context
     * and return the existing instance.
     */
    public static LocaleSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocaleSettings(context);
        }
        return sInstance;
    }

    public static LocaleSettings getInstance() {
        if (sInstance == null) {
            //not initialized
            throw new IllegalStateException();
        }
        return sInstance;
    }
    //endregion

    private LocaleSettings(Context ctx) {
        super(ctx);
    }

    /*Locale settings region*/
    public String getLocale() {
        return getString(KEY_APP_LOCALE, "LT");
    }

    public void setLocale(String locale_settings) {
        beginEdit();
        putString(KEY_APP_LOCALE, locale_settings);
        commit();
    }
    /*Locale settings region*/

    @Override
    protected String getSettingsKey() {
        return KEY_LOCALE_SETTINGS;
    }
}
