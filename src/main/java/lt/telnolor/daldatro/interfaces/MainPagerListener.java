/*
 * Pager host contract: event, buy and friends click callbacks, each keyed by event ID, plus
 * getData, which supplies the list of promo events.
 */
package lt.telnolor.daldatro.interfaces;

import java.util.ArrayList;

import lt.telnolor.daldatro.models.PromoEventEntity;

public interface MainPagerListener {
	public void onEventClicked(String eventID);
	public void onBuyClicked(String eventID);
	public void onFriendsClicked(String eventID);
	public ArrayList<PromoEventEntity> getData();
}
