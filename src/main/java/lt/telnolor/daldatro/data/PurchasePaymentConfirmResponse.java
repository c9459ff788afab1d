/*
 * Maps a payment-confirmation reply, adding a numeric PStatus, links, an in-app code, a nonce and
 * an info message to the fields held by BaseResponse. getPstatusSuccess reduces the status to a
 * boolean, and the setters let callers replace the nonce, in-app code or info text after parsing.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PurchasePaymentConfirmResponse extends BaseResponse {

    private static final long serialVersionUID = -5970611728137943058L;
    @JsonProperty("PStatus")
    private int Pstatus;
    @JsonProperty("ServiceLink")
    private String ServiceLink;
    @JsonProperty("Links")
    private Links Links;
    @JsonProperty("InAppCode")
    private String InAppCode;
    /**
     * The JSON key InfoMessage is stored in info, which getInfo and setInfo read and write.
     */
    @JsonProperty("InfoMessage")
    private String info;
    @JsonProperty("Nonce")
    private String Nonce;

    /**
     * True only for status 1; 0, any other number, or a missing PStatus (which leaves the int
     * default of 0) gives false.
     */
    public boolean getPstatusSuccess() {
        return Pstatus == 1;
    }

    public String getServiceLink() {
        return ServiceLink;
    }


    /**
     * Unwraps the "Link" array, and returns null when the reply had no Links block.
     */
    public ArrayList<Links.Link> getLinks() {
        return Links != null ? Links.getLinksArray() : null;
    }

    public void setNonce(String nonce) {
        Nonce = nonce;
    }

    public void setInAppCode(String inAppCode) {
        InAppCode = inAppCode;
    }

    public int getPstatus() {
        return Pstatus;
    }

    public String getNonce() {
        return Nonce;
    }

    public String getInAppCode() {
        return InAppCode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public static class Links {
        @JsonProperty("Link")
        private ArrayList<Link> LinksArray;

        public ArrayList<Link> getLinksArray() {
            return LinksArray;
        }

        public static class Link {
            @JsonProperty("Caption")
            private String Caption;
            @JsonProperty("Url")
            private String Url;

            public String getUrl() {
                return Url;
            }

            public String getCaption() {
                return Caption;
            }
        }
    }
}
