/*
 * Actions the prizes screen forwards to its presenter: start, reload, show details, take a prize.
 */
package lt.telnolor.tiketaapp.model.game.prizes;

import lt.telnolor.daldatro.models.PrizeEntity;

public interface IPrizesPresenter {
    void onStart();
    void onNeedReload();
    void requestPrizeInfo(PrizeEntity prizeEntity);
    void takePrize(String id, int points);
}
