/*
 * Wraps one SharedPreferences file whose name the subclass gives through getSettingsKey. Reads go
 * straight to the file with the given defaults. Writes come in two kinds: save* and resetSettings
 * commit at once with their own editor, while putString and putInt gather changes in a shared
 * editor that exists only between beginEdit and commit. Serializable objects are stored as Base64
 * strings through saveString.
 */
package lt.telnolor.daldatro.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences store named by getSettingsKey. save* writes one value at once; put* writes
 * into the editor opened by beginEdit until commit.
 */
public abstract class BaseSettings {
    private static final String TAG = BaseSettings.class.getSimpleName();

    private final Context mContext;
    /**
     * Non-null only between beginEdit and commit; calling put* or commit outside that span throws
     * a NullPointerException.
     */
    private SharedPreferences.Editor mEditor;

    protected BaseSettings(Context context) {
        this.mContext = context;
    }

    protected abstract String getSettingsKey();

    private SharedPreferences getPreferences() {
        // The file is looked up again on every call, by the key the subclass returns at that
        // moment.
        return mContext.getSharedPreferences(getSettingsKey(), Context.MODE_PRIVATE);
    }

    protected String getString(String key) {
        return getString(key, null);
    }

    protected String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    protected int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    protected boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    protected void beginEdit() {
        // A new editor replaces any uncommitted one, and that one's changes are lost.
        mEditor = getPreferences().edit();
    }

    protected void putString(String key, String value) {
        mEditor.putString(key, value);
    }

    protected void putInt(String key, int value) {
        mEditor.putInt(key, value);
    }

    protected void commit() {
        // The editor is cleared after the synchronous write, so the next batch needs beginEdit
        // again.
        mEditor.commit();
        mEditor = null;
    }

    protected void saveString(String key, String value) {
        // This has its own editor and does not touch a batch begun with beginEdit.
        getPreferences().edit().putString(key, value).commit();
    }

    protected void saveInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    protected void saveBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    protected void resetSettings() {
        // Removes every key in this file.
        getPreferences().edit().clear().commit();
    }

    /**
     * The object is kept as Base64 of its Java serialization.
     */
    protected void putObject(String key, Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // NO_WRAP gives one line with no line breaks; getObject decodes with the same flag.
            saveString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            // On failure nothing is written, so any earlier value under the key stays.
            Log.e(TAG, "putObject failed: " + key, e);
        }
    }

    /**
     * Returns null when nothing is stored under the key or it cannot be read back.
     */
    protected Object getObject(String key) {
        String stored = getString(key);
        if (stored == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (IOException | ClassNotFoundException e) {
            // A stored value that does not deserialize, for example after a class change, is
            // logged and reads as null.
            Log.e(TAG, "getObject failed: " + key, e);
            return null;
        }
    }
}
