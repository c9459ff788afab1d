/*
 * Holds one page of event search results: the "Event" array as BaseEvent items, together with the
 * page number and page count from the same reply.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchMainResponse extends BaseResponse implements Serializable {

    private static final long serialVersionUID = -7372857256237422889L;

    /**
     * Both ints read 0 when their keys are absent, and a caller cannot tell that apart from a real
     * 0.
     */
    @JsonProperty("PageCount")
    private int PageCount;

    @JsonProperty("PageNo")
    private int PageNo;

    @JsonProperty("Event")
    private ArrayList<BaseEvent> eventArrayList;

    public ArrayList<BaseEvent> getEventArrayList() {
        return eventArrayList;
    }

    public int getPageCount() {
        return PageCount;
    }

    public int getPageNo() {
        return PageNo;
    }
}
