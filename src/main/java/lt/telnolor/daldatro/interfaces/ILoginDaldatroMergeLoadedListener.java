package lt.telnolor.daldatro.interfaces;

/************************
 * This interface is called when we want to merge
 *  account with Daldatro user account
 */
public interface ILoginDaldatroMergeLoadedListener extends IRequestListener {
	/**
	 * Success carries no data; the only error path is onRequestExceptionFail.
	 */
	public void onDaldatroMergeRequestSuccess();
}
