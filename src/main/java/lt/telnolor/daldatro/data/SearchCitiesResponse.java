/*
 * Maps a city search result: the "City" array becomes City items, which hand their CID to Optional
 * as the value and their Name as the name.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.interfaces.Optional;

public class SearchCitiesResponse extends BaseResponse {

    private static final long serialVersionUID = 1848942467655563327L;

    /**
     * Null when the "City" key is missing, so callers check it before iterating.
     */
    @JsonProperty("City")
    private ArrayList<City> cityArrayList;

    public ArrayList<City> getCityArrayList() {
        return cityArrayList;
    }

    public static class City extends Optional {

        @JsonProperty("CID")
        private String CID;

        @JsonProperty("Name")
        private String Name;

        /**
         * getCityID and getValue return the same CID, so setCID changes both.
         */
        public String getCityID() {
            return CID;
        }

        @Override
        public String getValue() {
            return CID;
        }

        @Override
        public String getName() {
            return Name;
        }

        public void setCID(String cID) {
            this.CID = cID;
        }

        public void setName(String name) {
            this.Name = name;
        }
    }
}
