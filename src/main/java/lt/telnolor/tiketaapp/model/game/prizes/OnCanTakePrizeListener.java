/*
 * Receives the result of a can-take-prize check, echoing the prize ID and points.
 */
package lt.telnolor.tiketaapp.model.game.prizes;

public interface OnCanTakePrizeListener {
    void onCanTakePrizeEnded(String prizeID, int points, boolean canTakePrize);
}
