/*
 * Names the five states a banner moves through, from hidden to failed.
 */
package lt.telnolor.daldatro.general;

public enum BannerState {
    HIDDEN, LOADING, LOADED, SHOWING, FAILED;
}
