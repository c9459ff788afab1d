/*
 * A single callback that receives a loaded EventInfoResponse; it has no failure method.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.data.EventInfoResponse;

public interface IEventInfoLoadedListener {
	public void eventInfoLoaded(EventInfoResponse response);
}
