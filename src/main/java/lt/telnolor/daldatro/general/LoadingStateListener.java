/*
 * Callback pair reporting when a network task starts and finishes loading.
 */
package lt.telnolor.daldatro.general;

import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public interface LoadingStateListener {
    void onLoadStarted(NetworkAsyncTask task);
    void onLoadEnded(NetworkAsyncTask task);
}
