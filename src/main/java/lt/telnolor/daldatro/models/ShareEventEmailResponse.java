/*
 * Jackson-mapped reply holding an email subject and body, or an error message, with a getter and
 * setter for each. It does not extend BaseResponse, so the error text lives in its own
 * ErrorMessage field.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShareEventEmailResponse{
    public ShareEventEmailResponse(){

    }

    @JsonProperty("Subject")
    private String Subject;

    @JsonProperty("Body")
    private String Body;

    @JsonProperty("ErrorMessage")
    private String ErrorMessage;

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String mSubject) {
        this.Subject = mSubject;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String mBody) {
        this.Body = mBody;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String mErrorMessage) {
        this.ErrorMessage = mErrorMessage;
    }
}
