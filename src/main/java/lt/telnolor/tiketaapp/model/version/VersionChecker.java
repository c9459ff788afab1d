/*
 * Asks a separate version server whether the installed app version needs updating and, depending
 * on the answer, adds an update dialog to the activity. checkVersion sends the app's version name
 * as a parameter and registers this object as listener. onRequestSuccess reads the returned status
 * and calls showAlert, which adds the dialog under a fixed fragment tag. checkVersion looks up
 * that same tag first, so no new check is sent while such a dialog is attached.
 */
package lt.telnolor.tiketaapp.model.version;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.tiketaapp.dialog.VersionUpdateDialog;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkClient;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.telnolor.tiketaapp.network.NetworkServerDescriptor;

public class VersionChecker implements NetworkAsyncTask.RequestListener {

    public static final String PARAM_VERSION = "Version";

	private static final String TAG = VersionChecker.class.getSimpleName();

    /**
     * The activity supplies the fragment manager used to find and add the dialog, and the package
     * manager used to read the version.
     */
    private FragmentActivity activity;
    private NetworkClient mVersionCheckClient;
	private VersionUpdateDialog mVisibleDialog;

    public VersionChecker(FragmentActivity activity) {
        this.activity = activity;
        // Requests from this checker use their own client built from the version server
        // descriptor, so they go to the server that descriptor names.
        mVersionCheckClient = new NetworkClient(NetworkServerDescriptor.versionServerDescriptor());
    }

    public void checkVersion() {

    	// The tag here must match the one used in showAlert, or repeated checks would stack
    	// dialogs.
    	VersionUpdateDialog foundDialog = 
    			(VersionUpdateDialog) activity.getSupportFragmentManager().findFragmentByTag("VersionUpdateDialog");
    	
        if (foundDialog == null) {
            NetworkAsyncTask asyncTask = new NetworkAsyncTask("Version/Check", VersionCheckResponse.class);
            asyncTask.setNetworkClient(mVersionCheckClient);
            // The value is null when the package lookup fails.
            asyncTask.addParameter(PARAM_VERSION, getVersionString());
            asyncTask.setRequestListener(this);
            asyncTask.execute();
        } else {
            Log.d(TAG, "Ignoring check because dialog is already present");
        }
    }

    private void showAlert(String title, String message, boolean cancelable, String updateUrl) {
    	
    	// A null URL from the server falls back to the app's store page link.
    	VersionUpdateDialog updateDialog = VersionUpdateDialog.getInstance(
        		title, 
        		message, 
        		cancelable, 
        		updateUrl == null ? "market://details?id=lt.daldatro.app" : updateUrl);
        
        // commitAllowingStateLoss lets the dialog be added even when the response arrives after
        // the activity has saved its state, though the addition may then be lost on restore.
        activity.getSupportFragmentManager().beginTransaction()
                .add(updateDialog, "VersionUpdateDialog")
                .commitAllowingStateLoss();
    }

    /**
     * Reads versionName from the package manager. On NameNotFoundException it logs the message and
     * returns null.
     */
    private String getVersionString() {
        String versionName = null;
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            Log.d(TAG, "Current version: " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(TAG, e.getMessage());
        }
        return versionName;
    }

    @Override
    public void onRequestSuccess(NetworkAsyncTask task, BaseResponse response) {
        VersionCheckResponse versionCheckResponse = (VersionCheckResponse) response;
        // Status 0 means no update; 1 means an optional update shown in a cancelable dialog; 2
        // means a required update shown in a non-cancelable dialog. Any other value is ignored.
        switch (versionCheckResponse.getStatus()) {
            case 0:
                Log.d(TAG, "version update: not needed");
                break;
            case 1:
                Log.d(TAG, "version update: needs update");
                showAlert(versionCheckResponse.getTitle(), versionCheckResponse.getMessage(), true, versionCheckResponse.getUrl());
                break;
            case 2:
                Log.d(TAG, "version update: must update");
                showAlert(versionCheckResponse.getTitle(), versionCheckResponse.getMessage(), false, versionCheckResponse.getUrl());
                break;
        }
    }

    /**
     * Failures are ignored, so the app carries on without a dialog.
     */
    @Override
    public void onRequestFail(NetworkAsyncTask task, NetworkError error) {
        
    }

    /**
     * Jackson maps the response fields Status, Message, Title and URL onto this class. A missing
     * Status stays at the int default 0, which is read as no update needed.
     */
    private static class VersionCheckResponse extends BaseResponse {

        private static final long serialVersionUID = -8752939493579145864L;
        @JsonProperty("Status")
        private int status;

        @JsonProperty("Message")
        private String message;

        @JsonProperty("Title")
        private String title;

        @JsonProperty("URL")
        private String url;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
