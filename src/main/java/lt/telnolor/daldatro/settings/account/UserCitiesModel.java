/*
 * Model that loads the city list from User/Cities through the shared entity loading of
 * BaseEntityModel.
 */
package lt.telnolor.daldatro.settings.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

/**
 * All cities of all countries; the screens keep those of the chosen country.
 */
public class UserCitiesModel extends BaseEntityModel<UserCitiesModel.Entity> {

    /**
     * A fixed serial id keeps stored forms readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 5310826419023873349L;

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        // The task posts to User/Cities and reads the reply into Entity.
        return new NetworkAsyncTask("User/Cities", Entity.class);
    }

    public static class Entity extends BaseResponse {
        private static final long serialVersionUID = -3398012276454217893L;

        @JsonProperty("City")
        private ArrayList<City> cities = new ArrayList<>();

        public ArrayList<City> getCities() {
            return cities;
        }
    }

    public static class City implements Serializable {
        private static final long serialVersionUID = 8164031987205732260L;

        @JsonProperty("CityID")
        private String cityId;

        /**
         * Each city carries its country id, which is what lets a screen keep only the cities of
         * one country.
         */
        @JsonProperty("CountryID")
        private String countryId;

        @JsonProperty("Name")
        private String name;

        public String getCityId() {
            return cityId;
        }

        public String getCountryId() {
            return countryId;
        }

        public String getName() {
            return name;
        }
    }
}
