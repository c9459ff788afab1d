/*
 * Show info outcome: an error with no text, or a PurchaseShowInfoResponse, besides the inherited
 * exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.PurchaseShowInfoResponse;

public interface IPurchaseShowInfoListener extends IRequestListener {
	public void purchaseShowInfoError();
	public void purchaseShowInfoLoaded(PurchaseShowInfoResponse response);
}
