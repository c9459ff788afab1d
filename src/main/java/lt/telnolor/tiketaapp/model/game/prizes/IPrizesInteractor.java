/*
 * Declares the data operations behind the prizes screen: loading the prize list, loading one
 * prize's details, reloading the list, and checking whether a prize may be taken. Results come
 * back through the observers and listeners passed in, not through return values.
 */
package lt.telnolor.tiketaapp.model.game.prizes;

import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.LoadingStateListener;
import lt.telnolor.daldatro.models.PrizeEntity;

public interface IPrizesInteractor {
    void loadPrizes(BaseEntityModel.EntityObserver entityObserver, BaseEntityModel.FailureObserver failureObserver, LoadingStateListener loadingStateListener);
    void loadPrizeInfo(PrizeEntity entity, BaseEntityModel.EntityObserver entityObserver, BaseEntityModel.FailureObserver failureObserver, LoadingStateListener loadingStateListener);
    void reloadPrizes();
    /**
     * The yes or no answer arrives through OnCanTakePrizeListener, while request failures go to
     * the FailureObserver.
     */
    void checkCanTakePrize(String prizeID, int points, OnCanTakePrizeListener listener, BaseEntityModel.FailureObserver observer, LoadingStateListener loadingStateListener);
}
