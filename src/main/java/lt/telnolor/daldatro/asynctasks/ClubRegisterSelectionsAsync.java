/*
 * Loads loyalty club pricing classes and hands the parsed reply or a failure to the club selection
 * listener.
 */
package lt.telnolor.daldatro.asynctasks;

import java.io.IOException;

import lt.telnolor.daldatro.data.ClubSelectionResponse;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.interfaces.IClubSelectionLoadedListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

/**
 * Loads the pricing classes a user can choose when joining the loyalty club. The caller adds the
 * base parameters itself (addBaseParameters) before execute.
 */
public class ClubRegisterSelectionsAsync extends BaseAsyncTask {

	public ClubRegisterSelectionsAsync(IClubSelectionLoadedListener listener, ApiRequestWrapper request) {
		super();
		this.mListener = listener;
		this.request = request;
		// Unlike ClubMembersStatusAsync, this class does not override onPreExecute, so the base
		// parameters are not added here.
		this.request.setRequest("LoyaltyClub/PricingClasses");
	}

	@Override
	protected void onRequestSucceed(ApiResponseWrapper response) {
		// A parse failure goes to the listener's own fail method, not to onRequestExceptionFail.
		try {
			ClubSelectionResponse result = mapper.reader(ClubSelectionResponse.class).withRootName("Root").readValue(response.getJsonResponse());
			((IClubSelectionLoadedListener) mListener).onClubSelectionRequestSuccess(result);
		} catch (IOException e) {
			e.printStackTrace();
			((IClubSelectionLoadedListener) mListener).onClubSelectionRequestFail(MainActivity.GENERAL_ERROR_STRING);
		}
	}
}
