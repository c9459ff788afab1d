package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ClubRegisterResponse extends BaseResponse {

	private static final long serialVersionUID = 6726854559617466778L;

	/**
	 * getMessage is overridden to return this field. The inherited setMessage still writes the
	 * parent's field, so a set value is not read back.
	 */
	@JsonProperty("Message")
	String Message;

	@JsonProperty("ReservationID")
	int ReservationID;

	@Override
	public String getMessage() {
		return Message;
	}

	public int getReservationID() {
		return ReservationID;
	}
}
