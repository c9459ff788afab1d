/*
 * Keeps the user's reservations in memory and in a private app file named by a prefix plus the
 * uid, written as a serialized Java list. The list is loaded lazily, sorted by ReservationEntity's
 * natural order after every change, and rewritten whole on each store, merge or clear.
 * storeReservations replaces the contents, while mergeReservations swaps out entries that match on
 * show id and reservation id and appends the rest.
 */
package lt.telnolor.tiketaapp.model.reservation;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lt.telnolor.daldatro.models.ReservationEntity;

/**
 * Class responsible of storing reservation objects in local
 * storage (file storage).
 *
 */
public class ReservationsRepository {
  
  private int mIsClubMember;

  private List<ReservationEntity> mReservationsList;

  /**
   * Set only after a read that does not throw IOException; a missing file leaves it false, so
   * later retrieves try loading again.
   */
  private boolean mLoaded;

  private Context mContext;

  private final String mRepoPath;

  private static final String sRepositoryPrefix = "RESERVATIONS_PREF_";

  /**
   * @param uid - user id to make difference between history of different users
   * @param context - context for file storage access
   */
  public ReservationsRepository(Context context, String uid) {

    mContext = context;
    // One file per user: uid "42" gives "RESERVATIONS_PREF_42".
    mRepoPath = sRepositoryPrefix + uid;
  }

  public void storeReservations(List<ReservationEntity> reservations) {

    // Keeps the caller's list and sorts it in place; null becomes an empty list, which is still
    // saved and so empties the file.
    mReservationsList = reservations;
    if(mReservationsList == null) {
      mReservationsList = new ArrayList<>();
    }
    Collections.sort(mReservationsList);
    save();
  }

  public void mergeReservations(List<ReservationEntity> reservations) {

    // Null or empty input changes nothing and writes nothing.
    if (reservations != null && reservations.size() > 0) {
      // Loads the file first so the merge applies to the stored data, not only to this response.
      if(mReservationsList == null && !mLoaded) {
        load();
      }
      if(mReservationsList == null) {
        /* create list if it is the first synchronization */
        mReservationsList = reservations;
        Collections.sort(mReservationsList);
      }
      else {
        // Old [(S1,R1),(S2,R2)] merged with new [(S2,R2),(S3,R3)] drops the old (S2,R2) and
        // appends both new entries, giving three sorted entries. The set holds the very objects
        // taken from the list, so removeAll finds them.
        Set<ReservationEntity> eventsToRemove = new HashSet<>(reservations.size());
        /* find sub-reservations to remove */
        for(ReservationEntity oldReservation : mReservationsList) {
          for(ReservationEntity newReservation : reservations) {
            if(newReservation.getsId().equals(oldReservation.getsId()) && newReservation.getReservationId().equals(oldReservation.getReservationId())) {
              eventsToRemove.add(oldReservation);
            }
          }
        }
        /* remove all changed sub-reservations */
        mReservationsList.removeAll(eventsToRemove);
        /* add changed + new sub-reservations */
        mReservationsList.addAll(reservations);
        Collections.sort(mReservationsList);
      }
      save();
    }
  }

  /**
   * Errors are printed and swallowed, so the in-memory list keeps its changes even when the write
   * fails.
   */
  private void save(){
    try {
      FileOutputStream fos = mContext.openFileOutput(mRepoPath, Context.MODE_PRIVATE);
      try {
        ObjectOutputStream os = new ObjectOutputStream(fos);
        os.writeObject(mReservationsList);
        os.close();
      } finally {
        fos.close();
      }
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void load(){

    FileInputStream fis = null;
    try {
      fis = mContext.openFileInput(mRepoPath);
      ObjectInputStream is = new ObjectInputStream(fis);
      List<ReservationEntity> reservations = null;
      try {
        // A ClassNotFoundException leaves the list null yet still marks the repository as loaded.
        reservations = (List<ReservationEntity>) is.readObject();
      }
      catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
      is.close();
      mReservationsList = reservations;
      if (mReservationsList != null) {
        Collections.sort(mReservationsList);
      }
      mLoaded = true;
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      if (fis != null) {
        try {
          fis.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  public void clear(){
    // With nothing loaded yet the list is null, so neither memory nor the file is changed.
    if (mReservationsList != null) {
      mReservationsList.clear();
      save();
    }
  }

  /**
   * Returns the live internal list, not a copy, so changes a caller makes reach the file at the
   * next save.
   */
  public List<ReservationEntity> retrieveReservations() {

    if(!mLoaded) {
      load();
    }
    /* do not allow returning null objects. 
     * Always check for null will make code ugly */
    if(mReservationsList == null) {
      mReservationsList = new ArrayList<>(0);
    }
    return mReservationsList;
  }

  public String getLastReservationId() {
    List<ReservationEntity> reservations = retrieveReservations();
    if(reservations != null && reservations.size() > 0) {
      // Takes the first entry in sorted order, so which reservation counts as the last depends on
      // ReservationEntity's ordering.
      ReservationEntity r = reservations.get(0);
      return r.getReservationId();
    }
    return null;
  }

  public List<ReservationEntity> getEventModeReservations () {
    //reservation can be in event mode if:
    //  - event type is not 7
    //  - start and end times are known
    //  - purchase status is at least paid
    List<ReservationEntity> reservationsList = retrieveReservations();
    List<ReservationEntity> eventModeReservations = new ArrayList<>(reservationsList.size());
    for(ReservationEntity reservation : reservationsList) {
      // A status qualifies when its index is at least that of the paid status.
      if(!(reservation.getEventTypeId() == 7) && reservation.getStartTime() != null && reservation.getEndTime() != null && reservation.getStatusId().index()>= ReservationEntity.UserPurchaseStatus.UserPurchaseStatusPaid.index()) {
        eventModeReservations.add(reservation);
      }
    }
    return eventModeReservations;
  }
}
