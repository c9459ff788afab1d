/*
 * Carries the status fields shared by server responses: an error message, a general message, a
 * cache timestamp and a nested error entity, each bound by Jackson from the JSON key named on it.
 * Subclasses add their own payload fields on top.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

import lt.telnolor.daldatro.models.FBErrorEntity;

public class BaseResponse implements Serializable {
// ------------------------------ FIELDS ------------------------------

    private static final long serialVersionUID = 7289532318997906586L;
    @JsonProperty("ErrorMessage")
    private String ErrorMessage;

    /**
     * Bound from the key LikeCacheTime rather than the field name, and parsed as GMT.
     */
    @JsonFormat( pattern="yyyy-MM-dd'T'HH:mm:ss", shape=JsonFormat.Shape.STRING, timezone="GMT")
    @JsonProperty("LikeCacheTime")
    private Date serverCacheTime;


    @JsonProperty("Message")
    private String message;

    @JsonProperty("FBError")
    private FBErrorEntity fbError;

// --------------------- GETTER / SETTER METHODS ---------------------

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public FBErrorEntity getFbError() {
        return fbError;
    }

    public String getMessage() {
        return message;
    }

    public Date getServerCacheTime() {
        return serverCacheTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }


}
