/*
 * One page of flashback entries from a BaseResponse-derived reply. It holds the "Show" array
 * together with PageNo and PageCount, which place this page within the paged result. setFlashbacks
 * lets the parsed list be replaced afterwards.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;

public class ShowFlashback extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 6567957372249537630L;

    @JsonProperty("Show")
    private ArrayList<FlashbackEntity> flashbacks;

    @JsonProperty("PageNo")
    private int pageNumber;

    @JsonProperty("PageCount")
    private int pageCount;

    public ArrayList<FlashbackEntity> getFlashbacks() {
        return flashbacks;
    }

    public void setFlashbacks(ArrayList<FlashbackEntity> flashbacks) {
        this.flashbacks = flashbacks;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
