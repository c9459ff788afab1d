/*
 * Jackson-mapped record for one promotional event with read-only getters: ID, name, two FB
 * counters, image, location, a start-time range, minimum price and event URL. Start times and
 * price stay as the raw strings from JSON, so any parsing or comparison is left to callers.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PromoEventEntity implements Serializable {
    private static final long serialVersionUID = -3224880188201703280L;
    @JsonProperty("EventID")
    private String EventID;

    @JsonProperty("Name")
    private String Name;

    /**
     * FBCount and FBLikes are primitive ints, so a missing key leaves them at 0 rather than null.
     */
    @JsonProperty("FBCount")
    private int FBCount;

    @JsonProperty("FBLikes")
    private int FBLikes;

    @JsonProperty("Img")
    private String Img;

    @JsonProperty("Location")
    private String Location;

    @JsonProperty("MinStartTime")
    private String MinStartTime;

    @JsonProperty("MaxStartTime")
    private String MaxStartTime;

    @JsonProperty("MinPrice")
    private String MinPrice;

    @JsonProperty("EventUrl")
    private String EventUrl;

    public String getEventID() {
        return EventID;
    }

    public String getName() {
        return Name;
    }

    public int getFBCount() {
        return FBCount;
    }

    public int getFBLikes() {
        return FBLikes;
    }

    public String getImg() {
        return Img;
    }

    public String getLocation() {
        return Location;
    }

    public String getMaxStartTime() {
        return MaxStartTime;
    }

    public String getMinStartTime() {
        return MinStartTime;
    }

    public String getMinPrice() {
        return MinPrice;
    }

    public String getEventUrl(){
        return EventUrl;
    }
}
