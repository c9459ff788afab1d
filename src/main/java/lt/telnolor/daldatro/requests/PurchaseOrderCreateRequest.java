/*
 * Collects show, presale, block, presale code, process and user IDs, all as strings, for creating
 * an order.
 */
package lt.telnolor.daldatro.requests;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PurchaseOrderCreateRequest {
    public String showId;
    public String presaleId;
    public String blockId;

    public String presaleCodeId;
    public String processId;
    public String userId;
}
