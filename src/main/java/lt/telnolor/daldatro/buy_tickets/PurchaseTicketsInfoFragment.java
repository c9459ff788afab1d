/*
 * Shows the third purchase step for an order the model has already created: a discount summary,
 * the final price, an expandable list of the order's tickets and two buttons that confirm the
 * order as a reservation or as a purchase. Both buttons send a confirm request through
 * PurchaseModel with this fragment as listener. The startReservation flag, set just before the
 * request, tells the success callback whether to show the reservation notice before moving on to
 * the payment list. Leaving while a reservation ID exists goes through a confirmation dialog, and
 * a positive answer releases the reservation with the static cancelReservation. A countdown
 * started from the order's time stamp ends the step by cancelling the ticket search and going
 * back.
 */
package lt.telnolor.daldatro.buy_tickets;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lt.telnolor.daldatro.adapters.TicketsInfoBaseArrayAdapter;
import lt.telnolor.daldatro.asynctasks.PurchaseReservationReleaseAsynch;
import lt.telnolor.daldatro.data.PurchaseConfirmOrderResponse;
import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IPurchaseConfirmOrderListener;
import lt.telnolor.daldatro.models.PurchaseModel;
import lt.telnolor.daldatro.requests.PurchaseConfirmOrderRequest;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.ui.widgets.SlidingExpandableList.ActionSlideExpandableListView;
import lt.telnolor.daldatro.ui.widgets.SlidingExpandableList.SlideExpandableListAdapter;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.daldatro.app.R;

public class PurchaseTicketsInfoFragment extends PurchaseBaseFragment implements View.OnClickListener, IPurchaseConfirmOrderListener {

	private static final String TAG = PurchaseTicketsInfoFragment.class.getSimpleName();
	protected Animation.AnimationListener callback;

	/**
	 * Set by the two confirm actions right before the request and read in orderConfirmLoaded; true
	 * means the order was confirmed as a reservation.
	 */
	protected boolean startReservation;
	/**
	 * Shared order state for every step. Only the one-argument constructor sets it; the no-arg one
	 * leaves it null.
	 */
	private PurchaseModel purchaseModel;

	public PurchaseTicketsInfoFragment(PurchaseModel purchaseModel) {
		super();
		this.purchaseModel = purchaseModel;
	}

	public PurchaseTicketsInfoFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The last two arguments ensure LayoutParams are inflated
		// properly.
		return inflater.inflate(R.layout.purchase_tickets_info_overview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The screen is built only on a fresh start; when isFromInstance is set, the default
		// fragment is pushed instead.
		if (!isFromInstance)
			buildGui();
		else
			pushDefaultFragment();
	}

