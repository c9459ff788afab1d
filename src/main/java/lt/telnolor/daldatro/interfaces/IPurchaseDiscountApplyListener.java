/*
 * Discount apply outcome: an error text or the updated order as a PurchaseCreateOrderResponse,
 * besides the inherited exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;

public interface IPurchaseDiscountApplyListener extends IRequestListener {
	public void onPurchaseDiscountApplyError(String responseText);
	public void onPurchaseDiscountApplyLoaded(PurchaseCreateOrderResponse response);
}
