/*
 * Delivers the loaded top events as a list of PromoEventEntity, besides the inherited exception
 * callback.
 */
package lt.telnolor.daldatro.interfaces;

import java.util.ArrayList;

import lt.telnolor.daldatro.models.PromoEventEntity;

public interface ITopEventsLoadedListener extends IRequestListener {
	public void topEventsLoaded(ArrayList<PromoEventEntity> eventsList);
}
