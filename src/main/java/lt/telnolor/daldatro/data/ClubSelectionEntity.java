/*
 * Binds one pricing class offered for club selection. It also defines the map keys under which
 * ClubSelectionResponse.convertToHashList copies each of its values into a string map.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ClubSelectionEntity extends BaseResponse {
    /**
     * Each key names one map entry written by convertToHashList, so changing a key changes every
     * map it builds.
     */
    public static final String KEY_CAPTION = "key_caption";
    public static final String KEY_PRICE = "key_price";
    public static final String KEY_COLOR = "key_color";
    public static final String KEY_PRICING_CLASS_ID = "key_pricing_class_id";
    public static final String KEY_EXPIRATION_DATE = "key_expiration_date";
    public static final String KEY_LINK = "key_link";
    public static final String KEY_SELECTED = "key_selected";

    @JsonProperty("Caption")
    String caption;

    @JsonProperty("Price")
    String price;

    @JsonProperty("Color")
    String color;

    @JsonProperty("PricingClassID")
    int pricingClassId;

    @JsonProperty("ExpirationDate")
    String expirationDate;

    @JsonProperty("Link")
    String link;

    /**
     * Starts false; convertToHashList reads it for every entry except the first.
     */
    private boolean isSelected = false;

    public String getCaption() {
        return caption;
    }

    public String getPrice() {
        return price;
    }

    public String getColor() {
        return color;
    }

    public int getPricingClassId() {
        return pricingClassId;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getLink() {
        return link;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
