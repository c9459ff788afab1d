/*
 * Binds a club membership status reply with both values kept as raw strings; it has no
 * BaseResponse status fields.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ClubMemberStatusResponse {
	@JsonProperty("ValidTo")
	String ValidTo;

	@JsonProperty("TKClubMember")
	String TKClubMember;

	public String getTKClubMember() {
		return TKClubMember;
	}

	public String getValidTo() {
		return ValidTo;
	}
}
