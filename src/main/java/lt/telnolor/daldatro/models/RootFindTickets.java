/*
 * Response extending BaseResponse with a process ID, a timeout in seconds and presale IDs, plus a
 * locally kept timeStamp. setTimeStamp stores the given time plus the timeout in milliseconds, so
 * ProcessTimeout must be set before it is called.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import lt.telnolor.daldatro.data.BaseResponse;

public class RootFindTickets extends BaseResponse{
    private static final long serialVersionUID = -5298196644986872220L;

    @JsonProperty("ProcessTimeout")
    private Integer ProcessTimeout;

    @JsonProperty("ProcessID")
    private String ProcessID;

    @JsonProperty("PresaleID")
    private String PresaleID;

    @JsonProperty("PresaleCodeID")
    private String PresaleCodeID;

    /**
     * Stays 0 until setTimeStamp runs; after that it holds the computed end time rather than the
     * value passed in.
     */
    private long timeStamp = 0;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        // Example: timeStamp 1000 with ProcessTimeout 30 stores 31000. A null ProcessTimeout
        // throws NullPointerException on unboxing.
        this.timeStamp = timeStamp + ProcessTimeout*1000;
    }

    public Integer getProcessTimeout(){
        return ProcessTimeout;
    }

    public String getProcessID(){
        return ProcessID;
    }

    public void setProcessID(String mProcessID){
        this.ProcessID = mProcessID;
    }

    public String getPresaleID() {
        return PresaleID;
    }

    public void setPresaleID(String presaleId) {
        this.PresaleID = presaleId;
    }
    public String getPresaleCodeID() {
        return PresaleCodeID;
    }

    public void setPresaleCodeID(String presaleCodeId) {
        this.PresaleCodeID = presaleCodeId;
    }
    
    public long getProcessTimeoutInMilliseconds(){
        // Returns ProcessTimeout seconds converted to milliseconds. Throws NullPointerException when it is unset.
        return ProcessTimeout.longValue() * 1000L;
    }
    
    public void setProcessTimeout(Integer mProcessTimeout){
        this.ProcessTimeout = mProcessTimeout;
    }
}
