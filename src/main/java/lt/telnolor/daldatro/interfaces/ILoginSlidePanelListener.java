/*
 * Login panel events: sliding has finished, a login is requested by email and password or through
 * Facebook, and error texts are reported.
 */
package lt.telnolor.daldatro.interfaces;

public interface ILoginSlidePanelListener {
	public void onSlidingFinished();
	public void onDaldatroRequestingLogin(String email, String password);
	public void onFacebookRequestingLogin();

	public void onDaldatroLoginException(String errorMessage);
	public void onRequestExceptionFail(String responseText);
}
