/*
 * Jackson-mapped prize with ID, caption, type code, amount left, image URL and points.
 * isForClubMember classifies the prize from its type string.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PrizeEntity implements Serializable {
    @JsonProperty("PrizeID")
    private int prizeID;

    @JsonProperty("Caption")
    private String caption;

    @JsonProperty("Type")
    private String type;

    @JsonProperty("AmountLeft")
    private String amountLeft;

    @JsonProperty("ImageURL")
    private String imageUrl;

    @JsonProperty("Points")
    private int points;

    public int getPrizeID() {
        return prizeID;
    }

    public String getCaption() {
        return caption;
    }

    public String getType() {
        return type;
    }

    public String getAmountLeft() {
        return amountLeft;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPoints() {
        return points;
    }

    /**
     * True only for type "3" or "4". Calling equals on the field throws NullPointerException when
     * no Type was sent.
     */
    public boolean isForClubMember() {
        return type.equals("3") || type.equals("4");
    }
}
