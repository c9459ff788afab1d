/*
 * Builds a request to "Search/Event/Search" that is parsed into SearchMainResponse, copying every
 * parameter from the given wrapper, and defines the sort-order codes a search can use.
 */
package lt.telnolor.daldatro.asynctasks;

import lt.telnolor.daldatro.data.SearchMainResponse;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class EventSearchAsyncTask extends NetworkAsyncTask {
	public EventSearchAsyncTask(ApiRequestWrapper request) {
		super("Search/Event/Search", SearchMainResponse.class);
		addParameters(request.getRequestParameters());
        request.getRequestParameters();
	}

	/**
	 * Each order type carries a string code: Unknown uses "-1", and the others use "0" through "4"
	 * in declaration order.
	 */
	public enum EventSearchOrderType {
		Unknown("-1"),
		ByPopularity("0"),
		ByStartDate("1"),
		FacebookAttendees("2"),
		ByNearestLocation("3"),
        ByCardDiscounts("4");

        private String code;

        private EventSearchOrderType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }	
}
