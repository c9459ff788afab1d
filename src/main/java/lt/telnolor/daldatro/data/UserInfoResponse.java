/*
 * Maps a user's profile from JSON: names, gender, contact details, address, country and city,
 * activation and news flags, birth date and a list of loyalty clubs. Country and city each come as
 * an ID and a name in separate fields. Their setters change one without the other, so a caller
 * updating a place sets both to keep them in step. Int fields read 0 when their keys are missing.
 * Most fields also have setters, so the same object can be edited after parsing.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class UserInfoResponse extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 3144721409804946080L;

    @JsonProperty("FirstName")
    private String FirstName;

    @JsonProperty("LastName")
    private String LastName;

    /**
     * Reads 0 when the key is absent. The class does not map the int values to labels.
     */
    @JsonProperty("Gender")
    private int Gender;

    @JsonProperty("Address")
    private String Address;

    @JsonProperty("PostCode")
    private String PostCode;

    @JsonProperty("Attention")
    private String Attention;

    @JsonProperty("PhoneNo")
    private String PhoneNo;

    @JsonProperty("Email")
    private String Email;

    @JsonProperty("CountryID")
    private String CountryID;

    @JsonProperty("Country")
    private String Country;


    @JsonProperty("GetNews")
    private int GetNews;

    @JsonProperty("CityID")
    private String CityID;

    @JsonProperty("City")
    private String City;

    /**
     * EmailActivated and PhoneActivated, like GetNews, are ints with no setters, so only JSON
     * binding sets them.
     */
    @JsonProperty("EmailActivated")
    private int EmailActivated;

    @JsonProperty("PhoneActivated")
    private int PhoneActivated;

    /**
     * Parses a string such as "1990-05-17T08:30:00" as that clock time in GMT, and the Date stands
     * for that instant. Showing it in a zone two hours ahead therefore gives 10:30. The pattern
     * has no offset or fraction part, and Jackson also writes the date back out in this pattern
     * and zone.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss", timezone = "GMT")
    @JsonProperty("BirthDate")
    private Date birthDate;

    /**
     * Null when the "LoyaltyClub" key is absent. getLoyaltyClubArray returns this same list rather
     * than a copy.
     */
    @JsonProperty("LoyaltyClub")
    private ArrayList<LoyaltyClub> LoyaltyClubArray;

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public int getGender() {
        return Gender;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public String getEmail() {
        return Email;
    }

    public String getCountryID() {
        return CountryID;
    }

    public String getCityID() {
        return CityID;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        this.Country = country;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    public void setCountryID(String countryID) {
        this.CountryID = countryID;
    }

    public void setCityID(String cityID) {
        this.CityID = cityID;
    }

    public String getAddress() {
        return Address;
    }

    public String getPostCode() {
        return PostCode;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public void setGender(int gender) {
        this.Gender = gender;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public void setPostCode(String postCode) {
        this.PostCode = postCode;
    }

    public String getAttention() {
        return Attention;
    }

    public int getGetNews() {
        return GetNews;
    }

    public int getEmailActivated() {
        return EmailActivated;
    }

    public int getPhoneActivated() {
        return PhoneActivated;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setPhoneNo(String phoneNo) {
        this.PhoneNo = phoneNo;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public ArrayList<LoyaltyClub> getLoyaltyClubArray() {
        return LoyaltyClubArray;
    }

    /**
     * Must be Serializable, with its own serialVersionUID, because the response is Serializable
     * and an ArrayList serializes each element. A non-serializable element would make writing the
     * response fail.
     */
    static public class LoyaltyClub implements Serializable {
        private static final long serialVersionUID = -7375587668060069215L;

        @JsonProperty("LoyaltyClubID")
        private int LoyaltyClubID;

        @JsonProperty("Caption")
        private String Caption;

        /**
         * EndTime stays the raw string, unlike birthDate, which is parsed into a Date.
         */
        @JsonProperty("EndTime")
        private String EndTime;

        public int getLoyaltyClubID() {
            return LoyaltyClubID;
        }

        public String getCaption() {
            return Caption;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setLoyaltyClubID(int ID) {
            this.LoyaltyClubID = ID;
        }

        public void setCaption(String caption) {
            this.Caption = caption;
        }


        public void setEndTime(String endTime) {
            this.EndTime = endTime;
        }

    }
}
