/*
 * Club selection request outcome: a failure text or a ClubSelectionResponse, besides the inherited
 * exception callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.ClubSelectionResponse;

public interface IClubSelectionLoadedListener extends IRequestListener {
	public void onClubSelectionRequestFail(String responseText);
	public void onClubSelectionRequestSuccess(ClubSelectionResponse response);
}
