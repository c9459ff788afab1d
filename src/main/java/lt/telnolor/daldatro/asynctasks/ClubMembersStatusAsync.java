/*
 * Checks loyalty club membership, stores the result in UserInfo and passes it to the listener as a
 * boolean.
 */
package lt.telnolor.daldatro.asynctasks;

import java.io.IOException;

import lt.telnolor.daldatro.data.ClubMemberStatusResponse;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.interfaces.IClubMembersStatusLoadedListener;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

/**
 * Asks whether the user (UID) is a loyalty club member. The answer is kept in UserInfo and
 * handed to the listener as a flag: TKClubMember "1" is a member.
 */
public class ClubMembersStatusAsync extends BaseAsyncTask {

	public ClubMembersStatusAsync(IClubMembersStatusLoadedListener listener, ApiRequestWrapper request) {
		super();
		this.mListener = listener;
		this.request = request;
		// The path is set on the given request object, so the caller's request wrapper is changed
		// as well.
		this.request.setRequest("LoyaltyClub/MemberStatus");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// onPreExecute runs on the main thread before doInBackground reads the request, so the
		// base parameters are in place for the post.
		addBaseParameters();
	}

	@Override
	protected void onRequestSucceed(ApiResponseWrapper response) {
		ClubMemberStatusResponse result;
		try {
			// The base class has already parsed Root for errors; here the same JSON is read again
			// into the specific response class.
			result = mapper.reader(ClubMemberStatusResponse.class).withRootName("Root").readValue(response.getJsonResponse());
		} catch (IOException e) {
			e.printStackTrace();
			mListener.onRequestExceptionFail(MainActivity.GENERAL_ERROR_STRING);
			return;
		}
		// Any TKClubMember other than "1", null included, counts as not a member and is stored as
		// 0.
		boolean isMember = "1".equals(result.getTKClubMember());
		UserInfo.sharedUserInfo().setTkClubMember(isMember ? 1 : 0);
		UserInfo.sharedUserInfo().setTkClubMemberValidTo(result.getValidTo());
		((IClubMembersStatusLoadedListener) mListener).onDaldatroClubCheck(isMember);
	}
}
