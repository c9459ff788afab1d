/*
 * Holds the criteria picked in the search form and turns them into the name/value parameter list
 * of the event search request. The setters store values, and most also raise the updateView flag.
 * Latitude, longitude and the two-argument setSearchText called with false leave the flag as it
 * is, and only setUpdateView can lower it. fillParametersInRequest builds the list from the
 * current fields only when it is called, so it has to run after the last change. reset clears both
 * the criteria and the list.
 */
package lt.telnolor.daldatro.event_search;

import java.io.Serializable;
import java.util.ArrayList;

import lt.telnolor.daldatro.general.SelectOption;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;

/**
 * Class to hold request paramaters when doing eventSearch request to server.
 * 
 */
public class SearchParams extends ApiRequestWrapper implements Serializable {

    /**
     * TAG for logging
     */
    private static final String TAG = SearchParams.class.getSimpleName();

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -8613304082617043292L;

    /**
     * Sent as the Order value whenever set; unlike the other options, a value of -1 is not left
     * out here.
     */
    private SelectOption orderingType;

    private String searchText;

    private SelectOption city;

    private SelectOption arena;

    private SelectOption category;

    /**
     * Start and end of the time range as strings, passed on unchanged except when the two are
     * equal (see fillParametersInRequest).
     */
    private String startTime;

    private String endTime;

    /**
     * Coordinates kept as strings; setting them does not raise updateView.
     */
    private String latitude;

    private String longitude;

    private SelectOption maxPrice;

    /**
     * Whether the search form should be updated.
     */
    private boolean updateView = true;

    public SearchParams() {
    }

    public boolean isUpdateView() {
        return updateView;
    }

    public void setUpdateView(boolean updateView) {
        this.updateView = updateView;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {

        setSearchText(searchText, true);
    }

    /**
     * With isUpdateView false, the flag keeps its current value rather than being set false.
     */
    public void setSearchText(String searchText, boolean isUpdateView) {
        if(isUpdateView) {
            setUpdateView(true);
        }
        this.searchText = searchText;
    }

    public SelectOption getCategory() {
        return category;
    }

    public void setCategory(SelectOption category) {
        this.category = category;
        setUpdateView(true);
    }

    public SelectOption getCity() {
        return city;
    }

    public void setCity(SelectOption city) {
        this.city = city;
        setUpdateView(true);
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        setUpdateView(true);
    }

    public SelectOption getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(SelectOption price) {
        this.maxPrice = price;
        setUpdateView(true);
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public SelectOption getOrderingType() {
        return orderingType;
    }

    public void setOrderingType(SelectOption orderingType) {
        this.orderingType = orderingType;
        setUpdateView(true);
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
        setUpdateView(true);
    }

    public SelectOption getArena() {
        return arena;
    }

    public void setArena(SelectOption arena) {
        this.arena = arena;
        setUpdateView(true);
    }

    public void fillParametersInRequest() {

        //Create call parameters
        setRequestParameters(new ArrayList<>());

        // Because the list was replaced just above, repeated calls never duplicate entries; a null
        // field adds no parameter.
        if(searchText != null)
            addParameter("Text", searchText);

        // A value of -1 marks the no-selection option for category, city, arena and price, and
        // such a choice is left out of the request.
        if(category != null && !category.getValue().equals("-1"))
            addParameter("CaID", category.getValue());

        if(city != null && !city.getValue().equals("-1"))
            addParameter("CID", city.getValue());
        if(arena != null && !arena.getValue().equals("-1"))
            addParameter("AID", arena.getValue());

        if(startTime != null)
            addParameter("StartTime", startTime);

        if(endTime != null) {

            // When start and end are the same string, EndTime is moved one day on by
            // Utils.pushOneDayForward, so a single-day range is sent with a later end.
            if(startTime != null && startTime.equals(endTime)) {
                addParameter("EndTime", Utils.pushOneDayForward(endTime));

            } else {
                addParameter("EndTime", endTime);

            }

        }

        if(maxPrice != null && !maxPrice.getValue().equals("-1"))
            addParameter("Price", maxPrice.getValue());

        if(longitude != null)
            addParameter("Long", longitude);

        if(latitude != null)
            addParameter("Lat", latitude);

        if(orderingType != null)
            addParameter("Order", orderingType.getValue());

    }

    /**
     * Clears every criterion and the parameter list but leaves updateView as it was.
     */
    public void reset() {
        searchText = null;
        category = null;
        city = null;
        arena = null;
        startTime = null;
        endTime = null;
        maxPrice = null;
        latitude = null;
        longitude = null;
        orderingType = null;
        setRequestParameters(new ArrayList<>());
    }

}
