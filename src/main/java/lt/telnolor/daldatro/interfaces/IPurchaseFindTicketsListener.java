/*
 * Ticket search outcome: an error text or a PurchaseFindTicketsResponse, besides the inherited
 * exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.PurchaseFindTicketsResponse;

public interface IPurchaseFindTicketsListener extends IRequestListener {
	public void purchaseFindTicketsError(String responseText);
	public void purchaseFindTicketsLoaded(PurchaseFindTicketsResponse response);
}
