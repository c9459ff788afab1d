/*
 * Jackson-mapped response extending BaseResponse whose getMessage override returns the "Message"
 * text read from JSON.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;

public class LoginRememberEntity extends BaseResponse{
    private static final long serialVersionUID = -706503683937355151L;

    @JsonProperty("Message")
    private String message;

    @Override
    public String getMessage() {
        return message;
    }
}
