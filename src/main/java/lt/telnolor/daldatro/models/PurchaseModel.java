/*
 * Runs one ticket purchase as a chain of asynchronous API calls: load show info, find tickets,
 * create a reservation, confirm it, optionally apply or remove discounts, then confirm payment.
 * Each public step fills an ApiRequestWrapper with named parameters and starts an async task,
 * passing this model as the callback. The callback methods store the response, move the status
 * forward, and pass the outcome to the caller's listener for that step, then clear that listener.
 * Later steps read IDs from earlier stored responses, so the steps must run in order, and the
 * caller sets each step's listener before starting it.
 */
package lt.telnolor.daldatro.models;

import android.util.Log;

import lt.telnolor.daldatro.asynctasks.DiscountApplyAsynch;
import lt.telnolor.daldatro.asynctasks.DiscountRemoveAsynch;
import lt.telnolor.daldatro.asynctasks.PurchaseConfirmOrderAsynch;
import lt.telnolor.daldatro.asynctasks.PurchaseFindTicketsAsynch;
import lt.telnolor.daldatro.asynctasks.PurchasePaymentConfirmAsynch;
import lt.telnolor.daldatro.asynctasks.PurchaseReservationCreateAsynch;
import lt.telnolor.daldatro.asynctasks.PurchaseShowInfoAsynch;
import lt.telnolor.daldatro.data.PurchaseConfirmOrderResponse;
import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;
import lt.telnolor.daldatro.data.PurchaseFindTicketsResponse;
import lt.telnolor.daldatro.data.PurchasePaymentConfirmResponse;
import lt.telnolor.daldatro.data.PurchaseShowInfoResponse;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IPurchaseConfirmOrderListener;
import lt.telnolor.daldatro.interfaces.IPurchaseDiscountApplyListener;
import lt.telnolor.daldatro.interfaces.IPurchaseDiscountRemoveListener;
import lt.telnolor.daldatro.interfaces.IPurchaseFindTicketsListener;
import lt.telnolor.daldatro.interfaces.IPurchaseOrderCreateListener;
import lt.telnolor.daldatro.interfaces.IPurchasePaymentConfirmListener;
import lt.telnolor.daldatro.interfaces.IPurchaseShowInfoListener;
import lt.telnolor.daldatro.requests.PurchaseConfirmOrderRequest;
import lt.telnolor.daldatro.requests.PurchaseConfirmPaymentRequest;
import lt.telnolor.daldatro.requests.PurchaseDiscountApplyRequest;
import lt.telnolor.daldatro.requests.PurchaseDiscountRemoveRequest;
import lt.telnolor.daldatro.requests.PurchaseFindTicketsRequest;
import lt.telnolor.daldatro.requests.PurchaseOrderCreateRequest;
import lt.telnolor.daldatro.requests.PurchaseShowInfoRequest;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.tiketaapp.model.reservation.ReservationsController;

/**
 * Acts as the callback for every task it starts, so it sits between the async tasks and the
 * caller's per-step listeners. It holds the state of one purchase across calls.
 */
