package lt.telnolor.daldatro.interfaces;

/************************
 * This interface is called when we need user club membership status
 *
 */
public interface IClubMembersStatusLoadedListener extends IRequestListener {
	/**
	 * Only a flag is delivered; the only error callback is inherited.
	 */
	public void onDaldatroClubCheck(boolean is_member);
}
