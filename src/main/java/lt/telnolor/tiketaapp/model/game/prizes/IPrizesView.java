/*
 * Callbacks the presenter uses to drive the prizes screen: show the list or one prize's details,
 * go on to the exchange or refuse it, and report failures and loading start and end for each
 * network task.
 */
package lt.telnolor.tiketaapp.model.game.prizes;

import lt.telnolor.tiketaapp.model.game.PrizeInfoModel;
import lt.telnolor.tiketaapp.model.game.PrizesModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;

public interface IPrizesView {
    void showPrizes(PrizesModel.PrizesResponse prizesResponse);
    void showInfoDialog(PrizeInfoModel.PrizeInfoResponse entity);
    void doExchange(String prizeID, int points);
    void showCanNotTakePrizeDialog();

    /**
     * PrizesPresenter sends prize list load failures here and other request failures to
     * onRequestFail.
     */
    void onFailShowPrizes(NetworkAsyncTask networkAsyncTask, NetworkError e);
    void onRequestFail(NetworkAsyncTask networkAsyncTask, NetworkError e);
    void onLoadStarted(NetworkAsyncTask networkAsyncTask);
    void onLoadEnded(NetworkAsyncTask networkAsyncTask);
}
