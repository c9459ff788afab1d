/*
 * Per-user singleton that fetches purchase history from the server, stores it in
 * ReservationsRepository, reschedules reminder alarms and notifies observers. initForUser must be
 * called before getInstance. Each sync builds a NetworkAsyncTask whose tag holds the Method
 * ordinal, and onRequestSuccess turns that tag back into the Method to choose between replacing
 * and merging the stored reservations. A running-sync counter and the latest task and listener are
 * shared so that other screens can attach to a sync already in progress through hookToSync.
 */
package lt.telnolor.tiketaapp.model.reservation;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.LoadingStateListener;
import lt.telnolor.daldatro.models.ReservationEntity;
import lt.telnolor.daldatro.models.ShowReservations;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.entity.eventmode.EventModeEntity;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;

/**
 * Class responsible for reservations management.
 * Holds reservation information in memory.
 * Implements observer pattern to notify observers about changes in reservations
 * Changes: e.g. reservations sync was success.
 *
 */
public class ReservationsController extends Observable implements NetworkAsyncTask.RequestListener {

  /**
   * Ordinals are sent as the "Method" parameter and used as the task tag, so reordering the
   * constants changes what the server receives and how responses are decoded.
   */
  public enum Method {
      ALL,
      RESERVATION_ONLY,
      NEW_RESERVATIONS,
    }

	// TODO: check if this is required
	private int mRunningSynchronizationsCount;

	// Late loading listener
	private LoadingStateListener mListener;

	private ReservationsRepository mRepository;

	private ReservationNotificationScheduler mNotificationScheduler;

	private static ReservationsController sInstance;

	private NetworkAsyncTask mSyncTask;

	private String mUid; // @see #mRepository

	public static final String TAG = ReservationsController.class.getSimpleName();

	public ReservationsController(String uid) {
		mUid = uid;
		mRepository = new ReservationsRepository(DaldatroApplication.getContext(), mUid);
		mNotificationScheduler = new ReservationNotificationScheduler(DaldatroApplication.getContext());
	}

	public static void initForUser(String uid) {
		// Replaces any earlier instance with a fresh one bound to the new uid and its own
		// repository file.
		sInstance = new ReservationsController(uid);
	}

	public static ReservationsController getInstance() {
		if (sInstance == null) { throw new IllegalStateException("initForUser() must be called before getInstance()"); }
		return sInstance;
	}

	public boolean isSyncing() {
		return mRunningSynchronizationsCount > 0;
	}
	
	/**
	 * Only one listener is held; hooking replaces the running sync's listener, and only the new
	 * one gets onLoadEnded.
	 */
	public boolean hookToSync(LoadingStateListener listener) {
		if (!isSyncing()) { return false; }
		mListener = listener;
		mListener.onLoadStarted(mSyncTask);
		return true;
	}

	public List<ReservationEntity> retrieveReservations() {
		return mRepository.retrieveReservations();
	}

  /**
   * Helper method to execute sync() with enough info calculated automatically.
   * E.g. execute NEW_RESERVATIONS sync, obtain latest reservationId and pass
   * it to server in sync() method.
   */
  public void sync(LoadingStateListener listener, Method method) {

    String latestReservationId = null;
    if (method == Method.NEW_RESERVATIONS) {
      // try to get latest reservation ID if exists
      // otherwise there are no reservations yet and base ones should be executed
      latestReservationId = mRepository.getLastReservationId();
      if (latestReservationId == null) {
        method = Method.ALL;
      }
    }
    sync(listener, method, latestReservationId);
  }

	/**
	 * Synchronizes all reservation information with server. 
	 * {@link #hookToSync(LoadingStateListener)} can be used to start listening rather than recreating the synchronization task.
	 * @param listener listener notified when the synchronization starts and ends
	 */
	public void sync(LoadingStateListener listener, Method method, String reservationId) {
		Log.d(TAG, "sync method=" + method.toString() + " reservationId=" + reservationId);
	    mListener = listener;
		
		// Raised for each sync and lowered in syncEnd on success or failure, so overlapping syncs
		// keep isSyncing true until all end, while mSyncTask and mListener follow only the newest.
		mRunningSynchronizationsCount++;
		
		mSyncTask = createRequest(method, reservationId);
		
		if (mListener != null) { mListener.onLoadStarted(mSyncTask); }

		mSyncTask.execute();
	}
	
	public void clear() {
		if (mRepository != null) {
			mRepository.clear();
		}
	}

