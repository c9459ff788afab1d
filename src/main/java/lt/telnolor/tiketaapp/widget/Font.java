package lt.telnolor.tiketaapp.widget;

/**
 * Fontu tipai
 */
public enum Font {

    ARIAL(0, FontManager.ARIAL),    //arial.ttf
    OSWALD_REGULAR(1, FontManager.OSWALD_REGULAR), //OswaldRegular.ttf
    ;

    //region Public fields

    public final int value;

    //endregion


    //region Public fields

    public final String name;

    //endregion


    //region Constructor section

    Font(int value, String name) {
        // value is the integer read from the AppTextView font attribute. name is the asset file
        // name that goes to FontManager.
        this.value = value;
        this.name = name;
    }

    //endregion


    //region Public static methods

    public static Font parseByValue(int value) {
        // Linear scan. Returns null for an unknown value, e.g. 2.
        Font[] values = Font.values();
        for (Font font : values) {
            if (font.value == value) {
                return font;
            }
        }
        return null;
    }

    //endregion


}
