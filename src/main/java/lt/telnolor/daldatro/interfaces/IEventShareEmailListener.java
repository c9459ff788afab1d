/*
 * A single callback that receives the ShareEventEmailResponse once an email share completes.
 */
package lt.telnolor.daldatro.interfaces;

import lt.telnolor.daldatro.models.ShareEventEmailResponse;

public interface IEventShareEmailListener {
	public void eventEmailShareCompleted(ShareEventEmailResponse response);
}
