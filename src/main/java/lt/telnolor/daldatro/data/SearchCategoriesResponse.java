/*
 * Maps a category search result: each entry under "Category" becomes a Category, and its getValue
 * and getName give the Optional view.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lt.telnolor.daldatro.interfaces.Optional;

public class SearchCategoriesResponse extends BaseResponse {

    private static final long serialVersionUID = -7487635701828428019L;

    @JsonProperty("Category")
    private ArrayList<Category> categoryArrayList;

    public ArrayList<Category> getCategoryArrayList() {
        return categoryArrayList;
    }

    public static class Category extends Optional {

        /**
         * The JSON key CaID lands in CategoryID. getCategoryID, getValue and setCaID all read or
         * write this one field, so a change through any of them shows in the others.
         */
        @JsonProperty("CaID")
        private String CategoryID;

        @JsonProperty("Name")
        private String Name;

        public String getCategoryID() {
            return CategoryID;
        }

        @Override
        public String getValue() {
            return CategoryID;
        }

        @Override
        public String getName() {
            return Name;
        }

        public void setCaID(String CaID) {
            this.CategoryID = CaID;
        }

        public void setName(String Name) {
            this.Name = Name;
        }
    }
}
