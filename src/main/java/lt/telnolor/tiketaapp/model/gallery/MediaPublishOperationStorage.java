/*
 * Persists photo upload and delete operations in SharedPreferences so their progress outlives a
 * single service run. Each operation gets its own preferences file, named by the MD5 of its id,
 * which holds its fields. A separate index file lists those file names as its keys. getOperations
 * walks the index, reads each operation file and filters by action and show id, and the lookup and
 * removal methods scan that result by local path. addOrUpdateOperation writes the operation file
 * before adding its name to the index.
 */
package lt.telnolor.tiketaapp.model.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import lt.telnolor.tiketaapp.util.hash.Hash;

public class MediaPublishOperationStorage {

    /**
     * Name of the index preferences file; its keys are operation file names and its values are
     * true flags that are never read.
     */
    private static final String MEDIA_STORAGE = "MEDIA_STORAGE_KEY";
    /**
     * Keys inside each operation's own preferences file; ACTION and STATUS hold enum ordinals, so
     * reordering either enum changes what stored records read back as.
     */
    public static final String ACTION = "ACTION";
    public static final String ID = "ID";
    public static final String FB_ID = "FB_ID";
    public static final String LOCAL_PATH = "LOCAL_PATH";
    public static final String DATE_ADDED = "DATE_ADDED";
    public static final String STATUS = "status";
    public static final String SHOW_ID = "SHOW_ID";
    public static final String USER_ID = "userId";

    private Context mContext;
    private SharedPreferences mPrefs;

    public MediaPublishOperationStorage(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(MEDIA_STORAGE, Activity.MODE_PRIVATE);
    }

    /**
     * Removes only the index entry, so getOperations no longer reaches the record, while the
     * operation's own preferences file is not cleared; when nothing in showId matches localPath,
     * nothing changes.
     */
    public void removeOperationByLocalPath(String localPath, String showId) {

        ArrayList<MediaPublisherOperation> operations = getOperations(null, showId);
        MediaPublisherOperation removeOperation = null;
        // The first match wins, and the list is newest first, so with duplicate local paths the
        // newest record is removed.
        for (MediaPublisherOperation operation : operations) {
            if (operation.getLocalPath() != null && operation.getLocalPath().equals(localPath)) {
                removeOperation = operation;
                break;
            }
        }
        if (removeOperation != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove(getKey(removeOperation.getId()));
            editor.commit();
        }
    }

    /**
     * The same id always maps to the same file name, so saving an operation again overwrites its
     * earlier record instead of adding another.
     */
    public String getKey(String imageUri) {
        return Hash.md5(imageUri);
    }

    /**
     * Returns the newest operation in showId whose local path equals localPath, or null when none
     * matches.
     */
    public MediaPublisherOperation getOperation(String localPath, String showId) {
        ArrayList<MediaPublisherOperation> operations = getOperations(null, showId);
        MediaPublisherOperation foundOperation = null;
        for (MediaPublisherOperation operation : operations) {
            if (operation.getLocalPath() != null && operation.getLocalPath().equals(localPath)) {
                foundOperation = operation;
                break;
            }
        }

        return foundOperation;
    }

    public ArrayList<MediaPublisherOperation> getOperations(MediaPublisherOperation.Action action, String showId) {

        ArrayList<MediaPublisherOperation> operationList = new ArrayList<>();
        Map<String, ?> operations = mPrefs.getAll();
        Set<String> keys = operations.keySet();
        for (String key : keys) {
            // Every indexed file is opened and read, whatever its show; a missing ACTION or STATUS
            // reads as ordinal 0.
            MediaPublisherOperation.Action foundAction =
                    MediaPublisherOperation.Action.values()[mContext.getSharedPreferences(key, Activity.MODE_PRIVATE).getInt(ACTION, 0)];

            String foundShowId = mContext.getSharedPreferences(key, Activity.MODE_PRIVATE).getString(SHOW_ID, null);

            boolean foundForProvidedAction;

            // A null action matches all actions.
            if (action == null) {
                foundForProvidedAction = true;
            }
            else{
                foundForProvidedAction = foundAction == action;
            }

            // Only records whose stored show id equals showId are rebuilt; the other fields are
            // read just for those.
            if (foundForProvidedAction && foundShowId.equals(showId)) {
                MediaPublisherOperation.Status foundStatus =
                        MediaPublisherOperation.Status.values()[mContext.getSharedPreferences(key, Activity.MODE_PRIVATE).getInt(STATUS, 0)];

                String localPath = mContext.getSharedPreferences(key, Activity.MODE_PRIVATE).getString(LOCAL_PATH, null);
                String id = mContext.getSharedPreferences(key, Activity.MODE_PRIVATE).getString(ID, null);
                String userId = mContext.getSharedPreferences(key, Activity.MODE_PRIVATE).getString(USER_ID, null);
                String fbId = mContext.getSharedPreferences(key, Activity.MODE_PRIVATE).getString(FB_ID, null);
                long timeStamp = mContext.getSharedPreferences(key, Activity.MODE_PRIVATE).getLong(DATE_ADDED, 0);

                MediaPublisherOperation operation =
                        new MediaPublisherOperation(id, userId, foundAction, fbId, localPath, timeStamp, foundStatus, foundShowId);
                operationList.add(operation);
            }
        }
        // Newest operations first
        Collections.sort(operationList, new Comparator<MediaPublisherOperation>() {
            @Override
            public int compare(MediaPublisherOperation lhs, MediaPublisherOperation rhs) {
                // Descending by create time, using comparisons instead of subtraction so large
                // long timestamps cannot overflow an int result; equal times keep their order
                // because Collections.sort is stable.
                return lhs.getCreateTime() < rhs.getCreateTime() ? 1 : (lhs.getCreateTime() > rhs.getCreateTime() ? -1 : 0);
            }
        });
        return operationList;
    }

    public void addOrUpdateOperation(MediaPublisherOperation operation) {

        // The file name comes from the operation id, so an upload keyed by its picked uri keeps
        // one record through every status change.
        String key = getKey(operation.getId());
        SharedPreferences op = mContext.getSharedPreferences(key, Activity.MODE_PRIVATE);
        SharedPreferences.Editor opEditor = op.edit();
        opEditor.putString(USER_ID, operation.getUserId());
        opEditor.putString(LOCAL_PATH, operation.getLocalPath());
        opEditor.putString(FB_ID, operation.getServerPhotoId());
        opEditor.putString(SHOW_ID, operation.getShowId());
        opEditor.putInt(STATUS, operation.getStatus().ordinal());
        opEditor.putInt(ACTION, operation.getAction().ordinal());
        opEditor.putLong(DATE_ADDED, operation.getCreateTime());
        opEditor.putString(ID, operation.getId());
        // commit writes synchronously, and the operation file is saved before its index entry, so
        // an index entry is added only after its file has been written.
        opEditor.commit();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, Boolean.TRUE);
        editor.commit();
    }
}
