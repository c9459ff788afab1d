package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A currency and its rate to the price currency: a positive rate multiplies, a negative rate
 * divides (see CurrencyService).
 */
public class CurrencyEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("CurrencyID")
    private String id;

    @JsonProperty("Caption")
    private String caption;

    @JsonProperty("Rate")
    private float rate;

    public CurrencyEntity() {
    }

    public CurrencyEntity(String id, String caption, float rate) {
        this.id = id;
        this.caption = caption;
        this.rate = rate;
    }

    public String getCaption() {
        return caption;
    }

    public float getRate() {
        return rate;
    }
}
