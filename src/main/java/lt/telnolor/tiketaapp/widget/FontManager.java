/*
 * Loads typefaces from the app's assets by file name and caches them in a map keyed by name,
 * behind one shared instance. init must run with an AssetManager before getInstance is used;
 * calling it again replaces the instance and its cache. getFont tries the name as given and, if
 * that throws, retries with .ttf appended.
 */
package lt.telnolor.tiketaapp.widget;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fontu uzkrovimas is assets ir ju kesavimas
 */
public class FontManager {

    //region Public static fields

    public static final String ARIAL = "arial.ttf";
    public static final String OSWALD_REGULAR = "OswaldRegular.ttf";

    //endregion


    //region Private static fields

    private static FontManager instance;

    //endregion


    //region Private fields

    private AssetManager manager;
    private Map<String, Typeface> fonts;

    //endregion


    //region Constructor section

    private FontManager(AssetManager manager) {
        this.manager = manager;
        fonts = new HashMap<String, Typeface>();
    }

    //endregion


    //region Public static methods

    public static void init(AssetManager manager) {
        instance = new FontManager(manager);
    }

    public static FontManager getInstance() {
        return instance;
    }

    //endregion


    //region Public methods

    public Typeface getFont(String name) {
        if (fonts.containsKey(name)) {
            return fonts.get(name);
        }

        Typeface typeface = null;

        try {
            typeface = Typeface.createFromAsset(manager, name);
            fonts.put(name, typeface);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (typeface == null) {
            try {
                // Example: "OswaldRegular" fails, becomes "OswaldRegular.ttf", and the typeface is
                // cached under both names, so either one hits the map next time.
                String fixedName = fixAssetFilename(name);
                typeface = Typeface.createFromAsset(manager, fixedName);
                fonts.put(name, typeface);
                fonts.put(fixedName, typeface);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Null when both attempts throw; nothing is cached then, so the next call tries the assets
        // again.
        return typeface;
    }

    //endregion


    //region Private methods

    private String fixAssetFilename(String subPath) {
        // Null or empty names are returned as they are.
        if (TextUtils.isEmpty(subPath)) {
            return subPath;
        }

        if (subPath.endsWith(".ttf") || subPath.endsWith(".ttc")) {
            return subPath;
        } else {
            return String.format("%s.ttf", subPath);
        }
    }

    //endregion

}
