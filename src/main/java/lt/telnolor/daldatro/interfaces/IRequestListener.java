/*
 * Base callback, extended by many request listeners, that receives a failure's response text.
 */
package lt.telnolor.daldatro.interfaces;

public interface IRequestListener {
	public void onRequestExceptionFail(String responseText);
}
