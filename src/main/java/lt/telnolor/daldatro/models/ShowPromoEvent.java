/*
 * Wrapper that Jackson fills with the "Event" array of PromoEventEntity items; getEvents returns
 * that list.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ShowPromoEvent{

    @JsonProperty("Event")
    private ArrayList<PromoEventEntity> events;

    public ArrayList<PromoEventEntity> getEvents() {
        return events;
    }
}
