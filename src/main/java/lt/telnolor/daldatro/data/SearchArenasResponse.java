/*
 * Maps an arena search result: the "Arena" array becomes Arena items, and each one exposes its AID
 * as the value and its Name as the name through the Optional overrides.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.interfaces.Optional;

public class SearchArenasResponse extends BaseResponse {

    private static final long serialVersionUID = -606675235601797604L;

    /**
     * The field holds the arenas from the "Arena" key. It is null when the key
     * is missing.
     */
    @JsonProperty("Arena")
    private ArrayList<Arena> arenaArrayList;

    public ArrayList<Arena> getArenaArrayList() {
        return arenaArrayList;
    }

    /**
     * Besides its AID, an arena carries a CID, the same key that SearchCitiesResponse.City returns
     * from getValue. An arena can therefore be matched to a city by comparing those strings.
     */
    public static class Arena extends Optional {

        @JsonProperty("AID")
        private String AID;

        @JsonProperty("Name")
        private String Name;

        @JsonProperty("CID")
        private String CID;

        public String getAID() {
            return AID;
        }

        public void setAID(String AID) {
            this.AID = AID;
        }

        /**
         * getValue and getAID return the same field, so setAID changes both.
         */
        @Override
        public String getValue() {
            return AID;
        }

        @Override
        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getCID() {
            return CID;
        }

        public void setCID(String CID) {
            this.CID = CID;
        }
    }
}
