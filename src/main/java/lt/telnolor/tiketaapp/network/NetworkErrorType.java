package lt.telnolor.tiketaapp.network;

/**
 * NetworkClient sets NO_NETWORK and INTERNAL; NetworkAsyncTask sets the others.
 */
public enum NetworkErrorType{
    NO_NETWORK,//no network
    FACEBOOK,//fb error
    INTERNAL,//error occurred during process (client side)
    SERVER,//invalid server response
    USER;//error message from server
}
