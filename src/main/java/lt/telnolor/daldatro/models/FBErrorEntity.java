/*
 * Error details that Jackson maps from a response's error fields, with the no-argument constructor
 * used for deserialization; it carries both a string code and an integer error code.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FBErrorEntity implements Serializable{
	
	private static final long serialVersionUID = -5843964087931853718L;
	
	public FBErrorEntity(){
		
	}
	
	@JsonProperty("ErrorType")
	private String errorType;
	
	@JsonProperty("ErrorMessage")
	private String errorMessage;
	
	@JsonProperty("Code")
	private String code;
	
	@JsonProperty("ErrorCode")
	private int errorCode;

	public String getErrorType() {
		return errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getCode() {
		return code;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
