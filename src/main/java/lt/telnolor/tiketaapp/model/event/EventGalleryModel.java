/*
 * Fetches gallery photos for an event or show, choosing the user's own photos or friends' photos
 * by the type given at construction, and can reload itself every five seconds.
 * createServerAsyncTask picks the endpoint path from that type and attaches EID or SID.
 * loadWithAutoRefresh calls load and then schedules itself again on a Handler, so each pass queues
 * the next one. stopAutoRefresh cancels the queued pass and ends the cycle.
 */
package lt.telnolor.tiketaapp.model.event;

import android.os.Handler;
import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.entity.event.GalleryPhoto;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class EventGalleryModel extends BaseEntityModel<EventGalleryModel.GalleryResponse> {



    /**
     * Seconds between automatic reloads; multiplied by SECOND_IN_MILLIS it gives a 5000 ms delay.
     */
    private static final int AUTO_REFRESH_TIMEOUT = 5;
    /**
     * Set on each request build from galleryModelType; for UNKNOWN the switch leaves it at its
     * previous value, which is null before any MY or MAIN build.
     */
    private String apiCallPath;
    private String mEventId;
    private String mShowId;
    private GalleryModelType galleryModelType;
    private Handler mHandler;
    private Runnable mAutoRefreshRunable;

    public EventGalleryModel(GalleryModelType galleryModelType) {
        this.galleryModelType = galleryModelType;
    }



    public static class GalleryResponse extends BaseResponse {
        @JsonProperty("Foto")
        private ArrayList<GalleryPhoto> mGallery;

        public ArrayList<GalleryPhoto> getGallery() {
            return mGallery;
        }
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        switch (galleryModelType) {
            case MY:
                apiCallPath = "Flashback/UserShowFotos";
                break;
            case MAIN:
                apiCallPath = "Flashback/FriendsShowFotos";
                break;
        }

        NetworkAsyncTask networkTask = new NetworkAsyncTask(apiCallPath, GalleryResponse.class);

        if (mEventId != null) {
            networkTask.addParameter("EID", mEventId);
        }
        else if (mShowId != null) {
            networkTask.addParameter("SID", mShowId);
        }

        return networkTask;
    }

    public void loadWithAutoRefresh(){
        load();

        // The Handler and Runnable are created once and reused, so removeCallbacks in
        // stopAutoRefresh matches the same Runnable; new Handler() binds to the calling thread's
        // Looper.
        if (mHandler == null) {
            mHandler = new Handler();
            mAutoRefreshRunable = new Runnable() {
                @Override
                public void run() {
                    loadWithAutoRefresh();
                }
            };
        }

        // Each run calls loadWithAutoRefresh again, which loads and posts the next run 5 s later,
        // so the cycle continues until stopAutoRefresh removes the queued Runnable.
        mHandler.postDelayed(mAutoRefreshRunable, DateUtils.SECOND_IN_MILLIS * AUTO_REFRESH_TIMEOUT);
    }

    public void stopAutoRefresh(){
        mHandler.removeCallbacks(mAutoRefreshRunable);
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setShowId(String showId) {
        mShowId = showId;
    }

    /**
     * UNKNOWN has no endpoint case in createServerAsyncTask.
     */
    public enum GalleryModelType{
        MY, MAIN, UNKNOWN }
}
