/*
 * Lists the two app languages, each holding its code string in value.
 */
package lt.telnolor.daldatro.locale;

public enum AppLocale {

    LT("LT"), EN("EN");

    public final String value;

    AppLocale(String value) {
        this.value = value;
    }
}
