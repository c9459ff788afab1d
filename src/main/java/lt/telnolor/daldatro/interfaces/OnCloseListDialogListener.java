/*
 * Reports the list position selected in a list dialog.
 */
package lt.telnolor.daldatro.interfaces;

public interface OnCloseListDialogListener {
	public void onDialogListSelection(int listPosition);
}
