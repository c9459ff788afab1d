/*
 * Loads messages from the Event/Messages endpoint through a cached task, drops the ones the user
 * deleted, and flags the ones already read. It uses two SharedPreferences files per prefId whose
 * keys are message ids. removeMessage and markAllMessagesAsRead change the in-memory entity and
 * write ids to those files, so handleResponse filters later replies the same way. Separate static
 * methods keep a global new-message counter in a preferences file named "MESSAGES"; that counter
 * does not depend on prefId or on the loaded list.
 */
package lt.telnolor.tiketaapp.model.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Map;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.persistance.ObjectsRepository;

/**
 * Model responsible for managing messages
 *
 */
public class MessageModel extends BaseEntityModel<MessageModel.MessagesResponse> {
    private static final String TAG = MessageModel.class.getSimpleName();
    /**
     * Base names of the two preference files; the constructor appends prefId to each.
     */
    private static final String PREF_KEY_READ = "read_messages";
    private static final String PREF_KEY_DELETED = "deleted_messages";
    /**
     * Serves both as the ObjectsRepository key and as the name of the preference file that holds
     * the counter.
     */
    private final static String MESSAGES = "MESSAGES";
    /**
     * Global key in Shared preferences for holding the number of unread new messages
     */
    private static final String NEW_MESSAGES = "NEW_MESSAGES";
    /**
     * Keys are message ids stored with the value true; only whether a key is present is ever
     * checked.
     */
    private SharedPreferences mReadPrefs;
    private SharedPreferences mDeletedPrefs;

    public static class MessagesResponse extends BaseResponse {
        private static final long serialVersionUID = -7566283236872334200L;
        @JsonProperty("Message")
        ArrayList<MessageEntity> messages;


        public ArrayList<MessageEntity> getMessages() {
            return messages;
        }

        public void setMessages(ArrayList<MessageEntity> messages) {
            this.messages = messages;
        }

    }

    /**
     * Initializes the message model by setting shared prefs holders named with the given suffix
     *
     * @param context
     * @param prefId  suffix separating user specific data
     */
    public MessageModel(Context context, String prefId) {
        // With prefId "42", for example, the files are named "read_messages42" and
        // "deleted_messages42".
        mReadPrefs = context.getSharedPreferences(PREF_KEY_READ + prefId, Context.MODE_PRIVATE);
        mDeletedPrefs = context.getSharedPreferences(PREF_KEY_DELETED + prefId, Context.MODE_PRIVATE);
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        // The third argument is one minute in milliseconds, passed to the caching task.
        NetworkAsyncTask messagesTask = new CachedNetworkAsyncTask("Event/Messages",
                MessagesResponse.class, DateUtils.MINUTE_IN_MILLIS);
        return messagesTask;
    }

    @Override
    public void load() {
        super.load();
        // The cast relies on createServerAsyncTask returning a CachedNetworkAsyncTask; if a cached
        // response exists, it goes through the same handleResponse filtering straight away.
        CachedNetworkAsyncTask cachedTask = (CachedNetworkAsyncTask) getNetworkTask();
        MessagesResponse lastEntity = (MessagesResponse) cachedTask.getCachedResponse();
        if(lastEntity!=null) {
            handleResponse(lastEntity);
        }
    }

    @Override
    public void handleResponse(MessagesResponse response) {

        // Matches are collected first and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException. For example, with messages "a",
        // "b" and null and deleted keys {"b"}, only "b" is removed; a message with a null id is
        // never removed.
        Map<String, ?> deleted = mDeletedPrefs.getAll();
        if(deleted!=null) {
            ArrayList<MessageEntity> removalMarks = new ArrayList<>();
            for(MessageEntity messageEntity : response.getMessages()) {
                for(String deletedItem : deleted.keySet()) {
                    String messageId = messageEntity.getId();
                    if(messageId!=null) {
                        if(messageId.equals(deletedItem)) {
                            removalMarks.add(messageEntity);
                            break;
                        }
                    }
                }
            }
            response.getMessages().removeAll(removalMarks);
        }

        // Read flags are only ever set to true here; a message whose id is not stored keeps
        // whatever read value came with the response.
        Map<String, ?> read = mReadPrefs.getAll();
        if(read!=null){
            for(MessageEntity messageEntity : response.getMessages()) {
                for(String readItem : read.keySet()) {
                    String messageId = messageEntity.getId();
                    if(messageId!=null) {
                        if(messageId.equals(readItem)) {
                            messageEntity.setRead(true);
                            break;
                        }
                    }
                }
            }
        }

        // Stored only after both passes, so the entity holds the filtered list with read flags
        // applied.
        setEntity(response);
    }

