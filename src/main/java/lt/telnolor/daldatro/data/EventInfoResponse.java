/*
 * Binds the detailed reply for one event: the event description and media under Event, and a list
 * of its shows under Show, on top of the BaseResponse status fields. Each show holds sale status
 * strings, like counters, discounts and extras. The photo and video entries serve the fullscreen
 * gallery adapter through its photo and video interfaces. All nested types implement Serializable,
 * because Java serialization of the response needs every reachable non-transient object to be
 * serializable.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;

import lt.telnolor.daldatro.flashback.GalleryFullscreenViewPagerAdapter;
import lt.telnolor.tiketaapp.network.deserializer.BooleanDeserializer;

public class EventInfoResponse extends BaseResponse implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1062768391265264056L;

    @JsonProperty("Event")
    private EventInfo event;


    @JsonProperty("Show")
    private ArrayList<ShowInfo> showInfo;

    /**
     * Returns null if the JSON had no Show key.
     */
    public ArrayList<ShowInfo> getShow() {
        return showInfo;
    }

    public EventInfo getEvent() {
        return event;
    }

    /**
     * Prints only the event's id and name through EventInfo.toString, and prints null outright
     * when no event was bound; shows are left out.
     */
    @Override
    public String toString() {
        if (event == null)
            return "EventInfoResponse{" +
                    "event= null }";
        else
            return "EventInfoResponse{" +
                    "event=" + event +
                    '}';
    }

    /**
     * One scheduled show of the event; most status flags arrive as strings and are kept as raw
     * text, not parsed here.
     */
    public static class ShowInfo implements Serializable {
        private static final long serialVersionUID = 9116397378291211783L;

        @JsonProperty("StartTime")
        private String StartTime;

        @JsonProperty("Status")
        private String Status;

        @JsonProperty("StatusLabel")
        private String StatusLabel;

        @JsonProperty("WebSale")
        private String WebSale;

        @JsonProperty("FBCount")
        private int FBCount;

        @JsonProperty("FBLikes")
        private int FBLikes;

        @JsonProperty("OnPresale")
        private String OnPresale;

        @JsonProperty("SaleStartTime")
        private String SaleStartTime;

        @JsonProperty("SoldOut")
        private String SoldOut;

        @JsonProperty("SoonOnSale")
        private String SoonOnSale;

        /**
         * BooleanDeserializer turns the server's value into a boolean; increaseFBCount and
         * decreaseFBCount update it locally.
         */
        @JsonProperty("UserLiked")
        @JsonDeserialize(using = BooleanDeserializer.class)
        private boolean userLiked;

        @JsonProperty("ShowName")
        private String showName;


        @JsonProperty("MinPrice")
        private String MinPrice;


        @JsonProperty("SID")
        private String SID;


        @JsonProperty("Extra")
        private ArrayList<Extra> extra;

        @JsonProperty("Discount")
        private ArrayList<Discount> discounts;

        /**
         * Arena and City carry no field annotation; they are bound through the annotated setters
         * below, which replace a null value with an empty string.
         */
        private String Arena;

        private String City;

        /**
         * The null-to-empty rule runs only when the key is present in the JSON; if City is absent
         * the setter is not called and getCity() returns null.
         */
        @JsonProperty("City")
        public void setCity(String city) {
            City = city == null ? "" : city;
        }

        @JsonProperty("Arena")
        public void setArena(String arena) {
            Arena = arena == null ? "" : arena;
        }

        public boolean isUserLiked() {
            return userLiked;
        }

        public void setUserLiked(boolean userLiked) {
            this.userLiked = userLiked;
        }

        public String getArena() {
            return Arena;
        }

        public String getCity() {
            return City;
        }

        public ArrayList<Discount> getDiscounts() {
			return discounts;
		}

		public ArrayList<Extra> getExtra() {
            return extra;
        }

        public int getFBLikes() {
            return FBLikes;
        }

        public String getMinPrice() {
            return MinPrice;
        }

        public String getOnPresale() {
            return OnPresale;
        }

        public String getSaleStartTime() {
            return SaleStartTime;
        }

        public String getSID() {
            return SID;
        }

        public String getSoldOut() {
            return SoldOut;
        }

        public String getSoonOnSale() {
            return SoonOnSale;
        }

        public String getStartTime() {
            return StartTime;
        }

        public String getStatus() {
            return Status;
        }

        public String getStatusLabel() {
            return StatusLabel;
        }

        public void setStatusLabel(String statusLabel) {
            StatusLabel = statusLabel;
        }

        public String getWebSale() {
            return WebSale;
        }

        public int getFBCount() {
            return FBCount;
        }

        public void setFBCount(int FBCount) {
            this.FBCount = FBCount;
        }

        /**
         * Records a local like: adds one to FBLikes, not FBCount, and marks the user as having
         * liked the show.
         */
        public void increaseFBCount() {
            FBLikes++;
            userLiked = true;
        }

        public String getShowName() {
            return showName;
        }

        /**
         * Undoes a local like: FBLikes drops by one but never below zero, so 0 stays 0 after a
         * call, and the user-liked flag is cleared.
         */
        public void decreaseFBCount() {
            FBLikes--;
            if (FBLikes < 0)
                FBLikes = 0;

            userLiked = false;
        }

        /**
         * One discount entry on a show, bound from the Discount array; value and symbol stay
         * strings.
         */
        public static class Discount implements Serializable {

            private static final long serialVersionUID = 3679498430556256233L;

            @JsonProperty("Logo")
            private String logoUrl;

            @JsonProperty("Value")
            private String value;

            @JsonProperty("Symbol")
            private String symbol;

            @JsonProperty("Caption")
            private String caption;


            public String getCaption() {
                return caption;
            }

            public String getSymbol() {
                return symbol;
            }

            public String getLogoUrl() {
                return logoUrl;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * One extra item on a show, bound from the Extra array; value and currency are plain
         * strings.
         */
        public static class Extra implements Serializable {
            private static final long serialVersionUID = -133658546457489963L;

            @JsonProperty("Logo")
            private String Logo;

            @JsonProperty("Value")
            private String Value;

            @JsonProperty("Currency")
            private String Currency;

            @JsonProperty("Caption")
            private String Caption;

            public String getCaption() {
                return Caption;
            }

            public String getCurrency() {
                return Currency;
            }

            public String getLogo() {
                return Logo;
            }

            public String getValue() {
                return Value;
            }
        }
    }

    /**
     * Descriptive data for the event itself, including its photos and videos; its toString prints
     * only EID and Name.
     */
    public static class EventInfo implements Serializable {
        private static final long serialVersionUID = 3270317818528172724L;

        @JsonProperty("Description")
        private String Description;


        @JsonProperty("EID")
        private String EID;

        /**
         * Photos and videos use the nested Foto and Video classes, so each entry can be handed to
         * the gallery adapter directly.
         */
        @JsonProperty("Foto")
        private ArrayList<Foto> Foto;

        @JsonProperty("Video")
        private ArrayList<Video> Video;

        @JsonProperty("Img")
        private String Img;


        @JsonProperty("Name")
        private String Name;


        @Override
        public String toString() {
            return "EventInfo{" +
                    "EID='" + EID + '\'' +
                    ", Name='" + Name + '\'' +
                    '}';
        }

        public String getDescription() {
            return Description;
        }

        public String getEID() {
            return EID;
        }

        public ArrayList<EventInfoResponse.Foto> getFoto() {
            return Foto;
        }

        public ArrayList<EventInfoResponse.Video> getVideo() {
            return Video;
        }

        public String getImg() {
            return Img;
        }

		public String getName() {
			return Name;
		}
	    /**
	     * Declared after the getters but bound from EventUrl like the other annotated fields;
	     * field order does not matter to Jackson.
	     */
	    @JsonProperty("EventUrl")
	    private String EventUrl;

	    public String getEventUrl() {
		    return EventUrl;
	    }
    }

    /**
     * Photo entry that serves the gallery adapter directly: its photo URL is the full-size
     * FotoUrl, it reports no create date, and it asks for no info overlay in fullscreen.
     */
    public static class Foto implements Serializable, GalleryFullscreenViewPagerAdapter.IGalleryPhoto {

        private static final long serialVersionUID = 8784171591766475423L;
        @JsonProperty("FotoID")
        private String FotoID;


        @JsonProperty("ThumbnailUrl")
        private String ThumbnailUrl;


        @JsonProperty("FotoUrl")
        private String FotoUrl;

        public String getFotoID() {
            return FotoID;
        }

        public String getFotoUrl() {
            return FotoUrl;
        }

        public String getThumbnailUrl() {
            return ThumbnailUrl;
        }

		@Override
		public String getPhotoUrl() {
			return FotoUrl;
		}

		@Override
		public String getCreateDate() {
			// Always null, since no date field is bound for photos.
			return null;
		}

		@Override
		public boolean isInfoInFullscreenVisible() {
			return false;
		}

    }

    /**
     * Video entry for the gallery adapter; unlike Foto, its id and URL have setters, so they can
     * be changed after binding.
     */
    public static class Video implements Serializable, GalleryFullscreenViewPagerAdapter.IGalleryVideo {
        private static final long serialVersionUID = -6322678091931851015L;
        @JsonProperty("VideoID")
        private String VideoID;

        @JsonProperty("VideoUrl")
        private String VideoUrl;



        @JsonProperty("ThumbnailUrl")
        private String ThumbnailUrl;

        public String getVideoID() {
            return VideoID;
        }

        public void setVideoID(String videoID) {
            VideoID = videoID;
        }

		@Override
		public String getVideoUrl() {
            return VideoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            VideoUrl = videoUrl;
        }


        public String getThumbnailUrl() {
            return ThumbnailUrl;
        }

		/**
		 * As with Foto, the info overlay is never shown in fullscreen.
		 */
		@Override
		public boolean isInfoInFullscreenVisible() {
			return false;
		}
    }


}
