/*
 * Holds where a request is sent: a base URL and, for the API server only, a user name and
 * password. The factory methods read the URLs and credentials from string resources through the
 * application context. getURI joins a request path onto the base, and useAuth tells the caller
 * whether to send credentials.
 */
package lt.telnolor.tiketaapp.network;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;

import lt.daldatro.app.R;
import lt.telnolor.tiketaapp.DaldatroApplication;

/**
 * A server base URL (ending in "/") with optional Basic credentials. The values are the
 * res/values/server.xml settings.
 */
public class NetworkServerDescriptor {

    private final String mServerUrl;
    private final String mServerUser;
    private final String mServerPassword;

    public NetworkServerDescriptor(String serverUrl, String serverUser, String serverPassword) {
        this.mServerUrl = serverUrl;
        this.mServerUser = serverUser;
        this.mServerPassword = serverPassword;
    }

    /**
     * Of the three factories, only this one passes credentials, so useAuth is true only for the
     * API server.
     */
    public static NetworkServerDescriptor defaultServerDescriptor() {
        Context context = DaldatroApplication.getContext();
        return new NetworkServerDescriptor(context.getString(R.string.server_api_url),
                context.getString(R.string.server_api_user), context.getString(R.string.server_api_password));
    }

    /**
     * The user is null here, so useAuth returns false for this server.
     */
    public static NetworkServerDescriptor versionServerDescriptor() {
        return new NetworkServerDescriptor(DaldatroApplication.getContext().getString(R.string.server_version_url), null, null);
    }

    public static NetworkServerDescriptor loggerServerDescriptor() {
        return new NetworkServerDescriptor(DaldatroApplication.getContext().getString(R.string.server_logger_url), null, null);
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    /**
     * The path is appended to the base URL, e.g. "User/Info" gives <base>User/Info.
     */
    public URI getURI(String path) throws URISyntaxException {
        // No separator is added, so the base must end in "/" or the path must start with one. A
        // path with characters such as an unescaped space throws URISyntaxException.
        return new URI(mServerUrl + path);
    }

    /**
     * Only the user is checked, so a password with a null user is never used.
     */
    public boolean useAuth() {
        return mServerUser != null;
    }

    public String getServerUser() {
        return mServerUser;
    }

    public String getServerPassword() {
        return mServerPassword;
    }
}
