/*
 * Prize type codes kept as the string constants "1" to "4".
 */
package lt.telnolor.tiketaapp.model.game.prizes;

public class PrizeType {
    public static final String TICKET = "1";
    public static final String DISCOUNT = "2";
    public static final String TICKET_TK_ONLY = "3";
    public static final String DISCOUNT_TK_ONLY = "4";
}
