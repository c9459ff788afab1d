/*
 * Names the reservation, discount and ticket that a discount removal refers to.
 */
package lt.telnolor.daldatro.requests;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PurchaseDiscountRemoveRequest {

    public String ReservationID;
    public String DiscountID;
    public String TicketID;
}