	@Override
	public void goBack() {
		// An order with a reservation ID holds seats, so leaving asks first.
		// END_PURCHASE_CONFIRM_DIALOG_BACK is matched in dialogConfirmed, which releases the
		// reservation.
		if (purchaseModel.getPurchaseOrderCreatedResponse() != null
				&& Utils.isNotEmpty(purchaseModel.getPurchaseOrderCreatedResponse().getResInfo().getReservationID())) {
			// Confirm release of the active reservation
			showDialogConfirm(Utils.getString(getActivity(), R.string.purchase_confirm_release_body),
					Utils.getString(getActivity(), R.string.purchase_confirm_release_title),
					END_PURCHASE_CONFIRM_DIALOG_BACK);
		} else {
			// With no created order or an empty reservation ID, nothing is held, so back
			// navigation goes ahead without asking.
			super.goBack();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void addListViewHeader() {
		final ActionSlideExpandableListView listView = (ActionSlideExpandableListView) getActivity().findViewById(R.id.ticket_list);
		TextView tv = new TextView(getActivity());
		float textSize = getResources().getDimensionPixelSize(R.dimen.ticket_info_header_text_size);
		tv.setTextSize(textSize);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setPadding(getResources().getDimensionPixelSize(R.dimen.ticket_info_header_text_padding_left), 0, 0, 0);
		tv.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
		tv.setText(Utils.getString(getActivity(), R.string.purchase_order_info_list_header_v2));
		listView.addHeaderView(tv, null, false);
	}

	@Override
	protected void buildGui() {
		super.buildGui();
		setHeaderStep(R.string.step_3);
		setupTitle(purchaseModel.getActiveShowInfo().getShow());
		// buildGui dereferences the created-order response and its ResInfo without checks, so it
		// must only run after the order exists. The discount panel is made visible only when there
		// is at least one discount.
		if (purchaseModel.getPurchaseOrderCreatedResponse().getDiscounts() != null
				&& purchaseModel.getPurchaseOrderCreatedResponse().getDiscounts().size() > 0) {
			((RelativeLayout) getActivity().findViewById(R.id.discount_rl)).setVisibility(View.VISIBLE);

			TextView apply = (TextView) getActivity().findViewById(R.id.discount_apply);
			apply.setTypeface(TFLoader.getOswaldRegular());
			apply.setOnClickListener(this);
			TextView discount = (TextView) getActivity().findViewById(R.id.discount_text);
			discount.setTypeface(TFLoader.getOswaldRegular());

			// localMax starts at 0 and localMin at a large value, so the first positive discount
			// replaces both. Discounts with a null or empty currency symbol are skipped entirely.
			float localMax = 0.0f;
			float localMin = 2.1474836E09F;
			String discountCurrency = null;
			boolean differentCurrencyType = false;

			for (PurchaseCreateOrderResponse.OrderDiscounts.OrderDiscount orderDiscount : purchaseModel.getPurchaseOrderCreatedResponse()
					.getDiscounts()) {
				String currency = orderDiscount.getDiscountSymbol();
				if (currency != null && currency.length() > 0) {
					if (discountCurrency == null) {
						discountCurrency = currency;
					} else {
						// A second, different symbol stops the scan at once; the min and max found
						// so far are then unused, because the generic title is shown.
						if (!discountCurrency.equals(currency)) {
							differentCurrencyType = true;
							break;
						}
					}
					// Only positive values count toward the range; for example, discounts of 5, 0
					// and 10 in one currency give min 5 and max 10.
					if (orderDiscount.getDiscountValue() > 0) {
						try {
							float value = orderDiscount.getDiscountValue();
							if (value < localMin)
								localMin = value;
							if (value > localMax)
								localMax = value;
						} catch (NumberFormatException e) {
							Log.e(TAG, "This is not a number");
							e.printStackTrace();
						}
					}
				}
			}

			if (discountCurrency == null)
				discountCurrency = "";

			if (differentCurrencyType) {
				discount.setText(Utils.getString(getActivity(), R.string.purchase_default_discount_title));
			} else {
				// Example: values 5 and 10 in EUR give the range title with 5.0, 10.0 and "EUR". A
				// single 5 EUR discount leaves min and max both at 5, so the single-value title is
				// used.
				if (localMax != localMin)
					discount.setText(String.format(Utils.getString(getActivity(), R.string.purchase_range_discount_title), localMin, localMax,
							discountCurrency));
				else
					discount.setText(String.format(Utils.getString(getActivity(), R.string.purchase_one_discount_title), localMax,
							discountCurrency));
			}
		}

		TextView reserve = (TextView) getActivity().findViewById(R.id.reserve_title_btn);
		TextView continue_purchase = (TextView) getActivity().findViewById(R.id.continue_title_btn);

		reserve.setTypeface(TFLoader.getOswaldRegular());
		continue_purchase.setTypeface(TFLoader.getOswaldRegular());

		// In reservation mode the buttons swap roles: the reserve button becomes the purchase
		// action and the continue button repeats the reservation, and their labels change to
		// match. Otherwise the reserve button reserves and the continue button buys.
		if (purchaseModel.isReservation()) {
			reserve.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmOrderActionMakePurchase();
				}
			});
			continue_purchase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmOrderActionMakeReservation();
				}
			});
			reserve.setText(Utils.getString(getActivity(), R.string.purchase_capital));
			continue_purchase.setText(Utils.getString(getActivity(), R.string.continue_reservation_capital));
		} else {
			reserve.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmOrderActionMakeReservation();
				}
			});
			continue_purchase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmOrderActionMakePurchase();
				}
			});
			reserve.setText(Utils.getString(getActivity(), R.string.reserve_capital));
			continue_purchase.setText(Utils.getString(getActivity(), R.string.continue_purchase_capital));
		}

		TextView finalPriceTitle = (TextView) getActivity().findViewById(R.id.final_price_text);
		finalPriceTitle.setTypeface(TFLoader.getAkzidenzGroteskLightBold());

		MultiCurrencyTextView finalPrice = (MultiCurrencyTextView) getActivity().findViewById(R.id.final_price_value);
		finalPrice.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskRomanBold());
		finalPrice.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskRomanBold());
		finalPrice.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, MultiCurrencyTextView.getDefaultPrimaryFormatBuilder().setDecimalFormat("%.2f").forceDecimalFormat(true));
		finalPrice.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, MultiCurrencyTextView.getDefaultSecondaryFormatBuilder().setDecimalFormat("%.2f").forceDecimalFormat(true));
		// The reservation price is passed as a string; the formatters set above show both currency
		// lines with two decimals.
		finalPrice.setPrice(String.valueOf(purchaseModel.getPurchaseOrderCreatedResponse().getResInfo().getReservationPrice()));

		TicketsInfoBaseArrayAdapter ticketsInfoAdapter = new TicketsInfoBaseArrayAdapter(getActivity(), R.layout.tickets_info_row, purchaseModel
				.getPurchaseOrderCreatedResponse().getTickets());
		SlideExpandableListAdapter slideTicketsInfoAdapter = new SlideExpandableListAdapter(ticketsInfoAdapter, true);

		TextView headerView = new TextView(getActivity());
		// The header string is used as a format, with the reservation ID as its argument.
		headerView.setText(String.format(Utils.getString(getActivity(), R.string.purchase_order_info_list_header_v2), purchaseModel
				.getPurchaseOrderCreatedResponse().getResInfo().getReservationID()));
		headerView.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
		headerView.setTextSize(12);

		int top = getResources().getDimensionPixelSize(R.dimen.purchase_info_title_top);
		int bottom = top;
		int left = getResources().getDimensionPixelSize(R.dimen.purchase_info_title_left);
		int right = 0;
		headerView.setPadding(left, top, right, bottom);
		final ActionSlideExpandableListView listView = (ActionSlideExpandableListView) getActivity().findViewById(R.id.ticket_list);
		listView.addHeaderView(headerView);
		listView.setAdapter(slideTicketsInfoAdapter);

		// This fragment's onClick handles the left menu button; its menu_button case leads to
		// goBack.
		menuButtonLeft.setOnClickListener(this);
		menuButtonLeft.setBackgroundResource(R.drawable.button_back_states);

		// Passes the order's time stamp to the base timer; expiry is handled in onTimerFinished.
		updateTimer(purchaseModel.getPurchaseOrderCreatedResponse().getResInfo().getTimeStamp());
	}

	/**
	 * Both confirm actions send the same request, which carries only the reservation ID; they
	 * differ only in the flag passed to confirmOrder and kept in startReservation. The listener is
	 * registered before confirmOrder so that the result reaches orderConfirmLoaded or
	 * orderConfirmError.
	 */
	private void confirmOrderActionMakeReservation() {
		PurchaseConfirmOrderRequest confirmOrderRequest = new PurchaseConfirmOrderRequest();
		confirmOrderRequest.ReservationID = purchaseModel.getPurchaseOrderCreatedResponse().getResInfo().getReservationID();
		showProgressDialog();
		purchaseModel.setPurchaseConfirmOrderListener(this);
		startReservation = true;
		purchaseModel.confirmOrder(confirmOrderRequest, startReservation);
	}

	/**
	 * Same as the reservation action but with the flag false, so the success callback goes
	 * straight to payment without the reservation notice.
	 */
	private void confirmOrderActionMakePurchase() {
		PurchaseConfirmOrderRequest confirmOrderRequest = new PurchaseConfirmOrderRequest();
		confirmOrderRequest.ReservationID = purchaseModel.getPurchaseOrderCreatedResponse().getResInfo().getReservationID();
		showProgressDialog();
		startReservation = false;
		purchaseModel.setPurchaseConfirmOrderListener(this);
		purchaseModel.confirmOrder(confirmOrderRequest, startReservation);
	}

	@Override
	public void orderConfirmLoaded(PurchaseConfirmOrderResponse response) {
		// The progress dialog opened by the confirm actions is closed on both success and error.
		// After a reservation confirmation the notice dialog is shown, and in either case the
		// payment list fragment is pushed with the same model.
		dismissProgressDialog();
		if (startReservation)
			showDialog(Utils.getString(getActivity(), R.string.purchase_dialog_confirm_reservation_body),
					Utils.getString(getActivity(), R.string.purchase_dialog_confirm_reservation_title));
		pushFragment(new PurchasePaymentListFragment(purchaseModel), "confirmOrderTag", true);
	}

	@Override
	public void orderConfirmError(String error) {
		dismissProgressDialog();
		// A failed confirm stops the countdown before showing the server's error text; the user
		// stays on this step.
		stopTimer();
		showDialog(error);
	}

	@Override
	public void onTimerFinished() {
		super.onTimerFinished();
		// On expiry the ticket search is cancelled and the activity's goBack is called directly,
		// so this fragment's release confirmation is not shown.
		purchaseModel.cancelFindTickets();
		((MainActivity) getActivity()).goBack();
	}

	@Override
	public void dialogConfirmed(int code) {
		super.dialogConfirmed();
		// Only the back-confirmation code triggers the release, and the reservation is released
		// before the activity navigates back.
		if (code == END_PURCHASE_CONFIRM_DIALOG_BACK) {
			cancelReservation(purchaseModel, this);
			((MainActivity) getActivity()).goBack();
		}
	}

	@Override
	public void onClick(View v) {
		// discount_apply opens the discounts step with the same model; menu_button goes through
		// goBack, so a held reservation prompts first.
		switch (v.getId()) {
			case R.id.discount_apply:
				pushFragment(new PurchaseDiscountsFragment(purchaseModel), "buyTicketsDiscounts", true);
				break;
			case R.id.menu_button:
				goBack();
				break;
		}
	}

	/**
	 * Releases the model's active reservation in the background. With a non-empty ID it cancels
	 * the ticket search, starts the release task with ReservationID as its only parameter and
	 * stops the given fragment's timer. With a null or empty ID it only logs. Being static, it
	 * takes the fragment whose timer to stop as an argument.
	 */
	public static void cancelReservation(PurchaseModel purchaseModel, PurchaseBaseFragment fragment) {
		ApiRequestWrapper wrapper = new ApiRequestWrapper();
		// Reads getActiveReservationID, not the ID in the created-order response that goBack
		// checks.
		String processID = purchaseModel.getActiveReservationID();

		if (processID != null && processID.length() > 0) {

			wrapper.addParameter("ReservationID", processID);
			PurchaseReservationReleaseAsynch asynch = new PurchaseReservationReleaseAsynch(wrapper);

			purchaseModel.cancelFindTickets();
			asynch.execute();
			fragment.stopTimer();
		} else {
			Utils.print("Can not release sale, process id null");
		}
	}
}
