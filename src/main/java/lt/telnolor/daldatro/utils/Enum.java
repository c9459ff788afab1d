/*
 * Holds app-wide enums for the slider position, the login state and the Facebook error types.
 */
package lt.telnolor.daldatro.utils;

public class Enum {
    public static enum SliderPos {
        DALDATRO,
        FACEBOOK,
        DEFAULT
    }

    public static enum UserLoginType {
        NO_LOGIN,
        LOGIN_DALDATRO,
        LOGIN_FB,
        LOGIN_BOTH
    }

    public static enum FBErrorType {
        /**
         * getValue returns these explicit codes 1 to 7, which differ from the ordinals 0 to 6.
         */
        FbErrorCodeRetryLater(1),
        FbErrorCodeAuthorize(2),
        FbErrorCodeRequestPermissions(3),
        FbErrorCodeOther(4),
        FbErrorCodeInvalidPhotoID(5),
        FbErrorCodeAlreadyUnliked(6),
        FbErrorCodeAlreadyLiked(7);

        private int value;
        FBErrorType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
}
