/*
 * Runs the network models behind the prizes screen. One PrizesModel is kept for the prize list,
 * while a new model is built for each prize-info request and for each can-take check. loadPrizes
 * must run before reloadPrizes has any effect, because the reload reuses the stored model together
 * with the observers it was given. The take check first reads a next-prize date kept in UserInfo.
 * While that date is still ahead it answers false without a request. Otherwise it asks the server
 * and stores any new date the server returns.
 */
package lt.telnolor.tiketaapp.model.game.prizes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.LoadingStateListener;
import lt.telnolor.daldatro.models.PrizeEntity;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.tiketaapp.model.game.CanTakePrizeModel;
import lt.telnolor.tiketaapp.model.game.PrizeInfoModel;
import lt.telnolor.tiketaapp.model.game.PrizesModel;

public class PrizesInteractor implements IPrizesInteractor {
    /**
     * Created on the first loadPrizes call and kept for reloads, so observers passed to any later
     * loadPrizes call are ignored.
     */
    private PrizesModel mModel;

    @Override
    public void loadPrizes(BaseEntityModel.EntityObserver entityObserver, BaseEntityModel.FailureObserver failureObserver, LoadingStateListener loadingStateListener) {
        // Later calls do nothing, so the list loads once per interactor unless reloadPrizes is
        // used.
        if (mModel == null) {
            mModel = new PrizesModel();
            mModel.setLoadingStateListener(loadingStateListener);
            mModel.setEntityObserver(entityObserver);
            mModel.setFailureObserver(failureObserver);
            mModel.load();
        }
    }

    @Override
    public void loadPrizeInfo(PrizeEntity entity, BaseEntityModel.EntityObserver entityObserver, BaseEntityModel.FailureObserver failureObserver, LoadingStateListener loadingStateListener) {
        PrizeInfoModel model = new PrizeInfoModel();

        // The prize ID is sent as its String.valueOf text.
        model.setPrizeId(String.valueOf(entity.getPrizeID()));
        model.setLoadingStateListener(loadingStateListener);
        model.setEntityObserver(entityObserver);
        model.setFailureObserver(failureObserver);

        model.load();
    }

    @Override
    public void reloadPrizes() {
        // Before the first loadPrizes call there is no model or observers, so the reload is
        // skipped.
        if (mModel == null) {
            return;
        }

        // The model is flagged dirty before load() is called again on the same model and
        // observers.
        mModel.setDirty(true);
        mModel.load();
    }

    @Override
    public void checkCanTakePrize(final String prizeID, final int points, final OnCanTakePrizeListener listener, BaseEntityModel.FailureObserver observer, LoadingStateListener loadingListener) {
        String nextPrizeDate = UserInfo.sharedUserInfo().getTkClubGameNextPrizeDate();

        if (nextPrizeDate != null) {
            Date nowTime = new Date();
            // The pattern has no time zone, so the date is read in the device's default zone.
            // DateFormat.parse also ignores any text after the seconds field.
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
            Date nextPrizeTime = null;
            try {
                nextPrizeTime = formatter.parse(nextPrizeDate);
                // If now is earlier than the stored date, the answer is false and no request is
                // made. If now equals or passes it, the server check runs.
                if (nowTime.compareTo(nextPrizeTime) < 0) {
                    listener.onCanTakePrizeEnded(prizeID, points, false);
                    return;
                }
            } catch (ParseException e) {
                // unparsable date: fall through to the server check
                e.printStackTrace();
            }
        }

        CanTakePrizeModel model = new CanTakePrizeModel();
        model.setLoadingStateListener(loadingListener);
        model.setEntityObserver(new BaseEntityModel.EntityObserver() {
            @Override
            public void onEntitySet(BaseEntityModel model) {
                CanTakePrizeModel ctpModel = (CanTakePrizeModel) model;
                BaseResponse response = ctpModel.getEntity();
                if (response != null) {
                    // The server sends the flag as text. Only 1 counts as allowed, so any other
                    // number gives false.
                    int take = Integer.parseInt(ctpModel.getEntity().getCanTakePrize());

                    // A refusal that carries a date stores it, so later checks can refuse locally
                    // until that time without calling the server.
                    if (take == 0 && ctpModel.getEntity().getNextPrizeDate() != null) {
                        String nextPrizeDate = ctpModel.getEntity().getNextPrizeDate();
                        UserInfo.sharedUserInfo().setTkClubGameNextPrizeDate(nextPrizeDate);
                    }
                    listener.onCanTakePrizeEnded(prizeID, points, take == 1 ? true : false);
                } else {
                    // A missing response is treated as not allowed.
                    listener.onCanTakePrizeEnded(prizeID, points, false);
                }
            }
        });
        // On failure the caller's observer is told and the take listener is not called.
        model.setFailureObserver(observer);

        model.load();
    }
}
