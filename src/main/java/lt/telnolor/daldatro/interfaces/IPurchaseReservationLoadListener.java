/*
 * Reservation load outcome: an error text or the reservation as a PurchaseCreateOrderResponse,
 * besides the inherited exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;

public interface IPurchaseReservationLoadListener extends IRequestListener {
	public void onReservationLoadError(String responseText);
	public void onReservationLoadFinished(PurchaseCreateOrderResponse response);
}
