package lt.telnolor.daldatro.settings.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

/**
 * Countries a user can choose for the address in the account settings and the club form.
 */
public class UserCountriesModel extends BaseEntityModel<UserCountriesModel.Entity> {

    private static final long serialVersionUID = -1837542127395722641L;

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        return new NetworkAsyncTask("User/Countries", Entity.class);
    }

    public static class Entity extends BaseResponse {
        private static final long serialVersionUID = 2984501863309742718L;

        @JsonProperty("Country")
        private ArrayList<Country> countries = new ArrayList<>();

        public ArrayList<Country> getCountries() {
            return countries;
        }
    }

    /**
     * getCountryId and getName are looked up by name (SelectOption.getSelectOptionsList), so they
     * stay declared here.
     */
    public static class Country implements Serializable {
        private static final long serialVersionUID = -6472089511740163255L;

        @JsonProperty("CountryID")
        private String countryId;

        @JsonProperty("Name")
        private String name;

        public String getCountryId() {
            return countryId;
        }

        public String getName() {
            return name;
        }
    }
}
