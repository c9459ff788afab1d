/*
 * Carries the fields of one queued upload, resume or delete. The id, user, action, creation time
 * and show are fixed at construction. serverPhotoId, localPath and status have setters, so they
 * can change after the operation is created.
 */
package lt.telnolor.tiketaapp.model.gallery;

/**
 * One queued photo upload or delete, kept by MediaPublishOperationStorage. Action and Status are
 * stored as ordinals, and a missing value decodes as 0, so UPLOAD and IDLE stay first.
 */
public class MediaPublisherOperation {

    /**
     * Because the value is stored as an ordinal, new constants must go at the end. Reordering or
     * inserting would make saved operations decode to a different action.
     */
    public enum Action {
        UPLOAD, RESUME, DELETE
    }

    /**
     * The same ordinal rule applies: IDLE at 0 is what a stored operation with no status reads
     * back as, and ERROR_OCCURRED is 3.
     */
    public enum Status {
        IDLE, STARTED, COMPLETED, ERROR_OCCURRED
    }

    private String id;
    private String userId;
    private Action action;
    private String serverPhotoId;
    private String localPath;
    /**
     * A timestamp supplied by the caller and kept unchanged, since the class has no setter for it.
     */
    private long createTime;
    private Status status;
    private String showId;

    public MediaPublisherOperation(String id, String userId, Action action, String serverPhotoId,
                                   String localPath, long createTime, Status status, String showId) {
        this.id = id;
        this.userId = userId;
        this.action = action;
        this.serverPhotoId = serverPhotoId;
        this.localPath = localPath;
        this.createTime = createTime;
        this.status = status;
        this.showId = showId;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public Action getAction() {
        return action;
    }

    public String getServerPhotoId() {
        return serverPhotoId;
    }

    public void setServerPhotoId(String serverPhotoId) {
        this.serverPhotoId = serverPhotoId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getShowId() {
        return showId;
    }
}
