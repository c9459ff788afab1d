/*
 * Response body for the top events request, where Jackson maps the "Event" array into a list of
 * promo events, left null if the field is missing.
 */
package lt.telnolor.daldatro.main;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.models.PromoEventEntity;

public class TopEventsResponse extends BaseResponse{
	
	private static final long serialVersionUID = -2823387616946400067L;
	@JsonProperty("Event")
	private ArrayList<PromoEventEntity> events;
	
	public TopEventsResponse(){
		super();
	}
	
	public ArrayList<PromoEventEntity> getEvents() {
		return events;
	}
}
