/*
 * User info outcome: an error text or a UserInfoResponse, besides the inherited exception
 * callback.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.UserInfoResponse;

public interface IUserInfoListener extends IRequestListener {
	public void userInfoError(String responseText);
	public void userInfoLoaded(UserInfoResponse response);
}
