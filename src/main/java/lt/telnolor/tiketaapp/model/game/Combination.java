package lt.telnolor.tiketaapp.model.game;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One paying combination: its symbol ids (one to three; fewer than three means any symbols on the
 * other wheels) and the points it pays.
 */
public class Combination implements Serializable {
    private static final long serialVersionUID = -1949374203342575906L;

    @JsonProperty("CombinationID")
    private int mCombinationId;

    @JsonProperty("Symbols")
    private Integer[] mSymbols;

    @JsonProperty("Points")
    private int mPoints;

    public int getCombinationId() {
        return mCombinationId;
    }

    public Integer[] getSymbols() {
        return mSymbols;
    }

    public int getPoints() {
        return mPoints;
    }
}
