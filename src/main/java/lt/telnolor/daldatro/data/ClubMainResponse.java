/*
 * Binds one page of club events: the event list under the key Event plus the page number and page
 * count, on top of the shared status fields of BaseResponse.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ClubMainResponse extends BaseResponse {

	private static final long serialVersionUID = -5454055507093911812L;

	@JsonProperty("Event")
	private ArrayList<BaseEvent> eventArrayList;

	@JsonProperty("PageCount")
	private int PageCount;

	@JsonProperty("PageNo")
	private int PageNo;

	@JsonProperty("IsClubMember")
	private String IsClubMember;

	public ArrayList<BaseEvent> getEventArrayList() {
		return eventArrayList;
	}

	public int getPageCount() {
		return PageCount;
	}

	public int getPageNo() {
		return PageNo;
	}

	public String getIsClubMember() {
		return IsClubMember;
	}
}
