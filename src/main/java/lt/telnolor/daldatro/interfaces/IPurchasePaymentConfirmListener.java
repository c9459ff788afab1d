/*
 * Payment confirmation outcome: an error text or a PurchasePaymentConfirmResponse, besides the
 * inherited exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.PurchasePaymentConfirmResponse;

public interface IPurchasePaymentConfirmListener extends IRequestListener {
	public void paymentConfirmError(String responseText);
	public void paymentConfirmLoaded(PurchasePaymentConfirmResponse response);
}
