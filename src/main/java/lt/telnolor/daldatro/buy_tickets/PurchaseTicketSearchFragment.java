/*
 * Drives the ticket selection step of a purchase. Three wheels pick a price class, a sector block
 * within that class and a ticket count, and the find button asks the shared PurchaseModel to
 * reserve matching seats. The model reports back through the find-tickets and order-create
 * listener methods here, which show an image of the found seats and start the reservation timer,
 * or show an error and reset the screen. The continue button turns the last search into an order
 * and pushes the next step, with a confirm dialog first if the wheels changed since that search.
 * Presale shows route the search through a presale choice and an input dialog, and leaving,
 * searching again or letting the timer run out releases or cancels the held seats.
 */
package lt.telnolor.daldatro.buy_tickets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import lt.telnolor.daldatro.asynctasks.PurchaseReservationReleaseAsynch;
import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;
import lt.telnolor.daldatro.data.PurchaseFindTicketsResponse;
import lt.telnolor.daldatro.data.PurchaseShowInfoResponse;
import lt.telnolor.daldatro.data.UserInfoResponse;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IDialogInputListener;
import lt.telnolor.daldatro.interfaces.IPurchaseFindTicketsListener;
import lt.telnolor.daldatro.interfaces.IPurchaseOrderCreateListener;
import lt.telnolor.daldatro.interfaces.OnCloseListDialogListener;
import lt.telnolor.daldatro.models.PurchaseModel;
import lt.telnolor.daldatro.requests.PurchaseFindTicketsRequest;
import lt.telnolor.daldatro.requests.PurchaseOrderCreateRequest;
import lt.telnolor.daldatro.ui.widgets.CustomDisabledGradientButton;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.ui.widgets.DynamicSizeTextView;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.ui.widgets.DaldatroInputDialogFragment;
import lt.telnolor.daldatro.ui.widgets.DaldatroListDialogFragment;
import lt.telnolor.daldatro.ui.widgets.TouchImage.TouchImageView;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.daldatro.app.R;

/**
 * Implements click handling plus the callbacks for ticket search, order creation and the presale
 * list dialog, so the model and the dialogs call back into this fragment.
 */
public class PurchaseTicketSearchFragment extends PurchaseBaseFragment implements View.OnClickListener, IPurchaseFindTicketsListener, IPurchaseOrderCreateListener, OnCloseListDialogListener {

	private static final String TAG = "PurchaseTicketSearchFragment";

	/**
	 * True while the price wheel is being dragged. The changing listener skips sector rebuilds
	 * while it is set, and the scroll-finished listener rebuilds once.
	 */
	private boolean scrolling = false;

	/**
	 * Release task started by startFindTickets for the previous reservation, kept so onDestroy can
	 * cancel it.
	 */
	private PurchaseReservationReleaseAsynch mAsynch;

	/**
	 * Progress view that spins while a seat plan loads; the first image load to complete hides it.
	 */
	protected View imageSpinner;

	/**
	 * File name appended to the cache directory path to locate the found-seats image in
	 * purchaseFindTicketsLoaded.
	 */
	protected String IMAGE_NAME = "photo.jpg";

	/**
	 * Shared purchase state: show info, the active process and presale IDs, and the last search
	 * request and response. Nearly every method reads it, and it stays null when the no-arg
	 * constructor is used.
	 */
	private PurchaseModel purchaseModel;

	public PurchaseTicketSearchFragment() {
	}

	/**
	 * The same model is later passed on to PurchaseTicketsInfoFragment once an order is created.
	 */
	public PurchaseTicketSearchFragment(PurchaseModel purchaseModel) {
		this.purchaseModel = purchaseModel;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.purchase_ticket_selection, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restored instances skip buildGui, which dereferences purchaseModel, and go to the
		// default fragment instead.
		if (!isFromInstance) {
			buildGui();
		} else {
			pushDefaultFragment();
		}

	}

	@Override
	public void popMeOut() {
		super.popMeOut();
	}

	@Override
	public void goBack() {
		// An active reservation must be confirmed for release before leaving
		if (purchaseModel.getPurchaseFindTicketsResponse() != null && Utils.isNotEmpty(purchaseModel.getPurchaseFindTicketsResponse().getData().getRoot().getProcessID())) {
			showDialogConfirm(Utils.getString(getActivity(), R.string.purchase_release_body), Utils.getString(getActivity(), R.string.purchase_release_title), END_PURCHASE_DIALOG_BACK);
		} else {
			// With no process ID in the last response nothing is reserved, so the base back
			// handling runs without a prompt.
			super.goBack();
		}
	}

