package lt.telnolor.tiketaapp.entity.eventmode;

import java.io.Serializable;
import java.util.ArrayList;

import lt.telnolor.daldatro.models.TicketEntity;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventTicketsTabFragment;

/**
 * One show in event mode: the user's paid reservations of that show, grouped by
 * ReservationsController. Serializable so it can be saved and passed to the tickets tab.
 */
public class EventModeEntity implements Serializable, MyEventTicketsTabFragment.ITicketsListener {

    private static final long serialVersionUID = 4153376421085214722L;

    private String showId;
    private String fbEventId;
    private String reservationId;
    private String title;
    private ArrayList<TicketEntity> tickets = new ArrayList<TicketEntity>();
    private int canBePrinted;

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getFbEventId() {
        return fbEventId;
    }

    public void setFbEventId(String fbEventId) {
        this.fbEventId = fbEventId;
    }

    @Override
    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A copy of the given list is kept, so tickets of later reservations of the same show can be
     * added without changing the reservation the list came from.
     */
    public void setTickets(ArrayList<TicketEntity> tickets) {
        this.tickets = tickets != null ? new ArrayList<TicketEntity>(tickets) : new ArrayList<TicketEntity>();
    }

    @Override
    public ArrayList<TicketEntity> getTickets() {
        return tickets;
    }

    public void setCanBePrinted(int canBePrinted) {
        this.canBePrinted = canBePrinted;
    }

    @Override
    public String getsId() {
        return showId;
    }

    @Override
    public boolean allowViewTickets() {
        // Same rule as ReservationEntity: only 1 allows viewing.
        return canBePrinted == 1;
    }
}