public class PurchaseModel implements IPurchaseShowInfoListener,
		IPurchaseFindTicketsListener, IPurchaseOrderCreateListener,
		IPurchaseConfirmOrderListener, IPurchasePaymentConfirmListener, IPurchaseDiscountApplyListener, IPurchaseDiscountRemoveListener {

	private static final String TAG = PurchaseModel.class.getSimpleName();
	/**
	 * The last response from each step; later steps and the public getters read IDs from these.
	 */
	private PurchaseShowInfoResponse mPurchaseShowInfoResponse;
	private PurchaseFindTicketsResponse mPurchaseFindTicketsResponse;
	private PurchaseCreateOrderResponse mPurchaseOrderCreatedResponse;
	/**
	 * The two discount responses also replace mPurchaseOrderCreatedResponse on success, so the
	 * order seen afterwards includes the discount change.
	 */
	private PurchaseCreateOrderResponse mPurchaseDiscountApplyResponse;
	private PurchaseCreateOrderResponse mPurchaseDiscountRemoveResponse;
	private PurchaseConfirmOrderResponse mPurchaseConfirmOrderResponse;
	private PurchasePaymentConfirmResponse mPaymentConfirmResponse;

	/**
	 * The requests as passed in; the find-tickets request also supplies block and user IDs to
	 * createOrder.
	 */
	private PurchaseShowInfoRequest mPurchaseShowInfoRequest;
	private PurchaseFindTicketsRequest mPurchaseFindTicketsRequest;
	private PurchaseOrderCreateRequest mPurchaseOrderCreateRequest;
	private PurchaseConfirmOrderRequest mConfirmOrderRequest;
	private PurchaseConfirmPaymentRequest mConfirmPaymentRequest;
	
	/**
	 * One listener per step. Each receives at most one outcome per registration and is then set to
	 * null; onRequestExceptionFail notifies whichever ones are still set.
	 */
	private IPurchaseShowInfoListener mIPurchaseShowInfoListener;
	private IPurchaseFindTicketsListener mIPurchaseFindTicketsListener;
	private IPurchaseOrderCreateListener mIPurchaseOrderCreateListener;
	private IPurchaseConfirmOrderListener mIPurchaseConfirmOrderListener;
	private IPurchaseDiscountApplyListener mPurchaseDiscountApplyListener;
	private IPurchaseDiscountRemoveListener mPurchaseDiscountRemoveListener;
	private IPurchasePaymentConfirmListener mPurchasePaymentConfirmListener;

	/**
	 * Kept so the caller can reach the resume task through getResumePurchaseConfirmOrderAsync.
	 */
	private PurchaseConfirmOrderAsynch resumeConfirmOrderAsynch;
	/**
	 * resumePurchaseConfirmOrder acts only while the status is still NotStarted.
	 */
	private PurchaseModelStatus mPurchaseModelStatus = PurchaseModelStatus.NotStarted;
	
	/**
	 * Reservation info taken from the latest create, confirm or discount response.
	 */
	private PurchaseCreateOrderResponse.ResInfo mReservationInfo;
	
	private PurchaseDiscountApplyRequest purchaseDiscountApplyRequest;
	private PurchaseDiscountRemoveRequest purchaseDiscountRemoveRequest;

	private PurchaseShowInfoResponse.PreSales.PreSale activePresale;

	private long mTimeLeftStamp;

	/**
	 * Only stored and returned through setReservation and isReservation.
	 */
	private boolean reservation;

	public PurchaseModel() {
	}

	/**
	 * A null request still starts the task, just without EID and ShowID parameters.
	 */
	public void startPurchase(PurchaseShowInfoRequest request) {
		mPurchaseShowInfoRequest = request;
		ApiRequestWrapper purchaseShowInfoRequest = new ApiRequestWrapper();
		if (request != null) {
			purchaseShowInfoRequest.addParameter("EID",
					String.valueOf(request.eventId));
			purchaseShowInfoRequest.addParameter("ShowID",
					String.valueOf(request.showId));
		}
		// Passing this model as the callback makes purchaseShowInfoLoaded or an error method run
		// when the task finishes.
		new PurchaseShowInfoAsynch(PurchaseModel.this,
				purchaseShowInfoRequest).execute();
	}

	/**
	 * The response is stored and the status set to Started before the check, so both happen even
	 * for a show without an ID. Success needs a show object with a non-empty ShowID.
	 */
	@Override
	public void purchaseShowInfoLoaded(PurchaseShowInfoResponse response) {
		mPurchaseShowInfoResponse = response;
		mPurchaseModelStatus = PurchaseModelStatus.Started;
		boolean success = (mPurchaseShowInfoResponse.getShow() != null)
				&& (Utils.isNotEmpty(mPurchaseShowInfoResponse.getShow()
						.getShowID()));
		if (success) {
			if (mIPurchaseShowInfoListener != null) {
				mIPurchaseShowInfoListener
						.purchaseShowInfoLoaded(mPurchaseShowInfoResponse);
				mIPurchaseShowInfoListener = null;
			}
		} else {
			if (mIPurchaseShowInfoListener != null) {
				mIPurchaseShowInfoListener.purchaseShowInfoError();
				mIPurchaseShowInfoListener = null;
			}
		}
	}

	@Override
	public void purchaseShowInfoError() {
		if (mIPurchaseShowInfoListener != null) {
			mIPurchaseShowInfoListener.purchaseShowInfoError();
			mIPurchaseShowInfoListener = null;
		}
	}

	/**
	 * The show ID comes from the stored show info, not from the request, so without a loaded show
	 * the ShowID parameter gets null.
	 */
	public void findTickets(PurchaseFindTicketsRequest request) {
		String activeShowID = getActiveShowID();
		mPurchaseFindTicketsRequest = request;
		ApiRequestWrapper findTicketsRequest = new ApiRequestWrapper();
		if (request != null) {
			findTicketsRequest.addParameter("BlockID", request.blockId);
			findTicketsRequest.addParameter("ShowID", activeShowID);
			findTicketsRequest.addParameter("TicketCount", request.ticketCount);
			findTicketsRequest.addParameter("UID", request.userId);
			// The presale pair is sent only when a code is given; PresaleID itself is not checked.
			if (request.presaleCode != null) {
				findTicketsRequest.addParameter("PresaleID", request.presaleID);
				findTicketsRequest.addParameter("PresaleCode", request.presaleCode);
			}
		}

		PurchaseFindTicketsAsynch purchaseFindTickets = new PurchaseFindTicketsAsynch(PurchaseModel.this, findTicketsRequest);
		// After an earlier search, its ProcessID is added to the wrapper before execute.
		// cancelFindTickets clears that response, so the next search adds no ProcessID.
		if (mPurchaseFindTicketsResponse != null) {
			findTicketsRequest.addParameter("ProcessID", mPurchaseFindTicketsResponse.getData().getRoot().getProcessID());
		}

		purchaseFindTickets.execute();
	}

	public void setPurchaseOrderCreatedListener(
			IPurchaseOrderCreateListener listener) {
		mIPurchaseOrderCreateListener = listener;
	}

	/**
	 * The response is stored even on failure, so the next findTickets call sends its ProcessID. A
	 * ProcessID of null or "0" counts as no tickets found: "0" reports an empty error message, and
	 * the status stays unchanged. Only a real ID moves the status to TicketsReceived.
	 */
	@Override
	public void purchaseFindTicketsLoaded(PurchaseFindTicketsResponse response) {
		mPurchaseFindTicketsResponse = response;
		String processID = response.getData()
				.getRoot().getProcessID();
		boolean success = (processID != null)
				&& (!processID.equals("0"));
		if (success) {
			mPurchaseModelStatus = PurchaseModelStatus.TicketsReceived;
			if (mIPurchaseFindTicketsListener != null) {
				mIPurchaseFindTicketsListener
						.purchaseFindTicketsLoaded(response);
				mIPurchaseFindTicketsListener = null;
			}
		} else {
			if (mIPurchaseFindTicketsListener != null) {
				mIPurchaseFindTicketsListener.purchaseFindTicketsError("");
				mIPurchaseFindTicketsListener = null;
			}
		}
	}

	@Override
	public void purchaseFindTicketsError(String errorMessage) {
		if (mIPurchaseFindTicketsListener != null) {
			mIPurchaseFindTicketsListener.purchaseFindTicketsError(errorMessage);
			mIPurchaseFindTicketsListener = null;
		}
	}

	/**
	 * Needs both the show info and find-tickets responses. The block, show, process and user IDs
	 * on the caller's request are overwritten from stored state, so only the presale values are
	 * taken from the request as given.
	 */
	public void createOrder(PurchaseOrderCreateRequest request) {
		if (mPurchaseShowInfoResponse != null
				&& mPurchaseFindTicketsResponse != null) {
			request.blockId = getActiveBlockId();
			request.showId = getActiveShowID();
			request.processId = getActiveProcessID();
			request.userId = getActiveUserId();
			
			mPurchaseOrderCreateRequest = request;

			ApiRequestWrapper createPurchaserequest = new ApiRequestWrapper();
			createPurchaserequest.addParameter("BlockID", request.blockId);
			createPurchaserequest.addParameter("ShowID", request.showId);
			createPurchaserequest.addParameter("ProcessID", request.processId);
			createPurchaserequest.addParameter("UID", request.userId);
			createPurchaserequest.addParameter("PresaleCode", request.presaleCodeId);
			createPurchaserequest.addParameter("PresaleID", request.presaleId);
			
			new PurchaseReservationCreateAsynch(PurchaseModel.this,
					createPurchaserequest).execute();

		} else {
			// This is called without a null check, so the order-create listener must be set before
			// calling createOrder.
			mIPurchaseOrderCreateListener.orderCreationError("");
			mIPurchaseOrderCreateListener = null;
		}
	}

	/**
	 * The reservation info is stored before the check, so a response with ID "0" still becomes the
	 * active info, and getActiveReservationID then returns "0". Success needs a reservation ID
	 * that is neither null nor "0".
	 */
	@Override
	public void orderCreationLoaded(PurchaseCreateOrderResponse response) {
		mPurchaseOrderCreatedResponse = response;
		setActiveOrderInfo(mPurchaseOrderCreatedResponse.getResInfo());
		String activeResID = mPurchaseOrderCreatedResponse.getResInfo().getReservationID();
		boolean success = (activeResID != null)
				&& (!activeResID.equals("0"));
		if (success) {
			setPurchaseStatus(PurchaseModelStatus.OrderCreated);
			mIPurchaseOrderCreateListener
					.orderCreationLoaded(mPurchaseOrderCreatedResponse);
			mIPurchaseOrderCreateListener = null;
		} else {
			mIPurchaseOrderCreateListener.orderCreationError("");
			mIPurchaseOrderCreateListener = null;
		}
	}

	@Override
	public void orderCreationError(String errorMessage) {
		mIPurchaseOrderCreateListener.orderCreationError(errorMessage);
		mIPurchaseOrderCreateListener = null;
	}

	/**
	 * The guard needs a non-empty show ID, process ID and reservation ID from the earlier steps;
	 * if any is empty the listener gets an empty error at once. Only request.ReservationID is
	 * sent, not the active reservation ID.
	 */
	public void confirmOrder(PurchaseConfirmOrderRequest request, boolean timeExtend) {
        if (!Utils.isNotEmpty(getActiveShowID()) ||
		!Utils.isNotEmpty(getActiveProcessID()) ||
		        !Utils.isNotEmpty(getActiveReservationID())) {
		    Log.d(TAG, "Missing confirm order data");
			mIPurchaseConfirmOrderListener.orderConfirmError("");
			mIPurchaseConfirmOrderListener = null;
			return;
		}

		mConfirmOrderRequest = request;
		ApiRequestWrapper confirmRequest = new ApiRequestWrapper();
		confirmRequest.addParameter("ReservationID", request.ReservationID);

		PurchaseConfirmOrderAsynch confirmOrderAsynch = new PurchaseConfirmOrderAsynch(PurchaseModel.this, confirmRequest);
		// timeExtend only picks the endpoint; the parameters are the same for both.
		if(timeExtend) {
			confirmOrderAsynch.setRequest("Purchase/Reservation/ConfirmDetailsTimeExtend");
		} else {
			confirmOrderAsynch.setRequest("Purchase/Reservation/ConfirmDetails");
		}
		confirmOrderAsynch.execute();
	}

	/**
	 * Confirms an existing reservation by number while this model has not loaded a show. A value
	 * of 0 or less, or any other status, does nothing. The result arrives in orderConfirmLoaded,
	 * which calls the confirm-order listener, so that listener must be set first.
	 */
	public void resumePurchaseConfirmOrder(int reservation) {
		if (reservation > 0 && mPurchaseModelStatus == PurchaseModelStatus.NotStarted) {
			ApiRequestWrapper confirmRequest = new ApiRequestWrapper();
			confirmRequest.addParameter("ReservationID", String.valueOf(reservation));
			resumeConfirmOrderAsynch = new PurchaseConfirmOrderAsynch(this, confirmRequest);
			resumeConfirmOrderAsynch.execute();
		}
	}

	/**
	 * Returns null until resumePurchaseConfirmOrder has started a task.
	 */
	public PurchaseConfirmOrderAsynch getResumePurchaseConfirmOrderAsync() {
        return resumeConfirmOrderAsynch;
	}

	/**
	 * Success means a non-empty reservation ID in ResInfo. That info becomes the active order, and
	 * the status becomes OrderConfirmed.
	 */
	@Override
	public void orderConfirmLoaded(PurchaseConfirmOrderResponse response) {

		mPurchaseConfirmOrderResponse = response;
		String resID = null;
		if (mPurchaseConfirmOrderResponse.getResInfo() != null) {
			resID = mPurchaseConfirmOrderResponse.getResInfo().getReservationID();
		}
		if (Utils.isNotEmpty(resID)) {
			setActiveOrderInfo(mPurchaseConfirmOrderResponse.getResInfo());
			mPurchaseModelStatus = PurchaseModelStatus.OrderConfirmed;
			mIPurchaseConfirmOrderListener
					.orderConfirmLoaded(mPurchaseConfirmOrderResponse);
			mIPurchaseConfirmOrderListener = null;

            // Syncs only when confirmOrder has stored a request, so a confirm started only through
            // resumePurchaseConfirmOrder skips the reservation sync.
            if (mConfirmOrderRequest != null) {
                ReservationsController.getInstance().sync(null, ReservationsController.Method.RESERVATION_ONLY, resID);
            }
		} else {
			mIPurchaseConfirmOrderListener.orderConfirmError("");
			mIPurchaseConfirmOrderListener = null;
		}
	}

	@Override
	public void orderConfirmError(String errorMessage) {
		mIPurchaseConfirmOrderListener.orderConfirmError(errorMessage);
		mIPurchaseConfirmOrderListener = null;
	}

	/**
	 * Needs a non-empty ReservationID on the request and a stored confirm-order response, so
	 * payment can only follow a loaded confirmation. The numeric fields are sent as strings via
	 * String.valueOf.
	 */
	public void confirmPayment(PurchaseConfirmPaymentRequest request) {
		if(!Utils.isNotEmpty(request.ReservationID) ||
				mPurchaseConfirmOrderResponse == null){
            Log.d(TAG, "Missing confirm payment data");
			mPurchasePaymentConfirmListener.paymentConfirmError("");
			mPurchasePaymentConfirmListener = null;
			return;
		}
		mConfirmPaymentRequest = request;

		ApiRequestWrapper confirmRequest = new ApiRequestWrapper();
		confirmRequest.addParameter("ReservationID", request.ReservationID);
		confirmRequest.addParameter("PaymentTypeID", String.valueOf(request.PaymentTypeID));
		confirmRequest.addParameter("PaymentID", String.valueOf(request.PaymentID));
		confirmRequest.addParameter("UID", String.valueOf(request.userId));
		PurchasePaymentConfirmAsynch paymentConfirmAsynch = new PurchasePaymentConfirmAsynch(PurchaseModel.this,confirmRequest);
		paymentConfirmAsynch.execute();
	}

	/**
	 * Any non-null response counts as success, and the status is left as it is. Afterwards the
	 * active reservation, which prefers the confirm-order ID, is synced.
	 */
	@Override
	public void paymentConfirmLoaded(PurchasePaymentConfirmResponse paymentConfirmResponse) {
		mPaymentConfirmResponse = paymentConfirmResponse;

		if (paymentConfirmResponse != null) {
			mPurchasePaymentConfirmListener.paymentConfirmLoaded(mPaymentConfirmResponse);
			mPurchasePaymentConfirmListener = null;

			if (getActiveReservationID() != null) {
				ReservationsController.getInstance().sync(null, ReservationsController.Method.RESERVATION_ONLY, getActiveReservationID());
			}
		} else {
			mPurchasePaymentConfirmListener.paymentConfirmError("");
			mPurchasePaymentConfirmListener = null;
		}
	}

	@Override
	public void paymentConfirmError(String errorMessage) {
		// The listener may already be cleared by an earlier outcome, hence the null check.
		if (mPurchasePaymentConfirmListener != null) {
			mPurchasePaymentConfirmListener.paymentConfirmError("");
			mPurchasePaymentConfirmListener = null;
		}
	}

	/**
	 * The listener is stored before the guard so that the guard can report to it. The guard is the
	 * same show, process and reservation check as confirmOrder. The active reservation ID is sent,
	 * not one from the request, and ServiceID is optional.
	 */
	public void applyDiscount(PurchaseDiscountApplyRequest request, IPurchaseDiscountApplyListener listener) {
		mPurchaseDiscountApplyListener = listener;
		Log.d(TAG, "Applying Discount" + request.toString());
		if(!Utils.isNotEmpty(getActiveShowID()) ||
				!Utils.isNotEmpty(getActiveProcessID()) ||
				!Utils.isNotEmpty(getActiveReservationID())) {
			Log.d(TAG, "Missing confirm payment data");
			if (mPurchaseDiscountApplyListener != null) {
				mPurchaseDiscountApplyListener.onPurchaseDiscountApplyError("");
				mPurchaseDiscountApplyListener = null;
			}
			return;
		}

		purchaseDiscountApplyRequest = request;

		ApiRequestWrapper discountApplyRequest = new ApiRequestWrapper();
		discountApplyRequest.addParameter("ReservationID", getActiveReservationID());
		discountApplyRequest.addParameter("DiscountID", request.DiscountID);
		if (request.ServiceID != null) {
			discountApplyRequest.addParameter("ServiceID", request.ServiceID);
		}
		discountApplyRequest.addParameter("DiscountCardNo", request.DiscountCardNo);
		discountApplyRequest.addParameter("TicketCount", request.TicketCount);

		DiscountApplyAsynch discountApplyAsynch = new DiscountApplyAsynch(PurchaseModel.this,discountApplyRequest);
		discountApplyAsynch.execute();
	}

	/**
	 * On success the discounted order replaces the created-order response and the status returns
	 * to OrderCreated, even if it was OrderConfirmed. Note that getActiveReservationID still
	 * prefers a stored confirm-order response.
	 */
	@Override
	public void onPurchaseDiscountApplyLoaded(PurchaseCreateOrderResponse response) {
		mPurchaseDiscountApplyResponse = response;
		String activeResID = mPurchaseDiscountApplyResponse.getResInfo().getReservationID();
		boolean success = (activeResID != null) && (!activeResID.equals("0"));
		if (success) {
			setActiveOrderInfo(mPurchaseDiscountApplyResponse.getResInfo());
			mPurchaseOrderCreatedResponse = mPurchaseDiscountApplyResponse;
			setPurchaseStatus(PurchaseModelStatus.OrderCreated);
			mPurchaseDiscountApplyListener.onPurchaseDiscountApplyLoaded(response);
			mPurchaseDiscountApplyListener = null;
		} else {
			mPurchaseDiscountApplyListener.onPurchaseDiscountApplyError("");
			mPurchaseDiscountApplyListener = null;
		}
	}

	@Override
	public void onPurchaseDiscountApplyError(String message) {
		mPurchaseDiscountApplyListener.onPurchaseDiscountApplyError("");
		mPurchaseDiscountApplyListener = null;
	}

	/**
	 * Same guard as applyDiscount. Only the active reservation ID and the DiscountID are sent.
	 */
	public void removeDiscount(PurchaseDiscountRemoveRequest request, IPurchaseDiscountRemoveListener listener) {
		mPurchaseDiscountRemoveListener = listener;
		if(!Utils.isNotEmpty(getActiveShowID()) ||
				!Utils.isNotEmpty(getActiveProcessID()) ||
				!Utils.isNotEmpty(getActiveReservationID())) {
			Log.d(TAG, "Missing confirm payment data");
			mPurchaseDiscountRemoveListener.onPurchaseDiscountRemoveError("");
			return;
		}

		purchaseDiscountRemoveRequest = request;

		ApiRequestWrapper discountRemoveRequest = new ApiRequestWrapper();
		discountRemoveRequest.addParameter("ReservationID", getActiveReservationID());
		discountRemoveRequest.addParameter("DiscountID", request.DiscountID);

		DiscountRemoveAsynch discountRemoveAsynch = new DiscountRemoveAsynch(PurchaseModel.this,discountRemoveRequest);
		discountRemoveAsynch.execute();
	}

	/**
	 * Mirrors onPurchaseDiscountApplyLoaded: a reservation ID other than null or "0" makes the
	 * response the active order and sets the status to OrderCreated.
	 */
	@Override
	public void onPurchaseDiscountRemoveLoaded(PurchaseCreateOrderResponse response) {
		mPurchaseDiscountRemoveResponse = response;
		String activeResID = mPurchaseDiscountRemoveResponse
				.getResInfo().getReservationID();
		boolean success = (activeResID != null)
				&& (!activeResID.equals("0"));
		if (success) {
			setActiveOrderInfo(mPurchaseDiscountRemoveResponse.getResInfo());
			mPurchaseOrderCreatedResponse = mPurchaseDiscountRemoveResponse;
			setPurchaseStatus(PurchaseModelStatus.OrderCreated);
			mPurchaseDiscountRemoveListener.onPurchaseDiscountRemoveLoaded(response);
			mPurchaseDiscountRemoveListener = null;
		}
	}

	@Override
	public void onPurchaseDiscountRemoveError(String message) {
		mPurchaseDiscountRemoveListener.onPurchaseDiscountRemoveError(message);
		mPurchaseDiscountRemoveListener = null;
	}

	/**
	 * The callback carries only a message, not which step failed, so every listener still
	 * registered is notified and cleared. Listeners already cleared by an earlier outcome are
	 * skipped.
	 */
	@Override
	public void onRequestExceptionFail(String message) {
		if (mIPurchaseShowInfoListener != null) {
			mIPurchaseShowInfoListener.onRequestExceptionFail(message);
			mIPurchaseShowInfoListener = null;
		}
		if (mIPurchaseFindTicketsListener != null) {
			mIPurchaseFindTicketsListener.onRequestExceptionFail(message);
			mIPurchaseFindTicketsListener = null;
		}
		if (mIPurchaseOrderCreateListener != null) {
			mIPurchaseOrderCreateListener.onRequestExceptionFail(message);
			mIPurchaseOrderCreateListener = null;
		}
		if (mIPurchaseConfirmOrderListener != null) {
			mIPurchaseConfirmOrderListener.onRequestExceptionFail(message);
			mIPurchaseConfirmOrderListener = null;
		}
		if (mPurchasePaymentConfirmListener != null) {
			mPurchasePaymentConfirmListener.onRequestExceptionFail(message);
			mPurchasePaymentConfirmListener = null;
		}
		if (mPurchaseDiscountApplyListener != null) {
			mPurchaseDiscountApplyListener.onRequestExceptionFail(message);
			mPurchaseDiscountApplyListener = null;
		}
		if (mPurchaseDiscountRemoveListener != null) {
			mPurchaseDiscountRemoveListener.onRequestExceptionFail(message);
			mPurchaseDiscountRemoveListener = null;
		}
	}

	private void setPurchaseStatus(PurchaseModelStatus status) {
		mPurchaseModelStatus = status;
	}

	private void setActiveOrderInfo(PurchaseCreateOrderResponse.ResInfo info) {
		mReservationInfo = info;
	}

	public void setPurchaseShowInfoListener(IPurchaseShowInfoListener listener) {
		mIPurchaseShowInfoListener = listener;
	}

	public void setPurchaseFindTicketsListener(
			IPurchaseFindTicketsListener listener) {
		mIPurchaseFindTicketsListener = listener;
	}

	public void setPurchaseConfirmOrderListener(
			IPurchaseConfirmOrderListener listener) {
		mIPurchaseConfirmOrderListener = listener;
	}

	public void setPurchasePaymentConfirmListener(
			IPurchasePaymentConfirmListener listener) {
		mPurchasePaymentConfirmListener = listener;
	}
	
	/**
	 * A confirm-order ResInfo wins over a created-order ResInfo when both exist. Example: created
	 * "120" and confirmed "121" gives "121"; with only created "120" the result is "120"; with
	 * neither it is null.
	 */
	public String getActiveReservationID() {
		String activeReservationID = null;
		
		if(getPurchaseOrderCreatedResponse() != null && getPurchaseOrderCreatedResponse().getResInfo() != null){
			activeReservationID = getPurchaseOrderCreatedResponse().getResInfo().getReservationID();
		}
		if(getPurchaseConfirmOrderResponse() != null && getPurchaseConfirmOrderResponse().getResInfo() != null){
			activeReservationID = getPurchaseConfirmOrderResponse().getResInfo().getReservationID();
		}
		return activeReservationID;
	}

	public void setReservation(boolean reservation) {
		this.reservation = reservation;
	}

	public PurchaseShowInfoResponse getActiveShowInfo() {
		return mPurchaseShowInfoResponse;
	}

	/**
	 * Null until show info with a show object has loaded.
	 */
	public String getActiveShowID() {
		if (getActiveShowInfo() != null && getActiveShowInfo().getShow() != null) {
			return getActiveShowInfo().getShow().getShowID();
		}
		return null;
	}

	/**
	 * Each link is checked for null, so this returns null before any find-tickets response.
	 */
	public String getActiveProcessID() {
		if (mPurchaseFindTicketsResponse != null && mPurchaseFindTicketsResponse.getData() != null
				&& mPurchaseFindTicketsResponse.getData().getRoot() != null) {
			return mPurchaseFindTicketsResponse.getData().getRoot().getProcessID();
		}
		return null;
	}

	/**
	 * User and block come from the last findTickets request; cancelFindTickets clears that
	 * request, and these then return null.
	 */
	public String getActiveUserId() {
		if (mPurchaseFindTicketsRequest != null) {
			return mPurchaseFindTicketsRequest.userId;

		}
		return null;
	}

	public String getActiveBlockId() {
		if (mPurchaseFindTicketsRequest != null) {
			return mPurchaseFindTicketsRequest.blockId;
		}
		return null;
	}
	/**
	 * Read from the root of the find-tickets response; null before any such response.
	 */
	public String getActivePresaleId() {
		if (mPurchaseFindTicketsResponse != null) {
			return mPurchaseFindTicketsResponse.getData().getRoot().getPresaleID();
		}
		return null;
	}

	public String getActivePresaleCodeId() {
		if (mPurchaseFindTicketsResponse != null) {
			return mPurchaseFindTicketsResponse.getData().getRoot().getPresaleCodeID();
		}
		return null;
	}
	
	public void cancelPurchase() {

		String activeProcessID = getActiveProcessID();
		String activeReservationID = getActiveReservationID();
	}

	/**
	 * Clears the requests and responses and sets the status back to NotStarted, which lets
	 * resumePurchaseConfirmOrder act again. Listeners, discount requests and mReservationInfo are
	 * kept.
	 */
	private void resetPurchase() {
		mPurchaseShowInfoRequest = null;
		mPurchaseFindTicketsRequest = null;
		mPurchaseOrderCreateRequest = null;
		mConfirmOrderRequest = null;
		mConfirmOrderRequest = null;
		mConfirmPaymentRequest = null;
		mPurchaseShowInfoResponse = null;
		mPurchaseFindTicketsResponse = null;
		mPurchaseOrderCreatedResponse = null;
		mPurchaseConfirmOrderResponse = null;
		mPaymentConfirmResponse = null;
		mPurchaseModelStatus = PurchaseModelStatus.NotStarted;
		
	}

	/**
	 * Clears the search and the created order. Until tickets are found again, createOrder fails
	 * its guard, and getActiveReservationID falls back to the confirm-order response alone.
	 */
	public void cancelFindTickets() {
		mIPurchaseFindTicketsListener = null;
		mPurchaseFindTicketsRequest = null;
		mPurchaseFindTicketsResponse = null;
		mPurchaseOrderCreatedResponse = null;
	}

	public PurchaseFindTicketsResponse getPurchaseFindTicketsResponse() {
		return mPurchaseFindTicketsResponse;
	}

	public PurchaseFindTicketsRequest getPurchaseFindTicketsRequest() {
		return mPurchaseFindTicketsRequest;
	}

	public PurchaseCreateOrderResponse getPurchaseOrderCreatedResponse() {
		return mPurchaseOrderCreatedResponse;
	}

	public PurchaseConfirmOrderResponse getPurchaseConfirmOrderResponse() {
		return mPurchaseConfirmOrderResponse;
	}

	public boolean isReservation() {
		return reservation;
	}

	/**
	 * The values follow the order of the purchase steps; the trailing numbers are their ordinal
	 * positions.
	 */
	public enum PurchaseModelStatus {
		NotStarted, // 0
		Started, // 1
		TicketsReceived, // 2
		OrderCreated, // 3
		OrderConfirmed, // 4
		PaymentConfirmed // 5
	}

}
