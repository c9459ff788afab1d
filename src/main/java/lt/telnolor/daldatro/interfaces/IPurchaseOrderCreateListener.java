/*
 * Order creation outcome: an error text or a PurchaseCreateOrderResponse, besides the inherited
 * exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;

public interface IPurchaseOrderCreateListener extends IRequestListener {
	public void orderCreationError(String responseText);
	public void orderCreationLoaded(PurchaseCreateOrderResponse response);
}