    /**
     * Marks all messages as read
     */
    public void markAllMessagesAsRead() {
        // Does nothing when no entity or list is loaded. Messages with a null id are marked read
        // only in memory, so a later response will show them unread again.
        MessagesResponse messageResponse = getEntity();
        if(messageResponse!=null) {
            ArrayList<MessageEntity> messages = messageResponse.getMessages();
            if(messages!=null) {
                SharedPreferences.Editor editPrefs = mReadPrefs.edit();
                for(MessageEntity message : messages) {
                    message.setRead(true);
                    if(message.getId()!=null) {
                        editPrefs.putBoolean(message.getId(), true);
                    }
                }
                editPrefs.commit();
            }
        }
    }

    private void saveEntity() {
        ObjectsRepository.getInstance().save(MESSAGES, getEntity());
    }
    private MessagesResponse loadResponse() {
        MessagesResponse msgResp = (MessagesResponse) ObjectsRepository.getInstance().get(MESSAGES);
        return msgResp;
    }

    public void removeMessage(MessageEntity messageToRemove) {
        // Requires a loaded entity, since getEntity() is dereferenced directly. The list removal
        // uses equals, and the id is persisted so that later responses drop the message as well.
        ArrayList<MessageEntity> messages = getEntity().getMessages();
        messages.remove(messageToRemove);
        SharedPreferences.Editor editPrefs = mDeletedPrefs.edit();
        messageToRemove.setDeleted(true);
        if(messageToRemove.getId()!=null) {
            editPrefs.putBoolean(messageToRemove.getId(), true);
        }
        editPrefs.commit();
    }

    public boolean hasMessages(){
        // True only when an entity is loaded with a non-null list that has at least one message.
        return getEntity()!=null && getEntity().getMessages()!=null && getEntity().getMessages().size() > 0;
    }

    public int newMessagesCount() {
        int unSeenCount = 0;
        if(hasMessages()) {
            mReadPrefs.getAll();
            // count messages that are not read
            for(MessageEntity messageEntity : getEntity().getMessages()) {
                if(!messageEntity.isRead()) {
                    unSeenCount++;
                }
            }
        }
        return unSeenCount;
    }

    /**
     * Adds the given count to the stored new messages count, which never goes below 0
     * @param context
     * @param count If count=n and n>0 then n messages are added.
     *              If count=-n and n>0 then at most n messages are removed.
     */
    public static void addNewMessageCount(Context context, int count) {
        SharedPreferences msgPrefs = context.getSharedPreferences(MESSAGES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = msgPrefs.edit();
        // The sum is clamped at zero: with a stored value of 2 and a count of -5, max(0, -3)
        // stores 0.
        editPrefs.putInt(NEW_MESSAGES, Math.max(0,msgPrefs.getInt(NEW_MESSAGES, 0) + count));
        editPrefs.commit();
    }

    /**
     * Sets new messages to 0
     * @param context
     */
    public static void resetNewMessageCount(Context context) {
        SharedPreferences msgPrefs = context.getSharedPreferences(MESSAGES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = msgPrefs.edit();
        // Writes 0 synchronously with commit, using the same file and key that addNewMessageCount
        // uses.
        editPrefs.putInt(NEW_MESSAGES, 0);
        editPrefs.commit();
    }

    /**
     * Returns number of new messages
     * @param context
     */
    public static int getNewMessagesCount(Context context) {
        SharedPreferences msgPrefs = context.getSharedPreferences(MESSAGES, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored yet.
        return msgPrefs.getInt(NEW_MESSAGES, 0);
    }
}
