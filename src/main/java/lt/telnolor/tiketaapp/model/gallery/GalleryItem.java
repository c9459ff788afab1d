/*
 * Holds the URIs, server photo id, creation time and status of one gallery cell. Through
 * IGalleryPhoto it gives the fullscreen pager the full-size uri and a formatted creation time. The
 * constructor sets everything except local and localPath, which start as false and null and are
 * set afterwards for cells backed by a device file.
 */
package lt.telnolor.tiketaapp.model.gallery;

import java.io.Serializable;
import java.util.Date;

import lt.telnolor.daldatro.flashback.GalleryFullscreenViewPagerAdapter;
import lt.telnolor.daldatro.general.Utils;

/**
 * One cell of the event gallery: a photo on the server or a local upload operation. Serializable
 * because the fullscreen gallery saves its list.
 */
public class GalleryItem implements GalleryFullscreenViewPagerAdapter.IGalleryPhoto, Serializable {
    private static final long serialVersionUID = -2411927430526381846L;

    public enum Status {
        IDLE, UPLOADING, DELETING, FAILED
    }

    private String thumbnailUri;
    private String uri;
    /**
     * Milliseconds since the epoch, because getCreateDate passes it straight to new Date; 0 would
     * show the epoch itself.
     */
    private long createTime;
    private String serverPhotoId;
    private Status status;
    /**
     * Set only through setLocal, independent of status, so a local item may still be IDLE.
     */
    private boolean local;
    private String localPath;

    public GalleryItem(String thumbnailUri, String uri, long createTime, String serverPhotoId, Status status) {
        this.thumbnailUri = thumbnailUri;
        this.uri = uri;
        this.createTime = createTime;
        this.serverPhotoId = serverPhotoId;
        this.status = status;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public String getUri() {
        return uri;
    }

    public String getServerPhotoId() {
        return serverPhotoId;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String getPhotoUrl() {
        return uri;
    }

    @Override
    public String getCreateDate() {
        // Same display format as the flashback photos.
        return Utils.getDateStringFromDate(new Date(createTime), "yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public boolean isInfoInFullscreenVisible() {
        // Returns true for every item, whether it is local or from the server.
        return true;
    }
}