	/**
	 * Builds the screen from purchaseModel's active show info. It loads the general seat plan,
	 * wires the buttons, fills the three wheels and starts the loading spinner. The wheels get
	 * adapters only when the show has a price block list.
	 */
	@Override
	protected void buildGui() {
		super.buildGui();
		setHeaderStep(R.string.step_2);
		menuButtonLeft.setVisibility(View.VISIBLE);

		// Downloading map pic
		TouchImageView touchImage = (TouchImageView) getActivity().findViewById(R.id.image_seats_plan);
		// The decode size is taken from the view's current size. The bitmap is later fitted to
		// whatever size the view has when loading completes.
		final ImageSize imgSize = new ImageSize(touchImage.getWidth(), touchImage.getHeight());
		loadSeatImage(touchImage, purchaseModel.getActiveShowInfo().getVenueImg(), imgSize);

		CustomDisabledGradientButton findTitleButton = ((CustomDisabledGradientButton) getActivity().findViewById(R.id.find_title_btn));
		findTitleButton.setTypeface(TFLoader.getOswaldRegular());
		findTitleButton.setOnClickListener(this);
		View continueTitleButton = getActivity().findViewById(R.id.continue_title_btn);
		CustomGradientButton button;
		// The continue button is handled through CustomGradientButton, so either gradient variant
		// in the layout gets the same font and click handler.
		if (continueTitleButton instanceof CustomDisabledGradientButton) {
			button = (CustomDisabledGradientButton) continueTitleButton;
		} else {
			button = null;
		}
		if (continueTitleButton instanceof CustomGradientButton) {
			button = (CustomGradientButton) continueTitleButton;
		}
		button.setTypeface(TFLoader.getOswaldRegular());
		button.setOnClickListener(this);

		setupTitle(purchaseModel.getActiveShowInfo().getShow());

		// Wheel widgets setup
		final WheelView wheelPrice = ((WheelView) getActivity().findViewById(R.id.wheel_price));
		// The price wheel sits on the left, so its arrow padding is on the left side; the count
		// wheel mirrors this on the right.
		wheelPrice.setCenterDrawable(R.drawable.piker_frame_left_cell);
		wheelPrice.setBackgroundResource(R.drawable.piker_frame_left_cell_bg);
		wheelPrice.setShadowPaddingLeft(getResources().getDimensionPixelSize(R.dimen.wheel_arrow_padding));
		wheelPrice.setShadowPaddingRight(getResources().getDimensionPixelSize(R.dimen.wheel_sides_padding));

		final WheelView wheelSector = ((WheelView) getActivity().findViewById(R.id.wheel_sector_block));
		wheelSector.setVisibleItems(3);
		wheelSector.setBackgroundResource(R.drawable.piker_frame_center_cell_bg);
		wheelSector.setCenterDrawable(R.drawable.piker_frame_center_cell);
		wheelSector.setShadowPaddingLeft(getResources().getDimensionPixelSize(R.dimen.wheel_sides_padding));
		wheelSector.setShadowPaddingRight(getResources().getDimensionPixelSize(R.dimen.wheel_sides_padding));

		WheelView wheelCount = ((WheelView) getActivity().findViewById(R.id.wheel_count));
		wheelCount.setCenterDrawable(R.drawable.piker_frame_right_cell);
		wheelCount.setBackgroundResource(R.drawable.piker_frame_right_cell_bg);
		wheelCount.setShadowPaddingLeft(getResources().getDimensionPixelSize(R.dimen.wheel_sides_padding));
		wheelCount.setShadowPaddingRight(getResources().getDimensionPixelSize(R.dimen.wheel_arrow_padding));

		// Without price blocks no adapters are set, so all three wheels stay empty.
		if (purchaseModel.getActiveShowInfo().getPriceBlockList() != null) {
			wheelPrice.setVisibleItems(3);
			wheelPrice.setViewAdapter(new PriceClassAdapter(getActivity()));
			// Fills the sector wheel with the blocks of the first price class before any price
			// selection.
			updateBlocks(wheelSector, 0);
			wheelPrice.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Rebuilding on every step of a drag is avoided; the rebuild is deferred to
					// onScrollingFinished.
					if (!scrolling) {
						updateBlocks(wheelSector, newValue);
					}
				}
			});

			wheelPrice.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
					// Rebuilds the sectors for the price class the wheel settled on, since changes
					// made during the drag were ignored.
					updateBlocks(wheelSector, wheelPrice.getCurrentItem());

				}
			});
			// With two or more price classes the wheel starts on the second one. Kankan WheelView
			// notifies changing listeners from setCurrentItem, so the sector wheel follows; e.g.
			// classes A, B and C start on B, showing B's blocks.
			if (wheelPrice.getViewAdapter() != null && wheelPrice.getViewAdapter().getItemsCount() > 1) {
				wheelPrice.setCurrentItem(1);
			}
			// Count rows run from 1 up to the show's ticket limit.
			wheelCount.setViewAdapter(new CountAdapter(getActivity()));
			wheelCount.setVisibleItems(3);

		}

		// WheelView titles
		final TextView wheelPriceTitle = ((TextView) getActivity().findViewById(R.id.wheel_price_title));

		final TextView wheelSectorTitle = ((TextView) getActivity().findViewById(R.id.wheel_sector_block_title));

		final TextView wheelCountTitle = ((TextView) getActivity().findViewById(R.id.wheel_count_title));

		wheelPriceTitle.setText(Utils.getString(getActivity(), R.string.wheel_price));

		wheelSectorTitle.setText(Utils.getString(getActivity(), R.string.wheel_sector));

		wheelCountTitle.setText(Utils.getString(getActivity(), R.string.wheel_quantity));

		wheelPriceTitle.setTypeface(TFLoader.getOswaldRegular());

		wheelSectorTitle.setTypeface(TFLoader.getOswaldRegular());

		wheelCountTitle.setTypeface(TFLoader.getOswaldRegular());

		// Go to back
		menuButtonLeft.setOnClickListener(this);
		menuButtonLeft.setBackgroundResource(R.drawable.button_back_states);

		// Switch find/selected
		getActivity().findViewById(R.id.btn_toggle).setOnClickListener(this);

		// Map spinner
		imageSpinner = getView(com.facebook.R.id.progress_bar);
		// The progress bar ID comes from the Facebook SDK resources and is looked up in the
		// activity; if it is absent, no spinner is shown.
		if (imageSpinner != null) {
			imageSpinner.setVisibility(View.VISIBLE);
			// One full turn about the view's center every 960 ms, repeated without end at a
			// constant rate.
			final Animation rotateAnimation = new RotateAnimation(0.f, 360.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(960);
			rotateAnimation.setFillBefore(true);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setRepeatMode(Animation.RESTART);
			// Posted so the animation starts once the spinner is attached to the view tree.
			imageSpinner.post(new Runnable() {

				@Override
				public void run() {
					imageSpinner.startAnimation(rotateAnimation);
				}
			});
		}
	}

	/**
	 * Loads an image by URI with Universal Image Loader and hands the bitmap to the given
	 * TouchImageView. It serves both the venue plan and the found-seats plan. The default
	 * configuration is initialised on each call, and the load itself is posted to the view's
	 * message queue.
	 */
	private void loadSeatImage(final TouchImageView touchImageView, final String uriString, final ImageSize imgSize) {
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
		final DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading().build();
		ImageLoader.getInstance().init(config);

		final ImageLoader imageLoader = ImageLoader.getInstance();
		touchImageView.post(new Runnable() {

			@Override
			public void run() {
				imageLoader.loadImage(uriString, imgSize, options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// The bitmap is fitted to the view's size at completion time, not to the
						// requested decode size.
						int width = touchImageView.getWidth();
						int height = touchImageView.getHeight();
						touchImageView.setImage(loadedImage, width, height);
						// Whichever image finishes first stops the spinner; later loads find it
						// gone and skip this block.
						if (imageSpinner != null && imageSpinner.getVisibility() == View.VISIBLE) {
							imageSpinner.clearAnimation();
							imageSpinner.setVisibility(View.GONE);
						}
					}
				});

			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Replaces the sector adapter with the blocks of price class newValue and selects the first
	 * block, because the old index may not exist in the new list. newValue must be a valid index
	 * into the price block list.
	 */
	private void updateBlocks(WheelView wheelSector, int newValue) {
		wheelSector.setViewAdapter(new SectorAdapter(getActivity(), purchaseModel.getActiveShowInfo().getPriceBlockList()[newValue].getBlockList()));
		wheelSector.setCurrentItem(0);
	}

	/**
	 * Rows for the left wheel, one per price block, each showing the class name on the class color
	 * together with the ticket price.
	 */
	private class PriceClassAdapter extends AbstractWheelTextAdapter {
		protected PriceClassAdapter(Context context) {
			super(context, R.layout.price_row_layout_item);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			TextView priceClass = (TextView) view.findViewById(R.id.price_class);
			MultiCurrencyTextView priceSum = (MultiCurrencyTextView) view.findViewById(R.id.price_sum);
			// The server color string gets a '#' prefix before parsing; Color.parseColor throws
			// IllegalArgumentException if the result is not a valid color.
			priceClass.setBackgroundColor(Color.parseColor("#" + purchaseModel.getActiveShowInfo().getPriceBlockList()[index].getPrice().getColor()));
			priceClass.setText(purchaseModel.getActiveShowInfo().getPriceBlockList()[index].getPrice().getPricingClass());
			priceSum.setPrice(purchaseModel.getActiveShowInfo().getPriceBlockList()[index].getPrice().getTicketPrice());
			priceSum.setMargin(MultiCurrencyTextView.Type.SECONDARY, 0, 0, 0, -3);
			priceClass.setTypeface(TFLoader.getNovecentowideBold());
			priceSum.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getOswaldBold());
			priceSum.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getOswaldBold());
			return view;
		}

		@Override
		public int getItemsCount() {
			return purchaseModel.getActiveShowInfo().getPriceBlockList().length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return purchaseModel.getActiveShowInfo().getPriceBlockList()[index].getPrice().getPricingClass();
		}

	}

	/**
	 * Rows for the middle wheel: the captions of the blocks in one price class. updateBlocks
	 * creates a fresh adapter for each class.
	 */
	private class SectorAdapter extends AbstractWheelTextAdapter {
		ArrayList<PurchaseShowInfoResponse.Blocks.Block> priceBlocks = null;

		protected SectorAdapter(Context context, ArrayList<PurchaseShowInfoResponse.Blocks.Block> priceBlocks) {
			super(context, R.layout.wheel_row_item);
			this.priceBlocks = priceBlocks;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			DynamicSizeTextView sector = (DynamicSizeTextView) view.findViewById(R.id.wheel_text_1);
			sector.setPaintTypeFace(TFLoader.getAkzidenzGroteskRoman());
			sector.setCustomText(priceBlocks.get(index).getCaption());
			return view;
		}

		@Override
		public int getItemsCount() {
			return priceBlocks.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return priceBlocks.get(index).getCaption();
		}

	}

	/**
	 * Rows for the right wheel show counts starting at 1, so index 0 means one ticket and callers
	 * add one to the current item. E.g. a ticket limit of 6 gives rows 1 to 6.
	 */
	private class CountAdapter extends AbstractWheelTextAdapter {

		private int size = 0;

		protected CountAdapter(Context context) {
			super(context, R.layout.wheel_row_item);
			this.size = purchaseModel.getActiveShowInfo().getShow().getTicketLimit();
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			TextView countCount = (TextView) view.findViewById(R.id.wheel_text_1);
			countCount.setText(String.valueOf(index + 1));
			countCount.setTypeface(TFLoader.getAkzidenzGroteskRoman());
			return view;
		}

		@Override
		public int getItemsCount() {
			return size;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Returns null; the visible number is written in getItem instead.
			return null;
		}

	}

	/**
	 * Sends a ticket search for the current wheel selection. Any existing reservation is first
	 * released in the background and its timer stopped. maxTickets caps the count, while -1 or 0
	 * leaves the chosen count unchanged.
	 */
	private void startFindTickets(PurchaseFindTicketsRequest purchaseFindTicketsRequest, int maxTickets) {
		ApiRequestWrapper wrapper = new ApiRequestWrapper();
		String processId = purchaseModel.getActiveProcessID();
		if (processId != null && processId.length() > 0) {
			wrapper.addParameter("ProcessID", processId);
			mAsynch = new PurchaseReservationReleaseAsynch(wrapper);
			mAsynch.execute();
			stopTimer();
		}
		int priceBlockIndex = getWheel(R.id.wheel_price).getCurrentItem();
		int blockIndex = getWheel(R.id.wheel_sector_block).getCurrentItem();
		int ticketCount = getWheel(R.id.wheel_count).getCurrentItem() + 1;

		String blockId = null;
		ArrayList<PurchaseShowInfoResponse.Blocks.Block> blocks = purchaseModel.getActiveShowInfo().getPriceBlockList()[priceBlockIndex].getBlockList();
		// A sector index beyond the block list stops the search with a general error dialog.
		if (blocks.size() > blockIndex) {
			blockId = blocks.get(blockIndex).getBlockID();
		} else {
			showDialog(getString(R.string.custom_dialog_error_general));
			return;
		}

		// If user requests more tickets than are available to purchase, adjust purchase amount
		if (maxTickets > 0 && maxTickets < ticketCount) {
			// E.g. maxTickets 4 with the wheel on index 5 (6 tickets) moves the wheel to index 3
			// and requests 4 tickets.
			this.getWheel(R.id.wheel_count).setCurrentItem(maxTickets - 1);
			ticketCount = maxTickets;
		}

		purchaseFindTicketsRequest.ticketCount = String.valueOf(ticketCount);
		purchaseFindTicketsRequest.blockId = blockId;
		// Both paths that reach this method sit behind the login check in onClick.
		purchaseFindTicketsRequest.userId = String.valueOf(app.getUserId_2());
		showProgressDialog();
		// Registering this fragment before findTickets routes the result to
		// purchaseFindTicketsLoaded or purchaseFindTicketsError.
		purchaseModel.setPurchaseFindTicketsListener(this);
		purchaseModel.findTickets(purchaseFindTicketsRequest);
	}

	/**
	 * Lists the presale captions; the picked position comes back through onDialogListSelection.
	 */
	private void showPresaleSelectionActionSheet() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		DaldatroListDialogFragment.newInstance(getPreSaleCaptionArray(), getTag(), true).show(fm, "DialogTAG");
	}

	/**
	 * Null presales are skipped, so the caption list can be shorter than the presale array.
	 */
	private String[] getPreSaleCaptionArray() {
		ArrayList<String> captionArray = new ArrayList<String>();
		for (PurchaseShowInfoResponse.PreSales.PreSale preSale : purchaseModel.getActiveShowInfo().getPreSaleArray()) {
			if (preSale != null) {
				captionArray.add(preSale.getPresaleCaption());
			}
		}
		return captionArray.toArray(new String[captionArray.size()]);
	}

	/**
	 * Checks and prompts for the presale at index which. A loyalty-club presale requires the user
	 * to belong to a club with the same ID, otherwise an attention dialog ends the flow. The
	 * prompt shows the valid-from date, and accepting it searches with that presale's ID and its
	 * max ticket count.
	 */
	private void showPresaleDialogWithPresaleIndex(int which) {

		final PurchaseShowInfoResponse.PreSales.PreSale preSale = purchaseModel.getActiveShowInfo().getPreSaleArray().get(which);
		Utils.print("Show msg" + preSale.getPresaleCaption());
		// A club ID of 0 or less means the presale has no club restriction.
		if (preSale.getLoyaltyClubID() > 0) {
			boolean isLoyaltyClubFound = false;
			UserInfoResponse userResponse = app.getUserDetailInfoResponse();
			// Missing user details or a missing club list count as not being a member.
			if (userResponse != null) {
				ArrayList<UserInfoResponse.LoyaltyClub> clubArray = userResponse.getLoyaltyClubArray();
				if (clubArray != null) {
					for (UserInfoResponse.LoyaltyClub club : clubArray) {
						if (club.getLoyaltyClubID() == preSale.getLoyaltyClubID()) {
							isLoyaltyClubFound = true;
							break;
						}
					}
				}
			}
			if (!isLoyaltyClubFound) {
				showDialog(String.format(Utils.getString(getActivity(), R.string.purchase_presale_id_not_found), preSale.getPresaleCaption()), Utils.getString(getActivity(), R.string.purchase_attention));
				return;

			}
		}
		// If the date fails to parse, the message is formatted with an empty date.
		String presaleValidDate = "";
		try {
			presaleValidDate = Utils.getShortDateFromString(preSale.getValidFrom());
		} catch (ParseException e) {
			e.printStackTrace();
			Utils.print("Valid date parsing error");
		}
		String dialogMessage = String.format(Utils.getString(getActivity(), R.string.purchase_valid_from), presaleValidDate);

		IDialogInputListener dialogInputListener = new IDialogInputListener() {

			@Override
			public void inputEntered(String inputString) {
				PurchaseFindTicketsRequest purchaseFindTicketsRequest = new PurchaseFindTicketsRequest();
				purchaseFindTicketsRequest.presaleID = String.valueOf(preSale.getPresaleID());
				purchaseFindTicketsRequest.presaleCode = inputString;
				startFindTickets(purchaseFindTicketsRequest, preSale.getMaxTix());
			}

			@Override
			public void confirmed() {
				PurchaseFindTicketsRequest purchaseFindTicketsRequest = new PurchaseFindTicketsRequest();
				purchaseFindTicketsRequest.presaleID = String.valueOf(preSale.getPresaleID());
				purchaseFindTicketsRequest.presaleCode = "";
				startFindTickets(purchaseFindTicketsRequest, preSale.getMaxTix());
			}
		};

		DaldatroInputDialogFragment daldatroInputDialogFragment;
		// A code presale gets the code title and false as the last argument; every other type gets
		// the no-code title and true.
		if (preSale.getPresaleTypeID() == PurchaseShowInfoResponse.PreSales.PreSale.CODE) {
			String dialogTitle = Utils.getString(getActivity(), R.string.purchase_input_title_code);
			daldatroInputDialogFragment = new DaldatroInputDialogFragment(dialogInputListener, "DialogTAG", dialogMessage, dialogTitle, false);
		} else {
			String dialogTitle = Utils.getString(getActivity(), R.string.purchase_input_title_no_code);
			daldatroInputDialogFragment = new DaldatroInputDialogFragment(dialogInputListener, "DialogTAG", dialogMessage, dialogTitle, true);
		}

		daldatroInputDialogFragment.show(getFragmentManager(), "DialogTAG");
	}

	/**
	 * Looks wheels up by ID in the activity's view tree, so their current items reflect what the
	 * user has set.
	 */
	private WheelView getWheel(int id) {
		return (WheelView) getActivity().findViewById(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the release started by startFindTickets if it is still running; the release from
		// finishPurchaseProcess is not tracked here.
		if (mAsynch != null) {
			mAsynch.cancel(true);
		}

	}

	/**
	 * Looks a view up by ID in the activity rather than in the fragment's root; returns null when
	 * the ID is absent.
	 */
	private View getView(int id) {
		return getActivity().findViewById(id);
	}

	@Override
	public void onTimerFinished() {
		super.onTimerFinished();
		purchaseModel.cancelFindTickets();
		resetUi();
	}

	/**
	 * Returns the screen to its pre-search state. Continue is disabled, the found-seats plan is
	 * hidden with its zoom reset, the general plan is reset and shown, and the seat info and
	 * toggle are hidden.
	 */
	private void resetUi() {
		CustomDisabledGradientButton continueButton = ((CustomDisabledGradientButton) getActivity().findViewById(R.id.continue_title_btn));
		continueButton.setStateEnabled(false);

		TouchImageView currentMap = (TouchImageView) getActivity().findViewById(R.id.image_seats_plan_found);
		currentMap.resetMatrix();
		currentMap.setVisibility(View.INVISIBLE);
		currentMap = (TouchImageView) getActivity().findViewById(R.id.image_seats_plan);
		currentMap.resetMatrix();
		currentMap.setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.seat_info_found).setVisibility(View.INVISIBLE);
		ToggleButton toggleButton = ((ToggleButton) getActivity().findViewById(R.id.btn_toggle));
		// Unchecked matches the found-plan side of the toggle branch in onClick; the toggle stays
		// hidden until a search succeeds.
		toggleButton.setChecked(false);
		toggleButton.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continue_title_btn: {
			PurchaseOrderCreateRequest purchaseOrderCreateRequest = new PurchaseOrderCreateRequest();
			int priceBlockIndex = getWheel(R.id.wheel_price).getCurrentItem();
			int blockIndex = getWheel(R.id.wheel_sector_block).getCurrentItem();
			int ticketCount = getWheel(R.id.wheel_count).getCurrentItem() + 1;

			// Data that was used for finding tickets
			PurchaseFindTicketsRequest purchaseFindTicketsRequest = purchaseModel.getPurchaseFindTicketsRequest();

			// The order goes ahead directly only when the current block and count equal those of
			// the last search; e.g. searching for 2 tickets and then setting 3 leads to the
			// CONTINUE_OLD_TICKETS_BACK confirm dialog.
			if (purchaseModel.getActiveShowInfo().getPriceBlockList()[priceBlockIndex].getBlockList().get(blockIndex).getBlockID().equals(purchaseFindTicketsRequest.blockId)
					&& String.valueOf(ticketCount).equals(purchaseFindTicketsRequest.ticketCount)) {
				// The user ID is taken from the last search request, whereas the confirm path in
				// dialogConfirmed uses the current app user ID.
				purchaseOrderCreateRequest.userId = purchaseFindTicketsRequest.userId;
				purchaseOrderCreateRequest.showId = purchaseModel.getActiveShowInfo().getShow().getShowID();

				// The presale and process IDs come from the last search response, so the order
				// refers to the seats that search reserved.
				purchaseOrderCreateRequest.presaleId = purchaseModel.getPurchaseFindTicketsResponse().getData().getRoot().getPresaleID();
				purchaseOrderCreateRequest.presaleCodeId = purchaseModel.getPurchaseFindTicketsResponse().getData().getRoot().getPresaleCodeID();
				purchaseOrderCreateRequest.processId = purchaseModel.getPurchaseFindTicketsResponse().getData().getRoot().getProcessID();

				showProgressDialog();
				// Results return to orderCreationLoaded or orderCreationError.
				purchaseModel.setPurchaseOrderCreatedListener(this);
				purchaseModel.createOrder(purchaseOrderCreateRequest);
			} else {
				// Dialog to confirm that we are sure that we want change params before continue
				showDialogConfirm(Utils.getString(getActivity(), R.string.purchase_dialog_tickets_changed_release_body), Utils.getString(getActivity(), R.string.purchase_dialog_tickets_changed_release_title), CONTINUE_OLD_TICKETS_BACK);
			}

			break;
		}
		case R.id.menu_button: {
			goBack();
			break;
		}
		case R.id.btn_toggle: {
			ToggleButton button = (ToggleButton) getActivity().findViewById(R.id.btn_toggle);
			View generalPlan = getView(R.id.image_seats_plan);
			View foundPlan = getView(R.id.image_seats_plan_found);
			// Checked shows the general plan and unchecked shows the found seats; the plan being
			// shown is recentered.
			if (button.isChecked()) {
				generalPlan.setVisibility(View.VISIBLE);
				foundPlan.setVisibility(View.INVISIBLE);
				((TouchImageView) generalPlan).center();
			} else {
				foundPlan.setVisibility(View.VISIBLE);
				generalPlan.setVisibility(View.INVISIBLE);
				((TouchImageView) foundPlan).center();
			}
			break;
		}
		case R.id.find_title_btn: {
			// Searching requires a logged-in user; LOGIN_DIALOG opens login.
			if (app.getUserId_2() == null) {
				showDialogConfirm(Utils.getString(getActivity(), R.string.purchase_login_message_body), Utils.getString(getActivity(), R.string.purchase_login_message_title), LOGIN_DIALOG);
			} else if (purchaseModel.getActiveShowInfo().getShow().getIsShowOnPresale() > 0 && purchaseModel.getActiveShowID() != null
					&& purchaseModel.getActivePresaleId() == null && !"0".equals(purchaseModel.getActivePresaleId())) {
				startFindTicketsButtonClick();
			} else {
				// Otherwise the stored presale ID and code are reused and no ticket cap applies
				// (-1).
				PurchaseFindTicketsRequest purchaseFindTicketsRequest = new PurchaseFindTicketsRequest();
				purchaseFindTicketsRequest.presaleID = purchaseModel.getActivePresaleId();
				purchaseFindTicketsRequest.presaleCode = purchaseModel.getActivePresaleCodeId();
				startFindTickets(purchaseFindTicketsRequest, -1);
			}

			break;
		}
		default:
			break;
		}

	}

	private void startFindTicketsButtonClick() {
		// A single presale goes straight to its input dialog; any other count opens the list
		// dialog.
		boolean isOnlyOnePresale = purchaseModel.getActiveShowInfo().getPreSaleArray().size() == 1 ? true : false;
		if (isOnlyOnePresale) {
			showPresaleDialogWithPresaleIndex(0);
		} else {
			showPresaleSelectionActionSheet();
		}
	}

	@Override
	public void purchaseFindTicketsLoaded(PurchaseFindTicketsResponse purchaseFindTicketsResponse) {
		dismissProgressDialog();
		resetUi();
		CustomDisabledGradientButton continueButton = ((CustomDisabledGradientButton) getActivity().findViewById(R.id.continue_title_btn));
		continueButton.setStateEnabled(true);

		TextView seatInfo = (TextView) getActivity().findViewById(R.id.seat_info_found);
		if (seatInfo != null) {
			seatInfo.setTypeface(TFLoader.getOswaldLight());
			seatInfo.setVisibility(View.VISIBLE);
		}
		TouchImageView foundMap = ((TouchImageView) getActivity().findViewById(R.id.image_seats_plan_found));

		final ImageSize imgSize = new ImageSize(foundMap.getWidth(), foundMap.getHeight());
		String tempDirPath = DaldatroApplication.getContext().getCacheDir().getAbsolutePath();
		// The path is the cache directory path with IMAGE_NAME appended directly.
		File file = new File(tempDirPath + IMAGE_NAME);
		String filePath = Uri.fromFile(file).toString();
		loadSeatImage(foundMap, filePath, imgSize);

		getActivity().findViewById(R.id.image_seats_plan).setVisibility(View.INVISIBLE);
		foundMap.setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.btn_toggle).setVisibility(View.VISIBLE);

		updateTimer(purchaseFindTicketsResponse.getData().getRoot().getTimeStamp());

	}

	@Override
	public void purchaseFindTicketsError(String error) {
		dismissProgressDialog();
		resetUi();
		stopTimer();
		showDialog(error);
	}

	@Override
	public void orderCreationLoaded(PurchaseCreateOrderResponse purchaseCreateOrderResponse) {
		dismissProgressDialog();
		stopTimer();
		pushFragment(new PurchaseTicketsInfoFragment(purchaseModel), "buyTickets3TAG", true);
	}

	@Override
	public void orderCreationError(String error) {
		dismissProgressDialog();
		resetUi();
		stopTimer();
		showDialog(error);
	}

	@Override
	public void onDialogListSelection(int which) {
		showPresaleDialogWithPresaleIndex(which);
	}

	@Override
	public void onRequestExceptionFail(String exception) {
		super.onRequestExceptionFail(exception);
		resetUi();
	}

	@Override
	public void dialogConfirmed(int actionCode) {
		// LOGIN_DIALOG opens login, CONTINUE_OLD_TICKETS_BACK orders the seats from the last search
		// despite the changed wheels, END_PURCHASE_DIALOG_BACK releases the reservation and leaves.
		super.dialogConfirmed();
		switch (actionCode) {
		case LOGIN_DIALOG: {
			pushFragment(new LoginFragment(LoginFragment.AFTER_LOGIN_DOWNLOAD_USER_INFO), "loginTag", true);
			break;
		}
		case CONTINUE_OLD_TICKETS_BACK: {
			// Orders the seats held by the last search; the current wheel values are not read
			// here.
			PurchaseOrderCreateRequest purchaseOrderCreateRequest = new PurchaseOrderCreateRequest();
			purchaseOrderCreateRequest.userId = String.valueOf(app.getUserId_2());
			purchaseOrderCreateRequest.showId = purchaseModel.getActiveShowInfo().getShow().getShowID();
			purchaseOrderCreateRequest.presaleId = purchaseModel.getPurchaseFindTicketsResponse().getData().getRoot().getPresaleID();
			purchaseOrderCreateRequest.presaleCodeId = purchaseModel.getPurchaseFindTicketsResponse().getData().getRoot().getPresaleCodeID();
			purchaseOrderCreateRequest.processId = purchaseModel.getPurchaseFindTicketsResponse().getData().getRoot().getProcessID();

			showProgressDialog();
			purchaseModel.setPurchaseOrderCreatedListener(this);
			purchaseModel.createOrder(purchaseOrderCreateRequest);
			break;
		}
		case END_PURCHASE_DIALOG_BACK: {
			// Releases the reservation, then calls the activity's goBack directly, bypassing this
			// fragment's goBack and its release prompt.
			finishPurchaseProcess();
			((MainActivity) getActivity()).goBack();
			break;
		}
		default:
			break;
		}
	}

	/* === PURCHASE RELEASE  ===*/
	private void finishPurchaseProcess() {
		// Releases the active reservation in the background and stops the timer. The task is not
		// kept in mAsynch, so onDestroy does not cancel it. Without a process ID nothing is sent.
		ApiRequestWrapper purchaseReleaseSaleWrapper = new ApiRequestWrapper();
		String processId = purchaseModel.getActiveProcessID();
		if (processId != null && processId.length() > 0) {
			purchaseReleaseSaleWrapper.addParameter("ProcessID", processId);
			PurchaseReservationReleaseAsynch releaseSaleAsynch = new PurchaseReservationReleaseAsynch(purchaseReleaseSaleWrapper);
			releaseSaleAsynch.execute();
			stopTimer();
		} else {
			Utils.print("Can not release sale, process id null");
		}

	}
}
