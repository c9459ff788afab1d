/*
 * Pairs an event ID with a show ID for a show info request.
 */
package lt.telnolor.daldatro.requests;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PurchaseShowInfoRequest {

    public String eventId;
    public String showId;
}
