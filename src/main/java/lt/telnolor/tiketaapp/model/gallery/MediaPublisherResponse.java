package lt.telnolor.tiketaapp.model.gallery;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;

/**
 * Answer of Flashback/Foto/Save and Flashback/Foto/Delete. A save succeeds only when PhotoID is
 * set; Message comes from BaseResponse.
 */
public class MediaPublisherResponse extends BaseResponse {
    private static final long serialVersionUID = -4105254357447614113L;

    @JsonProperty("PhotoID")
    private String photoId;

    public String getPhotoId() {
        return photoId;
    }
}
