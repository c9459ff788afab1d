/*
 * Builds one list row per order discount, showing its name, value, ticket limits and logo, and
 * switches the row between an add section, a remove section, both, or neither. getView reads the
 * discount at its position plus two pieces of order-wide state: the total ticket count given at
 * construction, and the sum of active tickets over the whole list, which isFull computes. The show
 * and hide helpers flip the discount_inactive and discount_active sections and the toggle icon.
 * Each getView branch sets both sections, so a recycled row never keeps the previous discount's
 * state.
 */
package lt.telnolor.daldatro.buy_tickets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;
import lt.telnolor.daldatro.data.UserInfoResponse;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.image.CustomImageLoadingListener;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.utils.MySharedPrefManager;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class DiscountArrayAdapter extends ArrayAdapter<PurchaseCreateOrderResponse.OrderDiscounts.OrderDiscount> {

	private static final String TAG = DiscountArrayAdapter.class.getSimpleName();
	private final Context context;
	private final List<PurchaseCreateOrderResponse.OrderDiscounts.OrderDiscount> discountList;
	private final int layoutResourceId;
	private final ArrayList<UserInfoResponse.LoyaltyClub> loyaltyClubArray;
	/**
	 * Total tickets in the order; isFull compares the summed active tickets of all discounts
	 * against it.
	 */
	private int ticketsSize;
	private boolean firstTime = true;
	/**
	 * Static, so one loader is shared by every adapter instance; logos load asynchronously through
	 * it.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();


	public DiscountArrayAdapter(Context context, int layoutResourceId, List<PurchaseCreateOrderResponse.OrderDiscounts.OrderDiscount> discountsList, int ticketsSize, ArrayList<UserInfoResponse.LoyaltyClub> loyaltyClubArray) {
		// The base adapter gets no list here, so its own storage stays empty; row count and row
		// data come from discountList instead.
		super(context, layoutResourceId);

		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.discountList = discountsList;
		this.ticketsSize = ticketsSize;
		this.loyaltyClubArray = loyaltyClubArray;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Row views are recycled, so only the position-independent header label, confirm button
		// text and code hint are set at inflation. Everything below is reset for every position.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, null);

			TextView heder = (TextView) convertView.findViewById(R.id.tickets_title);
			heder.setText(Utils.getString(getContext(), R.string.purchase_tickets_title));
			heder.setTypeface(TFLoader.getAkzidenzGroteskRoman());

			Button confirmButton = (Button) convertView.findViewById(R.id.confirm_discount);
			confirmButton.setText(Utils.getString(getContext(), R.string.purchase_discount_confirm));
			confirmButton.setTypeface(TFLoader.getOswaldRegular());

			EditText codeEditText = (EditText) convertView.findViewById(R.id.discount_code_edit);
			codeEditText.setHint(Utils.getString(getContext(), R.string.purchase_enter_code));
			codeEditText.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		}

		final ImageView discountImage = (ImageView) convertView.findViewById(R.id.discount_image);
		TextView heder = (TextView) convertView.findViewById(R.id.discount_title_name);
		MultiCurrencyTextView dicountValue = (MultiCurrencyTextView) convertView.findViewById(R.id.discount_title_value);
		TextView discountDetailsDescription = (TextView) convertView.findViewById(R.id.discount_details_description);
		TextView discountQuantityValue = (TextView) convertView.findViewById(R.id.discount_quantity_value);


		heder.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
		dicountValue.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskLightBold());
		dicountValue.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskLightBold());
		discountDetailsDescription.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		discountQuantityValue.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());

		heder.setText(discountList.get(position).getName());

		// Percentage discounts are formatted to two significant digits in the default locale, e.g.
		// 25 becomes 25% and 5 becomes 5.0%; any other symbol is treated as an amount and passed
		// to setPrice as text.
		if (discountList.get(position).getDiscountSymbol().equals("%")) {
			dicountValue.setSimpleText(String.format("%.2g", Float.valueOf(discountList.get(position).getDiscountValue())) + discountList.get(position).getDiscountSymbol());
		} else {
			//price
			dicountValue.setPrice(String.valueOf(discountList.get(position).getDiscountValue()));
		}

		String discountDetailsDescriptionFormat = Utils.getString(getContext(), R.string.purchase_discount_available_tickets_link_format);

        String availableTickets = Utils.getLocalizedTicketsString(context, discountList.get(position).getMaxTix());

        // Shows the maximum ticket count through the format string, followed by the localized word
        // for that many tickets.
        discountDetailsDescription.setText(String.format(discountDetailsDescriptionFormat, discountList.get(position).getMaxTix()) + availableTickets);

		discountQuantityValue.setText(String.valueOf(discountList.get(position).getMinTix()));

		// Clearing the image first keeps a recycled row from showing the previous discount's logo
		// until the new one arrives.
		discountImage.setImageResource(android.R.color.transparent);
		imageLoader.loadImage(
				discountList.get(position).getLogoPath(),
				new CustomImageLoadingListener(discountImage)
		);

		// Rows fall into three states by comparing active tickets with minTix and maxTix. With
		// minTix 2 and maxTix 4: 4 active shows only the remove section; 2 or 3 active shows
		// remove, plus add when serviceID is positive; 0 or 1 active shows add unless the order is
		// full.
		if (discountList.get(position).getActiveTickets() >= discountList.get(position).getMaxTix()) {
			hideAddDiscount(convertView);
			showRemoveDiscount(convertView, position);
			setIcon(convertView, R.drawable.add_discount_added, true);


			return convertView;


		} else if (discountList.get(position).getActiveTickets() >= discountList.get(position).getMinTix()) {

			if (discountList.get(position).getServiceID() > 0) {
				showRemoveDiscount(convertView, position);
				// A positive serviceID still allows adding, and passing false keeps the code field
				// visible.
				showAddDiscounts(convertView, false, position);
				setIcon(convertView, R.drawable.add_discount_added, true);
			} else {
				hideAddDiscount(convertView);
				showRemoveDiscount(convertView, position);

				setIcon(convertView, R.drawable.add_discount_added, true);
			}

			return convertView;
		} else if (discountList.get(position).getActiveTickets() < discountList.get(position).getMinTix()) {

			// When the active tickets of all discounts already cover the order, nothing can be
			// added here, so both sections hide and the toggle area stops taking clicks.
			if (isFull()) {
				hideAddDiscount(convertView);
				hideRemoveDiscounts(convertView);
				setIcon(convertView, R.drawable.add_discount_disabled, false);
			} else {
				// A positive loyaltyClubID makes showAddDiscounts hide the code field.
				boolean loyaltyClubRegistered = discountList.get(position).getLoyaltyClubID() > 0;

				hideRemoveDiscounts(convertView);
				showAddDiscounts(convertView, loyaltyClubRegistered, position);

				setIcon(convertView, R.drawable.add_discount_active, true);

			}


			return convertView;

		}

		return convertView;
	}

	/**
	 * For club discounts the code field is hidden and the ticket selector centred. Otherwise the
	 * code field is shown, pre-filled with the code stored for this discount ID, and the selector
	 * is aligned left. New layout params replace the old ones each time, so a rule left on a
	 * recycled row does not carry over.
	 */
	private void showAddDiscounts(View view, boolean loyaltyClubRegistered, int position) {
		view.findViewById(R.id.discount_inactive).setVisibility(View.VISIBLE);
		if (loyaltyClubRegistered) {
			view.findViewById(R.id.discount_code_edit).setVisibility(View.GONE);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.ticket_selector);
			relativeLayout.setLayoutParams(layoutParams);

		} else {

			EditText discountCodeET = ((EditText) view.findViewById(R.id.discount_code_edit));
			discountCodeET.setVisibility(View.VISIBLE);
			String saved = MySharedPrefManager.getInstance().loadDiscount(discountList.get(position).getDiscountID());

			discountCodeET.setText(saved);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

			final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.ticket_selector);
			relativeLayout.setLayoutParams(layoutParams);
		}
	}

	private void hideRemoveDiscounts(View view) {
		view.findViewById(R.id.discount_active).setVisibility(View.GONE);
	}

	/**
	 * Swaps the toggle image and sets whether its surrounding area reacts to taps.
	 */
	private void setIcon(View view, int iconID, boolean clickable) {
		((ImageView) view.findViewById(R.id.toggle_button)).setBackgroundResource(iconID);
		view.findViewById(R.id.expandable_toggle_rl).setClickable(clickable);
	}

	/**
	 * Shows how many tickets this discount currently covers: a space is put before the format
	 * string, and the localized tickets word is appended after it.
	 */
	private void showRemoveDiscount(View view, int position) {
		view.findViewById(R.id.discount_active).setVisibility(View.VISIBLE);
		TextView discountAppliedName = (TextView) view.findViewById(R.id.discount_added_name);
		TextView discountAppliedValue = (TextView) view.findViewById(R.id.discount_added_value);

		discountAppliedName.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		discountAppliedValue.setTypeface(TFLoader.getAkzidenzGroteskLightBold());

		discountAppliedName.setText(Utils.getString(getContext(), R.string.purchase_discount_per_ticket_applied));
		String availableTickets = " " + Utils.getString(getContext(), R.string.purchase_discount_tickets_link_format);
		String localizedTickets = Utils.getLocalizedTicketsString(context, discountList.get(position).getActiveTickets());
		discountAppliedValue.setText(String.format(availableTickets, discountList.get(position).getActiveTickets()) + localizedTickets);
	}

	private void hideAddDiscount(View view) {
		view.findViewById(R.id.discount_inactive).setVisibility(View.GONE);
	}

	/**
	 * Check if discount club is registered to user
	 */
	private boolean clubRegistered(int loyaltyClubID) {
		boolean clubRegistered = false;

		for (UserInfoResponse.LoyaltyClub lc : loyaltyClubArray) {
			if (lc.getLoyaltyClubID() == loyaltyClubID) {
				clubRegistered = true;
				break;
			}
		}

		return clubRegistered;
	}

	/**
	 * True only when active tickets across all discounts add up exactly to ticketsSize. For
	 * example, ticketsSize 4 with discounts holding 3 and 1 is full, while 3 and 0 is not. An
	 * empty list sums to 0.
	 */
	private boolean isFull() {
		int count = 0;

		for (PurchaseCreateOrderResponse.OrderDiscounts.OrderDiscount discount : discountList) {
			count += discount.getActiveTickets();
		}

		return count == ticketsSize;
	}

	@Override
	public int getCount() {
		return discountList.size();
	}
}
