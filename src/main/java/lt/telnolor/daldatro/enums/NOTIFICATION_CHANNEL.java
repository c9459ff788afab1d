/*
 * Declares an enum of notification channels whose only constant is NEWS.
 */
package lt.telnolor.daldatro.enums;

public enum NOTIFICATION_CHANNEL {

    NEWS,
    ;

}
