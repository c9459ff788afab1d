/*
 * Pairs an event response with a flag saying whether purchase should begin as a reservation; both
 * are fixed at construction and read through getters.
 */
package lt.telnolor.daldatro.data;

public class DataForPurchase {
	private static final String TAG = "DataForPurchase";

	private final EventInfoResponse finalEvent;
	private final boolean reserve;

    public DataForPurchase(EventInfoResponse finalEvent, boolean reserve) {
        this.finalEvent = finalEvent;
        this.reserve = reserve;
    }

		
	public EventInfoResponse getFinalEvent() {
		return finalEvent;
	}
	public boolean isStartReservation() {
		return reserve;
	}

}
