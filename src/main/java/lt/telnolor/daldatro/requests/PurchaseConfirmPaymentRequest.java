/*
 * Carries a reservation ID, payment and payment type IDs, and a user ID.
 */
package lt.telnolor.daldatro.requests;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PurchaseConfirmPaymentRequest {

    public String ReservationID;
    public int PaymentID;
    public int PaymentTypeID;
    public String userId;
}
