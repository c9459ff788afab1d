/*
 * Club request outcome: a failure text or a ClubRegisterResponse, besides the inherited exception
 * callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.ClubRegisterResponse;

public interface IClubLoadedListener extends IRequestListener {
	public void onClubRequestFail(String responseText);
	public void onClubRequestSuccess(ClubRegisterResponse response);
}
