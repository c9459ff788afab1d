package lt.telnolor.tiketaapp.model.game;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One reel: its position (1 to 3, left to right) and the symbol ids in the order they sit on it.
 */
public class Drum implements Serializable {
    private static final long serialVersionUID = 2217603487521943766L;

    @JsonProperty("Position")
    private int mPosition;

    @JsonProperty("Symbols")
    private int[] mSymbolsIds;

    public int getPosition() {
        return mPosition;
    }

    public int[] getSymbolsIds() {
        return mSymbolsIds;
    }
}
