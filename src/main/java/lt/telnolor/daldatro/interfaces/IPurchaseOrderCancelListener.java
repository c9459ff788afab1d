/*
 * Order cancel outcome: an error with no text, or the order as a PurchaseCreateOrderResponse.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;

public interface IPurchaseOrderCancelListener extends IRequestListener {
	public void orderCancelError();
	public void orderCancelLoaded(PurchaseCreateOrderResponse response);
}
