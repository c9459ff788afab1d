package lt.telnolor.daldatro.asynctasks;

import java.io.IOException;

import lt.telnolor.daldatro.data.ClubRegisterResponse;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.interfaces.IClubLoadedListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

/**
 * Registers the user in the loyalty club with the form data (and the chosen PricingClassID, if
 * any). The caller adds the base parameters itself (addBaseParameters) before execute.
 */
public class ClubRegisterUserAsync extends BaseAsyncTask {

	public ClubRegisterUserAsync(IClubLoadedListener listener, ApiRequestWrapper request) {
		super();
		this.mListener = listener;
		this.request = request;
		this.request.setRequest("LoyaltyClub/Register");
	}

	@Override
	protected void onRequestSucceed(ApiResponseWrapper response) {
		try {
			ClubRegisterResponse result = mapper.reader(ClubRegisterResponse.class).withRootName("Root").readValue(response.getJsonResponse());
			((IClubLoadedListener) mListener).onClubRequestSuccess(result);
		} catch (IOException e) {
			e.printStackTrace();
			((IClubLoadedListener) mListener).onClubRequestFail(MainActivity.GENERAL_ERROR_STRING);
		}
	}
}
