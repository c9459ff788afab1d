/*
 * Abstract base whose getters all return neutral defaults: 0.0f for every price and null for every
 * caption. A subclass keeps these defaults for any getter it does not override.
 */
package lt.telnolor.daldatro.models;

public abstract class TicketInfo {
    public float getDiscount() { return 0.0f; }

    public float getPrice() { return 0.0f; }

    public float getPriceBO() { return 0.0f; }

    public float getPriceDelivery() { return 0.0f; }

    public float getPriceExtras() { return 0.0f; }

    public String getRowCaption() { return null; }

    public String getSeatCaption() { return null; }

    public String getSectorCaption() { return null; }

    public String getSectorTypeCaption() { return null; }
}
