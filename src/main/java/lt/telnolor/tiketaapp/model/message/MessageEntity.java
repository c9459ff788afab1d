/*
 * Maps one message from JSON into a serializable object. The Date field is parsed from a fixed
 * pattern in GMT, and Type is read into a MessageType. Two local flags, read and deleted, are kept
 * outside the JSON mapping. All fields except these two can only be read through getters once
 * Jackson has filled them.
 */
package lt.telnolor.tiketaapp.model.message;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * One item of the "Message" array of Event/Messages. Type is read by name or by ordinal
 * (MESSAGE 0, EVENT 1, OFFER 2). Read and deleted are local flags kept by MessageModel.
 */
public class MessageEntity implements Serializable {
    /**
     * Fixed so that stored copies of this class can still be read after later builds.
     */
    private static final long serialVersionUID = 3518326657420193848L;

    /**
     * Null when the item had no MessageID.
     */
    @JsonProperty("MessageID")
    private String id;

    /**
     * Read as GMT, the zone Utils.getDateStringFromDate shows it in.
     */
    @JsonProperty("Date")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss", timezone = "GMT")
    private Date date;

    @JsonProperty("Message")
    private String message;

    /**
     * Null when the item had no Type field.
     */
    @JsonProperty("Type")
    private MessageType type;

    @JsonProperty("ActionText")
    private String actionText;

    @JsonProperty("EventID")
    private String eventId;

    @JsonProperty("ShowID")
    private String showId;

    @JsonProperty("OfferID")
    private String offerId;

    @JsonIgnore
    private boolean read;

    @JsonIgnore
    private boolean deleted;

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public MessageType getType() {
        return type;
    }

    public String getActionText() {
        return actionText;
    }

    public String getEventId() {
        return eventId;
    }

    public String getShowId() {
        return showId;
    }

    public String getOfferId() {
        return offerId;
    }

    @JsonIgnore
    public boolean isRead() {
        return read;
    }

    @JsonIgnore
    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * No getter for deleted is shown here, so Jackson has no property to find through it either.
     */
    @JsonIgnore
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
