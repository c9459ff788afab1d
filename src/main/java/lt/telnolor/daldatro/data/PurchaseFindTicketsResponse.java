/*
 * Maps a find-tickets reply that holds optional venue map bytes and a Data/Root block, whose
 * RootFindTickets carries process and presale IDs plus a process timeout. When Jackson reads
 * ProcessTimeout, setTimeStamp stores both the seconds and an absolute expiry moment, which
 * callers read back through getTimeStamp and getProcessTimeoutInMilliseconds.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurchaseFindTicketsResponse {
    /**
     * Jackson reads a byte[] property from a Base64-encoded JSON string.
     */
    @JsonProperty("VenueMap")
    private byte[] VenueMap;
    @JsonProperty("Data")
    private DataFindTickets Data;


    public DataFindTickets getData() {
        return Data;
    }

    public byte[] getVenueMap() {
        return VenueMap;
    }

    /**
     * Lets a caller drop the map bytes while keeping the parsed Data.
     */
    public void setVenueNull(){
        VenueMap = null;
    }

    public static class DataFindTickets {

        @JsonProperty("Root")
        private RootFindTickets Root;
        public RootFindTickets getRoot() {
            return Root;
        }

        public class RootFindTickets extends BaseResponse {
            private static final long serialVersionUID = 536772359516486577L;

            @JsonProperty("ProcessID")
            private String ProcessID;

            @JsonProperty("PresaleID")
            private String PresaleID;

            @JsonProperty("PresaleCodeID")
            private String PresaleCodeID;

            private Integer ProcessTimeout;
            private long timeStamp = 0;


            public long getTimeStamp() {
                return timeStamp;
            }

            // Timeout arrives in seconds; the expiry moment is kept as an absolute time in milliseconds
            @JsonProperty("ProcessTimeout")
            public void setTimeStamp(Integer processTimeout) {
                this.ProcessTimeout = processTimeout;
                // For example, 300 gives now + 300000; a null timeout cannot be unboxed and throws
                // NullPointerException.
                this.timeStamp = processTimeout * 1000 + System.currentTimeMillis();
            }

            public Integer getProcessTimeout() {
                return ProcessTimeout;
            }

            public String getProcessID() {
                return ProcessID;
            }

            public void setProcessID(String processID) {
                ProcessID = processID;
            }

            public String getPresaleID() {
                return PresaleID;
            }

            public void setPresaleID(String presaleID) {
                PresaleID = presaleID;
            }

            public String getPresaleCodeID() {
                return PresaleCodeID;
            }

            public void setPresaleCodeID(String presaleCodeID) {
                PresaleCodeID = presaleCodeID;
            }

            /**
             * Multiplies by a long, so 300 gives 300000L; a null ProcessTimeout throws when it is
             * unboxed.
             */
            public long getProcessTimeoutInMilliseconds() {
                return ProcessTimeout * 1000L;
            }

            /**
             * Changes only the stored seconds; timeStamp keeps the value set when the reply was
             * parsed.
             */
            public void setProcessTimeout(Integer processTimeout) {
                ProcessTimeout = processTimeout;
            }


        }
    }
}
