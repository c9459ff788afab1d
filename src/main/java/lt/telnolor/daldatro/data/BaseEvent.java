/*
 * Holds one event entry bound by Jackson from a JSON object, using the keys named in the
 * @JsonProperty annotations. Fields are private and read through getters; only the start time is
 * reshaped on the way out.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

import lt.telnolor.daldatro.general.Utils;

public class BaseEvent implements Serializable {
	private static final String TAG = "BaseEvent";

	private static final long serialVersionUID = 6381989652967665544L;

	@JsonProperty("EID")
	private String EID;

	@JsonProperty("Name")
	private String Name;

	@JsonProperty("Img")
	private String Img;

	@JsonProperty("MinPrice")
	private String MinPrice;

	/**
	 * Parsed in GMT from text in the pattern below, with a literal T between date and time; text
	 * in another shape fails binding.
	 */
	@JsonProperty("StartTime")
	@JsonFormat( pattern="yyyy-MM-dd'T'HH:mm:ss", shape=JsonFormat.Shape.STRING, timezone="GMT")
	private Date StartTime;

	@JsonProperty("FBCount")
	private int FBCount;

	@JsonProperty("Discount")
	private String Discount;

	@JsonProperty("DiscountSymbol")
	private String DiscountSymbol;

	public String getEID() {
		return EID;
	}

	public String getName() {
		return Name;
	}

	public String getImg() {
		return Img;
	}

	public String getMinPrice() {
		return MinPrice;
	}

	public int getFBCount() {
		return FBCount;
	}

	public String getDiscount() {
		return Discount;
	}

	public String getDiscountSymbol() {
		return DiscountSymbol;
	}

	/**
	 * Returns formatted text rather than the Date, without the T separator and without seconds.
	 */
	public String getStartTime() {
		return Utils.getDateStringFromDate(StartTime, "yyyy-MM-dd HH:mm");
	}

}
