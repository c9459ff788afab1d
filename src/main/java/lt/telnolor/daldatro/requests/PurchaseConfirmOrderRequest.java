/*
 * Holds a reservation ID and a private list of extras, each pairing an extra ID with a quantity.
 */
package lt.telnolor.daldatro.requests;

import java.util.ArrayList;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PurchaseConfirmOrderRequest {

    public String ReservationID;

    private ArrayList<Extra> ExtraList;

    private class Extra {
        private String ExtraID, Quantity;
    }
}
