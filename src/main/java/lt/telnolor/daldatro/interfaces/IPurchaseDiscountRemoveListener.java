/*
 * Discount removal outcome: an error text or the updated order as a PurchaseCreateOrderResponse,
 * besides the inherited exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;

public interface IPurchaseDiscountRemoveListener extends IRequestListener {
	public void onPurchaseDiscountRemoveError(String responseText);
	public void onPurchaseDiscountRemoveLoaded(PurchaseCreateOrderResponse response);
}
