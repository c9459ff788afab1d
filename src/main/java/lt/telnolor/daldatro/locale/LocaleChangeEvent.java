/*
 * Declares no fields or methods, so an instance carries no data beyond its type.
 */
package lt.telnolor.daldatro.locale;

public class LocaleChangeEvent {
}
