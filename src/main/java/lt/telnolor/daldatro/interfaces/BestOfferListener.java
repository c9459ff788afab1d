/*
 * Callbacks for buy clicks and event clicks, each carrying the event's ID.
 */
package lt.telnolor.daldatro.interfaces;

public interface BestOfferListener {
	public void onBuyClicked(String eventID);
	public void onEventClicked(String eventID);
}
