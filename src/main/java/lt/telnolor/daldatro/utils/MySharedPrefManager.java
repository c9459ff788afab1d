/*
 * Single shared wrapper around a private SharedPreferences file. init must run with a Context
 * before getInstance, which returns null until then; calling init again replaces the instance.
 * saveDiscount writes only keys and values that pass Utils.isNotEmpty and commits synchronously.
 * loadDiscount returns "" for missing keys or keys that fail that check. clearUserInfo erases
 * every key in the file.
 */
package lt.telnolor.daldatro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import lt.telnolor.daldatro.general.Utils;

public class MySharedPrefManager {

    private static MySharedPrefManager instance;

    private SharedPreferences pref;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;


    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "AndroidDiscountsPref";


    private MySharedPrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public static void init(Context context) {
        instance = new MySharedPrefManager(context);
    }

    public static MySharedPrefManager getInstance() {
        return instance;
    }

    public void saveDiscount(String key, String value) {
        if (Utils.isNotEmpty(key) && Utils.isNotEmpty(value)) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    public String loadDiscount(String key) {
        if (Utils.isNotEmpty(key)) {
            return pref.getString(key, "");
        }
        return "";
    }

    public void clearUserInfo() {
        editor.clear().commit();
    }
}