	private NetworkAsyncTask createRequest(Method method, String reservationId) {
		NetworkAsyncTask task = new NetworkAsyncTask("PurchaseHistory/AllPurchases", ShowReservations.class);
		task.setRequestListener(this);
		task.setTag(method.ordinal());
		task.addParameter("Filter", "0");
		task.addParameter("Method", method.ordinal());
		// ReservationID is sent only when an anchor id exists, which happens only in the
		// NEW_RESERVATIONS path.
		if (reservationId != null) {
      task.addParameter("ReservationID", reservationId);
    }
		return task;
	}

	private void syncEnd() {
		// The guard keeps the counter from going below zero.
		if(mRunningSynchronizationsCount > 0) {
			mRunningSynchronizationsCount--;
		}
		if (mListener != null) {
			mListener.onLoadEnded(mSyncTask);
		}
	}

	private void handleReservationsResponse(ShowReservations reservations, Method method) {
	  // Alarms are cancelled with the old list size before the repository changes, since the
	  // request codes in use run below that count.
	  unscheduleNotifications();
		Log.d(TAG, "handleReservationsResponse: "+reservations.toString());
		switch(method){
			case ALL:
				mRepository.storeReservations(reservations.getReservations());
				break;
			case RESERVATION_ONLY:
				// RESERVATION_ONLY and NEW_RESERVATIONS both merge; only ALL replaces.
				mRepository.mergeReservations(reservations.getReservations());
				break;
			case NEW_RESERVATIONS:
				mRepository.mergeReservations(reservations.getReservations());
				break;
		}
    // Reminders are rebuilt from the full updated list only when enabled; otherwise they stay
    // cancelled.
    if (UserInfo.sharedUserInfo().isRemindersEnabled()) {
        scheduleNotifications();
    }
		UserInfo.sharedUserInfo().setTkClubMember(reservations.getTkClubMember());

		setChanged();
		notifyObservers();
		// Observers are notified once and then all removed, so each must register again to hear
		// about the next sync.
		deleteObservers();
		clearChanged();
	}

	@Override
	public void onRequestFail(NetworkAsyncTask task, NetworkError error) {
		syncEnd();
	}

	@Override
	public void onRequestSuccess(NetworkAsyncTask task, BaseResponse response) {

		ShowReservations reservations = (ShowReservations) response;
		int tag = task.getTag();
		// Recovers the Method from the ordinal that createRequest stored as the tag.
		Method method = Method.values()[tag];
		handleReservationsResponse(reservations, method);

		syncEnd();
	}

	public boolean isEventMode() {
		return mRepository.getEventModeReservations().size() > 0;
	}

	public boolean isShowInEventMode(String showId){
		for(EventModeEntity event : getEventModeReservations()) {
			if (event.getShowId().equals(showId)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Groups event-mode reservations by show id: later reservations for a show add their tickets
	 * to the first entity, whose other fields come from the first reservation. Two reservations
	 * for show S with 2 and 3 tickets give one entity holding 5 tickets.
	 */
	public List<EventModeEntity> getEventModeReservations () {
		List<ReservationEntity> reservationEntities = mRepository.getEventModeReservations();
		List<EventModeEntity> eventModeEntities = new ArrayList<>(reservationEntities.size());

		for (ReservationEntity r: reservationEntities){
			EventModeEntity existing = null;
			for(EventModeEntity candidate : eventModeEntities) {
				if (candidate.getShowId().equals(r.getsId())){
					existing = candidate;
					break;
				}
			}
			if (existing!= null){
				existing.getTickets().addAll(r.getTickets());
			} else {
				EventModeEntity entity = new EventModeEntity();
				entity.setShowId(r.getsId());
				entity.setFbEventId(r.getFbEventId());
				entity.setReservationId(r.getReservationId());
				entity.setTitle(r.getEventName());
				entity.setTickets(r.getTickets());
				entity.setCanBePrinted(r.getCanBePrinted());
				eventModeEntities.add(entity);
			}
		}
		return eventModeEntities;
	}

  public void scheduleNotifications() {
    mNotificationScheduler.scheduleNotifications(mRepository.retrieveReservations());
  }

  public void unscheduleNotifications() {
    // Passes the total number of stored reservations, not only the printable ones, as the upper
    // bound for request codes.
    mNotificationScheduler.unscheduledAll(mRepository.retrieveReservations().size());
  }

}
