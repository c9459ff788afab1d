/*
 * Holds five string fields naming a reservation, a discount, a ticket count, a service and a
 * discount card number.
 */
package lt.telnolor.daldatro.requests;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PurchaseDiscountApplyRequest {
    public String ReservationID, DiscountID, TicketCount, ServiceID, DiscountCardNo;

    // Prints every field in single quotes on one line. A null field shows as 'null', because
    // string concatenation turns null into the text null.
    @Override
    public String toString() {
        return "PurchaseDiscountApplyRequest{" +
                "ReservationID='" + ReservationID + '\'' +
                ", DiscountID='" + DiscountID + '\'' +
                ", TicketCount='" + TicketCount + '\'' +
                ", ServiceID='" + ServiceID + '\'' +
                ", DiscountCardNo='" + DiscountCardNo + '\'' +
                '}';
    }
}
