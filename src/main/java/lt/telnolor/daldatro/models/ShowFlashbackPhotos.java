/*
 * One page of flashback photos from a BaseResponse-derived reply. It holds the "Foto" array of
 * FlashbackPhotoEntity items with PageNo and PageCount. setFlashbackPhotos lets the list be
 * swapped after parsing, and the whole page is Serializable.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;

public class ShowFlashbackPhotos extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 533730786098818136L;

    @JsonProperty("Foto")
    private ArrayList<FlashbackPhotoEntity> flashbackPhotos;

    @JsonProperty("PageNo")
    private int pageNumber;

    @JsonProperty("PageCount")
    private int pageCount;

    public ArrayList<FlashbackPhotoEntity> getFlashbackPhotos() {
        return flashbackPhotos;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setFlashbackPhotos(ArrayList<FlashbackPhotoEntity> flashbackPhotos) {
        this.flashbackPhotos = flashbackPhotos;
    }
}
