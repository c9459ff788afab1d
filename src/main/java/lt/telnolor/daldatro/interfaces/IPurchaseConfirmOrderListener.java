/*
 * Order confirmation outcome: an error text or a PurchaseConfirmOrderResponse, besides the
 * inherited exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.PurchaseConfirmOrderResponse;

public interface IPurchaseConfirmOrderListener extends IRequestListener {
	public void orderConfirmError(String responseText);
	public void orderConfirmLoaded(PurchaseConfirmOrderResponse response);
}
