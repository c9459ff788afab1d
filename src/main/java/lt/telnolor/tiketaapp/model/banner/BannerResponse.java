/*
 * Jackson-mapped response holding a list of banners. Each Banner maps its id, image URL, event id
 * and link URL from the JSON keys ID, Image, EventID and URL. BannerService receives this type
 * from the network or the cache and picks one entry from it.
 */
package lt.telnolor.tiketaapp.model.banner;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;

public class BannerResponse extends BaseResponse {

	private static final long serialVersionUID = 3311585196378823263L;
	/**
	 * Filled from the "Banner" array. BannerService treats a null or empty list as having no
	 * banner.
	 */
	@JsonProperty("Banner")
	private ArrayList<Banner> banners;

	/**
	 * Serializable with its own serialVersionUID, like the enclosing response that extends
	 * BaseResponse.
	 */
	public static class Banner implements Serializable {

		private static final long serialVersionUID = 83235632437477764L;
		@JsonProperty("ID")
		private String mBannerId;
		@JsonProperty("Image")
		private String mBannerImageUrlString;
		@JsonProperty("EventID")
		private String mBannerEventId;
		@JsonProperty("URL")
		private String mBannerWwwUrlString;

		public String getBannerId() {
			return mBannerId;
		}

		public String getBannerImageUrlString() {
			return mBannerImageUrlString;
		}

		public String getBannerEventId() {
			return mBannerEventId;
		}

		public String getBannerWwwUrlString() {
			return mBannerWwwUrlString;
		}

		public void setBannerId(String bannerId) {
			this.mBannerId = bannerId;
		}

		public void setBannerImageUrlString(String bannerImageUrlString) {
			this.mBannerImageUrlString = bannerImageUrlString;
		}

		public void setBannerEventId(String bannerEventId) {
			this.mBannerEventId = bannerEventId;
		}

		public void setBannerWwwUrlString(String bannerWwwUrlString) {
			this.mBannerWwwUrlString = bannerWwwUrlString;
		}
	}

	public ArrayList<Banner> getBanners() {
		return banners;
	}

	public void setBanners(ArrayList<Banner> banners) {
		this.banners = banners;
	}

}
