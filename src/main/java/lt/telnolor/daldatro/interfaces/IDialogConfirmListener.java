package lt.telnolor.daldatro.interfaces;

/**
 * Dialog outcome callbacks; the int overload lets a confirmation carry an id.
 */
public interface IDialogConfirmListener {
	public void dialogConfirmed();
	public void dialogConfirmed(int id);
	public void dialogCanceled();
}
