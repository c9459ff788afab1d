/*
 * One reel symbol as sent by the server, a numeric SymbolID and a URL, mapped by Jackson and
 * Serializable for Java object serialization.
 */
package lt.telnolor.tiketaapp.model.game;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Symbol implements Serializable {
    @JsonProperty("SymbolID")
    private int symbolID;
    @JsonProperty("URL")
    private String url;

    /**
     * No-argument constructor that Jackson uses before setting the fields.
     */
    public Symbol(){}

    public Symbol(int symbolID, String url) {
        this.symbolID = symbolID;
        this.url = url;
    }

    public int getSymbolID() {
        return symbolID;
    }

    public void setSymbolID(int symbolID) {
        this.symbolID = symbolID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
