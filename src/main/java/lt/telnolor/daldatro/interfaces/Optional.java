package lt.telnolor.daldatro.interfaces;

/************************
 * Optional class is used for storing various information
 * Fetch information by using getValue() and display by using getName() methods
 */
public abstract class Optional {
	public abstract String getValue();
	public abstract String getName();
}
