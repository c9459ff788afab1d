/*
 * Holds one friend entry that Jackson fills from the JSON keys UID, Img, LastName, FirstName and
 * OrderNum, exposed only through read-only getters; it can be written with Java serialization.
 */
package lt.telnolor.tiketaapp.entity.event;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class EventFriend implements Serializable {

    /**
     * Serialization version id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -5563392189247688343L;

    @JsonProperty("UID")
    private String mUserId;

    @JsonProperty("Img")
    private String mImageUrl;

    @JsonProperty("LastName")
    private String mLastName;

    @JsonProperty("FirstName")
    private String mFirstName;

    @JsonProperty("OrderNum")
    private String mOrderNum;

    public String getFirstName() {
        return mFirstName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    public String getUserId() {
        return mUserId;
    }

}
