/*
 * Holds one gallery photo deserialized by Jackson: an id, a full image URL, a thumbnail URL, a
 * last name and a creation time. getPhotoUrl and getImageUrl both return the same URL field, read
 * from the URL key.
 */
package lt.telnolor.tiketaapp.entity.event;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

public class GalleryPhoto implements Serializable {

    private static final long serialVersionUID = -5563392189247688343L;

    @JsonProperty("PhotoID")
    private String mPhotoID;

    @JsonProperty("URL")
    private String mImageUrl;

    @JsonProperty("LastName")
    private String mLastName;

    @JsonProperty("ThumbnailURL")
    private String mThumbnailUrl;

    /**
     * Parsed from a string of year-month-day, a literal T, then hours, minutes and seconds, read
     * as GMT, so the Date holds that instant whatever the device's zone.
     */
    @JsonProperty("CreateDate")
    @JsonFormat(shape= JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss", timezone="GMT")
    private Date mCreateDate;

    public String getPhotoID() {
        return mPhotoID;
    }

    public String getPhotoUrl() {
        return mImageUrl;
    }

    public String getmLastName() { return mLastName; }

    public String getImageUrl() {
        return mImageUrl;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }
}
