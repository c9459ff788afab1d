/*
 * Runs photo uploads, resumed uploads and photo deletes one at a time on an IntentService worker
 * thread. onHandleIntent reads the action ordinal from the intent and dispatches to upload or
 * delete. Each path saves an operation in MediaPublishOperationStorage as STARTED and posts to the
 * ResultReceiver under RECEIVER. After the network call it saves the operation again as COMPLETED
 * or ERROR_OCCURRED and posts once more. Uploads first save a copy of the picked photo through
 * PhotoHandler, then send it as a BSON body.
 */
package lt.telnolor.tiketaapp.model.gallery;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerator;

import de.undercouch.bson4jackson.BsonFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lt.telnolor.tiketaapp.network.NetworkClient;
import lt.telnolor.tiketaapp.network.parser.BaseResponseParser;
import lt.telnolor.tiketaapp.network.parser.HttpResponseParser;
import lt.telnolor.tiketaapp.network.parser.JsonBaseResponseParser;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class MediaPublisher extends IntentService {

    /**
     * LOCAL_PATH is private, so only createMediaResumeIntent sets it; the other extra names are
     * public for callers that build intents directly, such as a delete carrying PHOTO_ID.
     */
    private static final String LOCAL_PATH = "LOCAL_PATH";
    public static final String PHOTO_URI_KEY = "PHOTO_URI_KEY";
    public static final String FB_EVENT_ID = "FB_EVENT_ID";
    public static final String USER_ID = "USER_ID";
    public static final String SHOW_ID = "SHOW_ID";
    public static final String ACTION = "ACTION";
    public static final String PHOTO_ID = "PHOTO_ID";
    public static final String RECEIVER = "receiver";
    /**
     * Result codes sent to the receiver so it can tell upload updates from delete updates.
     */
    public static final int UPLOAD_RESULT_CODE = 2240;
    public static final int DELETE_RESULT_CODE = 2239;
    public static final String MESSAGE = "MESSAGE";
    private static final String TAG = MediaPublisher.class.getSimpleName();
    private PhotoHandler mPhotoHandler;
    private NetworkClient mNetworkClient;
    private HttpResponseParser mHttpResponseParser;
    private BaseResponseParser mParser;
    private int mPendingOperationsCount;
    private MediaPublishOperationStorage mStorage;


    /**
     * IntentService needs a no-argument constructor, and the name given to super names its worker
     * thread; the network client, parsers and photo handler are shared by every intent this
     * instance handles.
     */
    public MediaPublisher() {
        super("MediaPublisher");
        mPhotoHandler = new PhotoHandler(this);
        mNetworkClient = new NetworkClient();
        List<Header> externalHeaders = new ArrayList<>();
        externalHeaders.add(new BasicHeader("Content-Type", "application/bson"));
        mNetworkClient.setExternalHeaders(new ArrayList<Header>());
        mParser = new JsonBaseResponseParser();
        mHttpResponseParser = new HttpResponseParser();
    }

    /**
     * Fresh upload request: the photo travels as a Uri and the action as the UPLOAD ordinal; no
     * receiver is set here, yet upload posts through the RECEIVER extra, so the caller has to add
     * one.
     */
    public static Intent createMediaPublishIntent(Context context, Uri photoUri, String fbEventId, String userId, String showId) {
        Intent intent = new Intent(context, MediaPublisher.class);
        intent.putExtra(PHOTO_URI_KEY, photoUri);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(FB_EVENT_ID, fbEventId);
        intent.putExtra(SHOW_ID, showId);
        intent.putExtra(ACTION, MediaPublisherOperation.Action.UPLOAD.ordinal());

        return intent;
    }

    /**
     * Resume request: it carries the stored local path instead of a photo uri, and upload uses
     * that path with showId to find the saved operation.
     */
    public static Intent createMediaResumeIntent(Context context, String fbEventId, String localPath, String showId, String userId) {
        Intent intent = new Intent(context, MediaPublisher.class);
        intent.putExtra(LOCAL_PATH, localPath);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(SHOW_ID, showId);
        intent.putExtra(FB_EVENT_ID, fbEventId);
        intent.putExtra(ACTION, MediaPublisherOperation.Action.RESUME.ordinal());

        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, intent.toString());

        mPendingOperationsCount++;
        int currentOperation = mPendingOperationsCount;

        // A new storage object for each intent; it reads the same preferences files, so records
        // carry over between intents.
        mStorage = new MediaPublishOperationStorage(this);

        // The ACTION extra is an ordinal of MediaPublisherOperation.Action, and a missing extra
        // reads as 0.
        MediaPublisherOperation.Action action = MediaPublisherOperation.Action.values()[intent.getIntExtra(ACTION, 0)];

        switch (action) {
            case UPLOAD:
            case RESUME:
                // UPLOAD and RESUME share one path; the flag decides whether the stored operation
                // is loaded or a new one is created.
                upload(intent, action == MediaPublisherOperation.Action.RESUME);
                break;
            case DELETE:
                delete(intent);
                break;
            default:
        }

        mPendingOperationsCount--;
    }

    /**
     * Deletes a server photo by its id. The operation is keyed by that photo id, so its one record
     * is overwritten at each state change. Success posts the server message under MESSAGE, and an
     * IOException while reading or parsing the response stores ERROR_OCCURRED and posts no data.
     */
    private void delete(Intent intent) {

        String userId = intent.getStringExtra(USER_ID);
        String fbId = intent.getStringExtra(PHOTO_ID);
        String showId = intent.getStringExtra(SHOW_ID);
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);

        Log.v(TAG, "delete photo for user: " + userId + " photoId: " + fbId);

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("BOID", "-51"));
        parameters.add(new BasicNameValuePair("UID", userId));
        parameters.add(new BasicNameValuePair("LangKey", "LT"));
        parameters.add(new BasicNameValuePair("PhotoID", fbId));

        MediaPublisherOperation operation =
                new MediaPublisherOperation(fbId,
                        userId,
                        MediaPublisherOperation.Action.DELETE,
                        fbId,
                        null,
                        System.currentTimeMillis(),
                        MediaPublisherOperation.Status.STARTED,
                        showId);

        // The STARTED record is written and announced before the network call, so the receiver
        // sees the pending delete while the post runs.
        mStorage.addOrUpdateOperation(operation);
        postUpdate(receiver, DELETE_RESULT_CODE, null);

        NetworkClient.NetworkClientResponse response = mNetworkClient.post("Flashback/Foto/Delete", parameters);

        try {
            // The outcome is decided here: a parsed response marks the delete COMPLETED, and an
            // IOException from reading or parsing marks it failed.
            String responseString = mHttpResponseParser.parse(response.getResponse());
            Log.v(TAG, "response: " + responseString);
            MediaPublisherResponse mediaPublisherResponse = (MediaPublisherResponse) mParser.parse(responseString, MediaPublisherResponse.class);
            Bundle resultData = new Bundle();
            resultData.putString(MESSAGE, mediaPublisherResponse.getMessage());
            operation.setStatus(MediaPublisherOperation.Status.COMPLETED);

            mStorage.addOrUpdateOperation(operation);
            postUpdate(receiver, DELETE_RESULT_CODE, resultData);
        } catch (IOException e) {
            e.printStackTrace();
            operation.setStatus(MediaPublisherOperation.Status.ERROR_OCCURRED);
            mStorage.addOrUpdateOperation(operation);
            postUpdate(receiver, DELETE_RESULT_CODE, null);
        }
    }

    /**
     * Sends one photo and records each stage. A fresh upload returns without a record or a post
     * when PhotoHandler reports too little disk space, and a failed copy records the error and
     * stops. Otherwise the STARTED record is saved and posted, the image bytes are wrapped in BSON
     * and sent, and the record ends COMPLETED only when the server returns a photo id.
     */
    private void upload(Intent intent, boolean isResume) {
        Uri photoLocationUri = intent.getParcelableExtra(PHOTO_URI_KEY);
        String userId = intent.getStringExtra(USER_ID);
        String eventId = intent.getStringExtra(FB_EVENT_ID);
        String showId = intent.getStringExtra(SHOW_ID);
        String localPath = intent.getStringExtra(LOCAL_PATH);

        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);

        MediaPublisherOperation mediaPublisherOperation;
        String photoLocationPath = null;
        if (isResume) {
            // The stored operation found by local path and show id is reused, so its id, and with
            // it its preferences file, stays the same and the record is updated in place.
            mediaPublisherOperation = mStorage.getOperation(localPath, showId);
            mediaPublisherOperation.setStatus(MediaPublisherOperation.Status.STARTED);
            // The stored local path is a file uri string; getPath turns it back into a file system
            // path for reading the bytes.
            photoLocationPath = Uri.parse(mediaPublisherOperation.getLocalPath()).getPath();
            Log.v(TAG, "resume photo for user: " + userId + " fbEventId: " + eventId);
        } else {
            if (!PhotoHandler.isEnoughDiskSpace(photoLocationUri, this)) {
                return;
            }

            Log.v(TAG, "upload photo for user: " + userId + " fbEventId: " + eventId);
            // The picked uri string becomes the operation id, so getKey maps it to a stable file
            // name; the local path and server photo id are filled in later.
            mediaPublisherOperation = new MediaPublisherOperation(
                    photoLocationUri.toString(),
                    userId,
                    MediaPublisherOperation.Action.UPLOAD,
                    null,
                    null,
                    System.currentTimeMillis(),
                    MediaPublisherOperation.Status.STARTED,
                    showId);

            mPhotoHandler.setPhotoLocationPath(PhotoHandler.getRealPathFromURI(photoLocationUri, this));

            try {
                // The copy is named by the same MD5 key of the picked uri that names the
                // operation's preferences file, and its path is then stored as a file uri string.
                photoLocationPath = mPhotoHandler.savePhotoToSD(mStorage.getKey(photoLocationUri.toString()));
                mediaPublisherOperation.setLocalPath(new File(photoLocationPath).toURI().toString());
            } catch (IOException e) {
                e.printStackTrace();

                // A file that is not a photo has no copy; the record keeps the picked uri as its
                // local path, so the gallery lists it as a failed upload.
                mediaPublisherOperation.setLocalPath(photoLocationUri.toString());
                mediaPublisherOperation.setStatus(MediaPublisherOperation.Status.ERROR_OCCURRED);
                mStorage.addOrUpdateOperation(mediaPublisherOperation);
                postUpdate(receiver, UPLOAD_RESULT_CODE, null);
                return;
            }
        }

        try {
            mStorage.addOrUpdateOperation(mediaPublisherOperation);
            postUpdate(receiver, UPLOAD_RESULT_CODE, null);

            // A collection is requested before the image is read, since the whole image and then
            // its BSON copy are held in memory as byte arrays.
            System.gc();
            byte[] bytes = mPhotoHandler.getImageBytes(this, photoLocationPath);
            bytes = serializeRequest(userId, eventId, bytes);
            ByteArrayEntity entity = new ByteArrayEntity(bytes);

            NetworkClient.NetworkClientResponse response = mNetworkClient.post("Flashback/Foto/Save", entity);

            // A transport error and a reply without a photo id both end as ERROR_OCCURRED; only a
            // non-null photo id completes the upload and is kept as the server photo id.
            if (response.getError() == null) {
                String responseString = mHttpResponseParser.parse(response.getResponse());
                Log.v(TAG, "response: " + responseString);
                MediaPublisherResponse mediaPublisherResponse = (MediaPublisherResponse) mParser.parse(responseString, MediaPublisherResponse.class);

                if (mediaPublisherResponse.getPhotoId() != null) {
                    mediaPublisherOperation.setStatus(MediaPublisherOperation.Status.COMPLETED);
                    mediaPublisherOperation.setServerPhotoId(mediaPublisherResponse.getPhotoId());

                    mStorage.addOrUpdateOperation(mediaPublisherOperation);
                    postUpdate(receiver, UPLOAD_RESULT_CODE, null);
                } else {
                    mediaPublisherOperation.setStatus(MediaPublisherOperation.Status.ERROR_OCCURRED);
                    mStorage.addOrUpdateOperation(mediaPublisherOperation);
                    postUpdate(receiver, UPLOAD_RESULT_CODE, null);
                }
            } else {
                mediaPublisherOperation.setStatus(MediaPublisherOperation.Status.ERROR_OCCURRED);
                mStorage.addOrUpdateOperation(mediaPublisherOperation);
                postUpdate(receiver, UPLOAD_RESULT_CODE, null);
            }

        } catch (IOException | NullPointerException e) {
            // A resume from the gallery that My events opens has no event id, and serializeRequest
            // then throws a NullPointerException; that upload fails as an IOException does.
            e.printStackTrace();

            mediaPublisherOperation.setStatus(MediaPublisherOperation.Status.ERROR_OCCURRED);
            mStorage.addOrUpdateOperation(mediaPublisherOperation);
            postUpdate(receiver, UPLOAD_RESULT_CODE, null);
        }

        System.gc();
        Log.d(TAG, "end handle photo upload.");
    }

    /**
     * Builds the BSON body: Data.Root holds FBEventID, BOID, UID and LangKey, and Image sits
     * beside Data at the top level as raw binary. Closing the generator flushes it into bos, so
     * toByteArray has to come after close.
     */
    private byte[] serializeRequest(String userId, String eventId, byte[] imageBytes) throws IOException {

        final BsonFactory bf = new BsonFactory();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        JsonGenerator jg = bf.createJsonGenerator(bos);

        jg.writeStartObject();
        jg.writeObjectFieldStart("Data");
        jg.writeObjectFieldStart("Root");
        jg.writeStringField("FBEventID", eventId);
        jg.writeStringField("BOID", "-51");
        jg.writeStringField("UID", userId);
        jg.writeStringField("LangKey", "LT");
        jg.writeEndObject();
        jg.writeEndObject();
        jg.writeBinaryField("Image", imageBytes);
        jg.writeEndObject();

        jg.close();

        return bos.toByteArray();
    }

    /**
     * The receiver must be present, since the upload and delete stages all report through it;
     * resultData is null except for a completed delete's message.
     */
    public void postUpdate(ResultReceiver receiver, int resultCode, Bundle resultData) {
        receiver.send(resultCode, resultData);
    }
}
