/*
 * Gathers a presale code and ID, a ticket count, a block ID and a user ID, all as strings.
 */
package lt.telnolor.daldatro.requests;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PurchaseFindTicketsRequest {
    public String presaleCode;
    public String presaleID;
    public String ticketCount;
    public String blockId;

    public String userId;
}
