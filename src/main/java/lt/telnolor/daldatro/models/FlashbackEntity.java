/*
 * One past event as returned by the server, mapped by Jackson, including its like count and
 * whether the current user liked it. The "UserLiked" value goes through a custom boolean
 * deserializer. increaseLike and decreaseLike change only this local copy, so the screen can
 * update the count and the flag at once.
 */
package lt.telnolor.daldatro.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.tiketaapp.network.deserializer.BooleanDeserializer;

public class FlashbackEntity extends BaseResponse implements Serializable {
	
	private static final long serialVersionUID = 1561604772961645724L;

	@JsonProperty("ID")
	private int id;
	
	@JsonProperty("SID")
	private String SID;
	
	@JsonProperty("Img")
	private String img;
	
	@JsonProperty("Name")
	private String name;
	
	@JsonProperty("StartTime")
	private String startTime;
	
	@JsonProperty("CityName")
	private String cityName;
	
	@JsonProperty("FBLikes")
	private int fbLikes;
	
	@JsonProperty("UserLiked")
	@JsonDeserialize(using = BooleanDeserializer.class)
	private boolean userLiked;

	public int getId() {
		return id;
	}

	public String getSID() {
		return SID;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getCityName() {
		return cityName;
	}

	public int getFbLikes() {
		return fbLikes;
	}

	public boolean isUserLiked() {
		return userLiked;
	}
	
	/**
	 * It does not check userLiked, so calling it twice adds two likes.
	 */
	public void increaseLike(){
		fbLikes ++;
		userLiked = true;
	}
	
	/**
	 * The count is kept at zero or above: one like on 0 stays 0, while userLiked still becomes
	 * false.
	 */
	public void decreaseLike(){
		fbLikes --;
		if(fbLikes < 0){
			fbLikes = 0;
		}
		userLiked = false;
	}
}
