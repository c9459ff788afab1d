/*
 * Web payment outcomes: accepted with an order code, confirmed with a transaction ID, or rejected
 * or failed with response text.
 */
package lt.telnolor.daldatro.interfaces;

public interface IWebPaymentCallback {
	public void paymentAccepted(String orderCode);

	public void paymentRejected(String responseText);

	public void paymentConfirmed(String transactionID);

	public void errorPayment(String responseText);
}
