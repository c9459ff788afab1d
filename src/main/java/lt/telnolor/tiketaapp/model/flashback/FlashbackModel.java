/*
 * Pages through the user's flashbacks and gathers them into one list across pages. Each load
 * requests Flashback/User for mCurrentPage. handleResponse records the returned page number and
 * appends that page's items to mFlashbackList. loadMore asks for the page after the last one
 * received, hasMoreItems tells whether such a page exists, and reload starts again from the first
 * request with an empty list.
 */
package lt.telnolor.tiketaapp.model.flashback;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.models.FlashbackEntity;
import lt.telnolor.daldatro.models.ShowFlashback;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class FlashbackModel extends BaseEntityModel<ShowFlashback> {


    private int mCurrentPage;
    private String mShowId;
    private ArrayList<FlashbackEntity> mFlashbackList = new ArrayList<>();

    public FlashbackModel() {
        super();
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        final String urlPath = "Flashback/User";
        // A client cache time of 0 combined with server caching; when mCurrentPage is 0 no PageNo
        // parameter is sent.
        CachedNetworkAsyncTask networkTask = new CachedNetworkAsyncTask(urlPath, ShowFlashback.class, 0);

        networkTask.enableServerCache();
        if (mCurrentPage > 0) {
            networkTask.addParameter("PageNo", mCurrentPage);
        }

        return networkTask;
    }

    public void setShowId(String showId) {
        mShowId = showId;
    }

    @Override
    public void handleResponse(ShowFlashback model) {
        super.handleResponse(model);

        // Items are appended rather than replaced to build the combined list, so loading the same
        // page twice adds its items twice.
        mCurrentPage = model.getPageNumber();
        mFlashbackList.addAll(model.getFlashbacks());
    }

    public boolean hasMoreItems() {
        // Example: page 2 of 3 gives true, page 3 of 3 gives false, and before any response it is
        // false.
        return getEntity() != null && getEntity().getPageNumber() < getEntity().getPageCount();
    }

    public void loadMore() {
        // Reads the last entity, so a completed load is needed first; after page 2 has arrived
        // this requests page 3.
        mCurrentPage = getEntity().getPageNumber() + 1;
        load();
    }

    public ArrayList<FlashbackEntity> getFlashbackList() {
        return mFlashbackList;
    }

    public void reload() {
        mCurrentPage = 0;
        // A new list rather than clear(), so a list returned earlier by getFlashbackList keeps its
        // old items.
        mFlashbackList = new ArrayList<>();
        load();
    }
}
