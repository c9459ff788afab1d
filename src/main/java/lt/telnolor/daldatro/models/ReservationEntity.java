/*
 * One reservation that Jackson fills from JSON, with event timing, pricing, status, location,
 * delivery type, permission flags, links and a ticket list. It serves the tickets tab through
 * ITicketsListener and sorts by reservation ID in descending order. getQrState derives a QR
 * display code from the pay and print flags. Date fields are read as Vilnius local time. A few
 * setters let callers fill or change the IDs, start time and status outside deserialization.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventTicketsTabFragment;

public class ReservationEntity implements Serializable, Comparable<ReservationEntity>, MyEventTicketsTabFragment.ITicketsListener {
    private static final long serialVersionUID = 3020193723661565654L;

    /**
     * Compares the other ID to this one, so sorting puts IDs in descending string order. The
     * comparison is lexicographic, so "9" sorts ahead of "10". A null ID on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(ReservationEntity another) {
        return another.getReservationId().compareTo(this.getReservationId());
    }

    /**
     * Integer codes that getQrState returns; index() exposes each code.
     */
    public enum QrCodeState {
        //0 - nothing; 1 - waiting payment; 2 - one print tickets; 3 - multiple print tickets
        stateUnkown(0), stateWaiting(1), stateOne(2), stateMultiple(3);
        private final int index;

        QrCodeState(int mIndex) {
            index = mIndex;
        }

        public int index() {
            return index;
        }
    }

    /**
     * Caption and URL pair from the "Link" array; its setters also allow building one by hand.
     */
    public static class LinkEntity implements Serializable {
        private static final long serialVersionUID = 6510702477206158654L;
        @JsonProperty("Url")
        private String url;

        @JsonProperty("Caption")
        private String caption;

        public String getUrl() {
            return url;
        }

        public String getCaption() {
            return caption;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }
    }

    /**
     * StartTime, EndTime and ExpDate carry no offset and are read as Europe/Vilnius time with
     * second precision.
     */
    @JsonProperty("StartTime")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss", timezone = "Europe/Vilnius")
    private Date startTime;

    @JsonProperty("EndTime")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss", timezone = "Europe/Vilnius")
    private Date endTime;

    @JsonProperty("ExpDate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss", timezone = "Europe/Vilnius")
    private Date expDate;

    @JsonProperty("ResID")
    private String reservationId;

    @JsonProperty("SID")
    private String sId;

    @JsonProperty("EID")
    private int eId;

    @JsonProperty("Price")
    private String price;

    /**
     * ResPrice is numeric, while Price is kept as the server's string.
     */
    @JsonProperty("ResPrice")
    private float resPrice;

    /**
     * setStatusId turns raw int codes into this enum through parseStatus.
     */
    @JsonProperty("StatusID")
    private UserPurchaseStatus statusId;

    @JsonProperty("StatusLabel")
    private String statusLabel;

    @JsonProperty("EventUrl")
    private String eventUrl;

    @JsonProperty("TicketCount")
    private int ticketCount;

    @JsonProperty("FBEventID")
    private String fbEventId;

    @JsonProperty("EventName")
    private String eventName;

    @JsonProperty("Link")
    private ArrayList<LinkEntity> links;

    @JsonProperty("DeliveryTypeID")
    private int deliveryTypeId;

    /**
     * CanBePrinted, CanBeDeleted and CanBePaid are int flags; the code here tests only whether
     * they equal 1.
     */
    @JsonProperty("CanBePrinted")
    private int canBePrinted;

    @JsonProperty("CanBeDeleted")
    private int canBeDeleted;

    @JsonProperty("CanBePaid")
    private int canBePaid;

    @JsonProperty("Arena")
    private String arena;

    @JsonProperty("City")
    private String city;

    /**
     * Coordinates arrive as strings and are converted by the float getters through
     * Utils.parseFromStringToFloat.
     */
    @JsonProperty("Lat")
    private String latitude;

    @JsonProperty("Long")
    private String longitude;

    @JsonProperty("EventTypeID")
    private int eventTypeId;

    @JsonProperty("ResCode")
    private String resCode;

    @JsonProperty("ShowEnded")
    private int showEnded;

    @JsonProperty("Ticket")
    private ArrayList<TicketEntity> tickets;

    /**
     * Prints only start time, reservation ID, SID and status, leaving out the ticket and link
     * lists.
     */
    @Override
    public String toString() {
        return "ReservationEntity{" +
                "startTime=" + startTime +
                ", reservationId='" + reservationId + '\'' +
                ", sId='" + sId + '\'' +
                ", statusId=" + statusId +
                '}';
    }

    /**
     * Payment takes priority over printing: canBePaid 1 gives 1 whatever the print flag. Otherwise
     * canBePrinted 1 gives 2 for exactly one ticket and 3 for any other count, including 0. Every
     * other case gives 0. For example, canBePaid 0, canBePrinted 1 and ticketCount 4 give 3.
     */
    public int getQrState() {
        if (getCanBePaid() == 1) {
            return QrCodeState.stateWaiting.index;
        } else if (getCanBePrinted() == 1) {
            return getTicketCount() == 1 ? QrCodeState.stateOne.index : QrCodeState.stateMultiple.index;
        }
        return QrCodeState.stateUnkown.index;
    }

    /***********************************
     * Getters
     ***********************************/

    @Override
    public String getReservationId() {
        return reservationId;
    }

    @Override
    public String getsId() {
        return sId;
    }

    public int geteId() {
        return eId;
    }

    public void setStartTime(Date newStartTime) {
        startTime = newStartTime;
    }

    public String getFbEventId() {
        return fbEventId;
    }

    public UserPurchaseStatus getStatusId() {
        return statusId;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public String getEventName() {
        return eventName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * Formats expDate as "yyyy.MM.dd HH:mm" in Vilnius time through Utils.
     */
    public String getExpireDateString() {
        return Utils.getDateStringFromDate(expDate, "yyyy.MM.dd HH:mm", "Europe/Vilnius");
    }

    public int getShowEnded() {
        return showEnded;
    }

    public String getCity() {
        return city;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    public String getPrice() {
        return price;
    }

    public int getDeliveryTypeId() {
        return deliveryTypeId;
    }

    public int getEventTypeId() {
        return eventTypeId;
    }

    public float getLongitude() {
        return Utils.parseFromStringToFloat(longitude);
    }

    public float getLatitude() {
        return Utils.parseFromStringToFloat(latitude);
    }

    public Date getExpDate() {
        return expDate;
    }

    public String getResCode() {
        return resCode;
    }

    public String getArena() {
        return arena;
    }

    public float getResPrice() {
        return resPrice;
    }

    public int getCanBePrinted() {
        return canBePrinted;
    }

    public int getCanBePaid() {
        return canBePaid;
    }

    public int getCanBeDeleted() {
        return canBeDeleted;
    }

    /**
     * Takes the raw int code; any code without a match is stored as UserPurchaseStatusUnknown.
     */
    public void setStatusId(int statusId) {
        this.statusId = UserPurchaseStatus.parseStatus(statusId);
    }

    public void setFbEventId(String fbEventId) {
        this.fbEventId = fbEventId;
    }

    public void seteId(int eId) {
        this.eId = eId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public ArrayList<ReservationEntity.LinkEntity> getLinks() {
        return links;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    @Override
    public ArrayList<TicketEntity> getTickets() {
        return tickets;
    }

    /**
     * Uses the same print flag that getQrState checks second.
     */
    @Override
    public boolean allowViewTickets() {
        return getCanBePrinted() == 1;
    }

    /**
     * Codes -4 to -1 and 1 to 4 each name one state, and 0 is Unknown. Declaration order does not
     * follow the codes, so ordinal() and index() differ: UserPurchaseStatusReturning has ordinal 0
     * but code -4. Use index() when the code is needed.
     */
    public enum UserPurchaseStatus {
        UserPurchaseStatusReturning(-4),
        UserPurchaseStatusReturned(-3),
        UserPurchaseStatusPastShow(-2),
        UserPurchaseStatusExpiredReservation(-1),
        UserPurchaseStatusWaitingForPayment(1),
        UserPurchaseStatusReserved(2),
        UserPurchaseStatusPaid(3),
        UserPurchaseStatusTicketsAtBoxOffice(4),
        UserPurchaseStatusUnknown(0);

        private final int index;

        UserPurchaseStatus(int mIndex) {
            index = mIndex;
        }

        public int index() {
            return index;
        }

        /**
         * Inverse of index() for the eight named codes. 0 and any other value, such as 5 or -7,
         * fall to UserPurchaseStatusUnknown.
         */
        public static UserPurchaseStatus parseStatus(int status) {
            switch (status) {
                case -4:
                    return UserPurchaseStatusReturning;
                case -3:
                    return UserPurchaseStatusReturned;
                case -2:
                    return UserPurchaseStatusPastShow;
                case -1:
                    return UserPurchaseStatusExpiredReservation;
                case 1:
                    return UserPurchaseStatusWaitingForPayment;
                case 2:
                    return UserPurchaseStatusReserved;
                case 3:
                    return UserPurchaseStatusPaid;
                case 4:
                    return UserPurchaseStatusTicketsAtBoxOffice;
                default:
                    return UserPurchaseStatusUnknown;
            }
        }
    }
}
