/*
 * One ticket within a reservation's "Ticket" array: seat captions, price breakdown, currency,
 * barcode and identifiers. ignoreUnknown makes Jackson skip any JSON key not mapped here instead
 * of failing. Its getter names match several in TicketInfo, yet it does not extend that class.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketEntity implements Serializable {
    private static final long serialVersionUID = -3099077269261441611L;

    @JsonProperty("Sector")
    private String sector;

    @JsonProperty("SectorType")
    private String sectorType;

    @JsonProperty("Row")
    private String row;

    @JsonProperty("Seat")
    private String seat;

    /**
     * Price, discount, taxes and total are separate floats as sent; nothing here checks that the
     * total matches the others.
     */
    @JsonProperty("Price")
    private float price;

    @JsonProperty("Discount")
    private float discount;

    @JsonProperty("Taxes")
    private float taxes;

    @JsonProperty("TotalPrice")
    private float totalPrice;

    @JsonProperty("Currency")
    private String currency;

    @JsonProperty("Barcode")
    private String barcode;

    @JsonProperty("SID")
    private String sId;

    /**
     * EID is a String here, while ReservationEntity maps the same key to an int.
     */
    @JsonProperty("EID")
    private String eId;

    @JsonProperty("TicketID")
    private String ticketId;

    /***********************************
    * Getters
    ***********************************/

    public String getSectorCaption() {
        return sector;
    }

    public String getSectorTypeCaption() {
        return sectorType;
    }

    public String getRowCaption() {
        return row;
    }

    public String getSeatCaption() {
        return seat;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscount() {
        return discount;
    }

    public float getTaxes() {
        return taxes;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getsId() {
        return sId;
    }

    public String geteId() {
        return eId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getCurrency() {
        return currency;
    }
}
