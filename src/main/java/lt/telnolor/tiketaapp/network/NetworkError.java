/*
 * Describes a failed request by type, optional code and message. The NO_NETWORK and INTERNAL
 * errors are each one shared instance whose code and message are null.
 */
package lt.telnolor.tiketaapp.network;

public class NetworkError {

    private NetworkErrorType mType;
    private String mCode;
    private String mMessage;

    private final static NetworkError noNetworkError = new NetworkError(NetworkErrorType.NO_NETWORK);
    private final static NetworkError internalError = new NetworkError(NetworkErrorType.INTERNAL);

    public NetworkError(NetworkErrorType type, String code, String message) {
        this.mType = type;
        this.mCode = code;
        this.mMessage = message;
    }

    public NetworkError(NetworkErrorType type) {
        this.mType = type;
    }

    public NetworkErrorType getType() {
        return mType;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * True only for FACEBOOK errors whose code is "7"; the type check runs first, so other types
     * never reach the code comparison.
     */
    public boolean isAlreadyLikedError() {
        return getType() == NetworkErrorType.FACEBOOK &&
                getCode().equals("7");
    }

    /**
     * Same test as isAlreadyLikedError, with the code "6".
     */
    public boolean isAlreadyUnikedError() {
        return getType() == NetworkErrorType.FACEBOOK &&
                getCode().equals("6");
    }

    public static NetworkError getNoNetworkError() {
        return noNetworkError;
    }

    public static NetworkError getInternalError() {
        return internalError;
    }
}
