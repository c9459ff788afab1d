/*
 * Connects the prizes view to PrizesInteractor, and acts itself as the entity, failure, loading
 * and take-check listener for the requests it starts. Loaded models come back through onEntitySet,
 * which picks the list or the details display by model type. Take checks come back through
 * onCanTakePrizeEnded. The list load is the only request given a separate failure observer, so its
 * errors reach onFailShowPrizes rather than onRequestFail.
 */
package lt.telnolor.tiketaapp.model.game.prizes;

import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.LoadingStateListener;
import lt.telnolor.daldatro.models.PrizeEntity;
import lt.telnolor.tiketaapp.model.game.PrizeInfoModel;
import lt.telnolor.tiketaapp.model.game.PrizesModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;

public class PrizesPresenter implements IPrizesPresenter, BaseEntityModel.EntityObserver, BaseEntityModel.FailureObserver, LoadingStateListener, OnCanTakePrizeListener {
    private IPrizesView mPrizesView;
    private PrizesInteractor mPrizesInteractor;

    public PrizesPresenter(IPrizesView prizesView) {
        mPrizesView = prizesView;
        mPrizesInteractor = new PrizesInteractor();
    }

    @Override
    public void onStart() {
        // The interactor's list model keeps this anonymous observer, so it also handles failures
        // of every later reload.
        mPrizesInteractor.loadPrizes(this, new BaseEntityModel.FailureObserver() {
            @Override
            public void onRequestFail(NetworkAsyncTask networkAsyncTask, NetworkError e) {
                mPrizesView.onFailShowPrizes(networkAsyncTask, e);
            }
        }, this);
    }

    @Override
    public void onNeedReload() {
        // Has no effect until onStart has created the list model.
        mPrizesInteractor.reloadPrizes();
    }

    @Override
    public void requestPrizeInfo(PrizeEntity prizeEntity) {
        mPrizesInteractor.loadPrizeInfo(prizeEntity, this, this, this);
    }

    @Override
    public void takePrize(String id, int points) {
        // The answer arrives in onCanTakePrizeEnded. It can come at once, before this returns,
        // when the stored next-prize date decides it.
        mPrizesInteractor.checkCanTakePrize(id, points, this, this, this);
    }

    @Override
    public void onCanTakePrizeEnded(String prizeID, int points, boolean canTakePrize) {
        if (canTakePrize) {
            mPrizesView.doExchange(prizeID, points);
        } else {
            mPrizesView.showCanNotTakePrizeDialog();
        }
    }

    @Override
    public void onEntitySet(BaseEntityModel model) {
        // CanTakePrizeModel gets its own observer inside the interactor, so it is not handled
        // here. Any other model type is ignored.
        if (model instanceof PrizesModel) {
            PrizesModel prizesModel = (PrizesModel) model;
            mPrizesView.showPrizes(prizesModel.getEntity());
        } else if (model instanceof PrizeInfoModel) {
            PrizeInfoModel prizeInfoModel = (PrizeInfoModel) model;
            mPrizesView.showInfoDialog(prizeInfoModel.getEntity());
        }
    }

    @Override
    public void onRequestFail(NetworkAsyncTask networkAsyncTask, NetworkError e) {
        mPrizesView.onRequestFail(networkAsyncTask, e);
    }

    @Override
    public void onLoadStarted(NetworkAsyncTask networkAsyncTask) {
        mPrizesView.onLoadStarted(networkAsyncTask);
    }

    @Override
    public void onLoadEnded(NetworkAsyncTask networkAsyncTask) {
        mPrizesView.onLoadEnded(networkAsyncTask);
    }
}
