/*
 * Maps one offer from the JSON keys OfferID, SID, EID, Caption, Description and Logo onto private
 * fields through Jackson. The class has no setters, so its values come only from deserialization,
 * and the getters just return them; it can be written with Java serialization.
 */
package lt.telnolor.tiketaapp.entity.event;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class EventOffer implements Serializable {

    private static final long serialVersionUID = -5563392189247688343L;


    @JsonProperty("OfferID")
    private String mOfferId;

    @JsonProperty("SID")
    private String mSID;

    @JsonProperty("EID")
    private String mEID;

    @JsonProperty("Caption")
    private String mCaption;

    @JsonProperty("Description")
    private String mDesctription;

    @JsonProperty("Logo")
    private String mLogo;


    public String getmOfferId() {
        return mOfferId;
    }

    public String getmSID() {
        return mSID;
    }

    public String getmEID() {
        return mEID;
    }

    public String getmCaption() {
        return mCaption;
    }

    public String getmDesctription() {
        return mDesctription;
    }

    public String getmLogo() {
        return mLogo;
    }
}
