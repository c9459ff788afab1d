/*
 * Input dialog callbacks: a bare confirmation, or the string that was entered.
 */
package lt.telnolor.daldatro.interfaces;

public interface IDialogInputListener {
	public void confirmed();
	public void inputEntered(String value);
}
