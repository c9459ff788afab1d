/*
 * Binds a club registration reply, adding the numeric ReservationID to the shared BaseResponse
 * status fields.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ClubRegisterResponse extends BaseResponse {

	private static final long serialVersionUID = 6726854559617466778L;

	@JsonProperty("ReservationID")
	int ReservationID;

	public int getReservationID() {
		return ReservationID;
	}
}
