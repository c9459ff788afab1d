/*
 * Holds one gallery photo that Jackson fills from JSON and hands to the fullscreen gallery through
 * IGalleryPhoto. The full-size URL serves as the photo URL, and the stored creation Date is turned
 * back into a display string on each call.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

import lt.telnolor.daldatro.flashback.GalleryFullscreenViewPagerAdapter;
import lt.telnolor.daldatro.general.Utils;

public class FlashbackPhotoEntity implements GalleryFullscreenViewPagerAdapter.IGalleryPhoto, Serializable {
    private static final long serialVersionUID = 1312462179110594248L;

    @JsonProperty("ThumbnailURL")
    private String thumbnailUrl;

    @JsonProperty("URL")
    private String url;

    /**
     * Parsed as GMT with second precision and a literal 'T' between date and time.
     */
    @JsonProperty("CreateDate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss", timezone = "GMT")
    private Date createDate;

    @Override
    public String getPhotoUrl() {
        return this.url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public String getCreateDate() {
        // Returns null when no CreateDate came in; otherwise Utils reformats the date with a space
        // in place of the 'T'.
        return createDate != null ? Utils.getDateStringFromDate(createDate, "yyyy-MM-dd HH:mm:ss") : null;
    }

    @Override
    public boolean isInfoInFullscreenVisible() {
        // Returns true for every instance; the gallery adapter reads it through the interface.
        return true;
    }
}
