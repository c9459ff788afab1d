/*
 * One page of reservations from a BaseResponse-derived reply, with page number, page count and a
 * TKClubMember value kept as an int. toString prints only the list, which in turn uses each
 * ReservationEntity's own toString.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;

public class ShowReservations extends BaseResponse {
    private static final long serialVersionUID = 4498806310446939087L;

    @JsonProperty("Reservation")
    private ArrayList<ReservationEntity> reservations;

    @JsonProperty("PageNo")
    private int pageNumber;

    @JsonProperty("PageCount")
    private int pageCount;

    /**
     * Kept as a raw int; a missing key leaves it 0.
     */
    @JsonProperty("TKClubMember")
    private int tkClubMember;

    /***********************************
    * Getters
    ***********************************/

    public ArrayList<ReservationEntity> getReservations() {
        return reservations;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getTkClubMember() {
        return tkClubMember;
    }

    @Override
    public String toString() {
        return "ShowReservations{" +
                "reservations=" + reservations +
                '}';
    }
}
