/*
 * Requests the email-share content for an event and passes the parsed ShareEventEmailResponse to
 * its own listener field rather than the inherited one. The constructor sets the
 * "Event/ShowEmailShare" path, onPreExecute adds base parameters, and onRequestSucceed reads the
 * reply with the inherited mapper under the "Root" name.
 */
package lt.telnolor.daldatro.asynctasks;

import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import lt.telnolor.daldatro.interfaces.IEventShareEmailListener;
import lt.telnolor.daldatro.models.ShareEventEmailResponse;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class EventShareEmailAsync extends BaseAsyncTask {
	
	private IEventShareEmailListener mEventShareEmailListener;

	public EventShareEmailAsync(IEventShareEmailListener listener, ApiRequestWrapper request) {
		mEventShareEmailListener = listener;
		this.request = request;
		this.request.setRequest("Event/ShowEmailShare");
		
	}

	@Override
	protected void onPreExecute() {		
		super.onPreExecute();
		addBaseParameters();
	}

	@Override
	protected void onRequestSucceed(ApiResponseWrapper apiResponseWrapper) {
		try {
			super.onRequestSucceed(apiResponseWrapper);
			ShareEventEmailResponse data = null;
	        ObjectReader reader = mapper.reader(ShareEventEmailResponse.class).withRootName("Root");        
			try {
				// When parsing fails, data stays null and the listener below is still called, with
				// null.
				data = reader.readValue(apiResponseWrapper.getJsonResponse());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			mEventShareEmailListener.eventEmailShareCompleted(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
