/*
 * Jackson-mapped reply carrying a share ID or an ErrorMessage. Its explicit no-argument
 * constructor lets it start empty and be filled by deserialization or the setters.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShareEventResponse {

    public ShareEventResponse() {

    }

    @JsonProperty("ShareID")
    private String ShareID;

    @JsonProperty("ErrorMessage")
    private String ErrorMessage;


    public String getShareID() {
        return ShareID;
    }

    public void setShareID(String mShareID) {
        this.ShareID = mShareID;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String mErrorMessage) {
        this.ErrorMessage = mErrorMessage;
    }
}
