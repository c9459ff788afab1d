package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lt.telnolor.daldatro.data.BaseResponse;

/**
 * Answer of "Currencies/Get". The list is empty, never null, when the server sends none.
 */
public class CurrencyResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    @JsonProperty("Currencies")
    private List<CurrencyEntity> currencies = new ArrayList<CurrencyEntity>();

    public List<CurrencyEntity> getCurrencies() {
        return currencies;
    }
}
