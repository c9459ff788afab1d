/*
 * Binds the list of pricing classes and flattens it into a list of string maps, one per class,
 * keyed by the ClubSelectionEntity constants.
 */
package lt.telnolor.daldatro.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;

public class ClubSelectionResponse extends BaseResponse {
	public static final String KEY_COLOR_HASHTAG = "#";


	@JsonProperty("PricingClass")
	private ClubSelectionEntity[] pricingClass;

	public ClubSelectionEntity[] getPricingClass() {
		return pricingClass;
	}

	/**
	 * 
	 * @param filled
	 *            maybe not null
	 * @return not null
	 */
	public static ArrayList<HashMap<String, String>> convertToHashList(ClubSelectionResponse src,
			ArrayList<HashMap<String, String>> filled) {
		// A given list is reused after its old rows are cleared, and a null list gets a fresh one,
		// so the result is never null.
		if (filled == null)
			filled = new ArrayList<HashMap<String, String>>();
		filled.clear();

		// A null response or a missing PricingClass array leaves the list empty instead of
		// failing.
		if (src != null && src.getPricingClass() != null)
			for (int i = 0; i < src.getPricingClass().length; i++) {
				HashMap<String, String> item = new HashMap<String, String>();

				ClubSelectionEntity entity = src.getPricingClass()[i];
				item.put(ClubSelectionEntity.KEY_CAPTION, entity.getCaption());
				item.put(ClubSelectionEntity.KEY_PRICE, entity.getPrice());
				// Prefixes the color with #, so ff0000 becomes #ff0000; a null color yields the
				// text #null.
				item.put(ClubSelectionEntity.KEY_COLOR, KEY_COLOR_HASHTAG + entity.getColor());
				item.put(ClubSelectionEntity.KEY_PRICING_CLASS_ID, String.valueOf(entity.getPricingClassId()));

				item.put(ClubSelectionEntity.KEY_EXPIRATION_DATE, entity.getExpirationDate());
				item.put(ClubSelectionEntity.KEY_LINK, entity.getLink());
				// Forces the first row to 1 so one entry starts selected; the rest follow
				// isSelected().
				if (i == 0)
					item.put(ClubSelectionEntity.KEY_SELECTED, "1");
				else
					item.put(ClubSelectionEntity.KEY_SELECTED, entity.isSelected() ? "1" : "0");

				filled.add(item);
			}
		return filled;
	}
}
