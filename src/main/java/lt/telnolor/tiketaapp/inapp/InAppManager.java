/*
 * Runs one in-app purchase from setup to server confirmation. The caller sets the product key,
 * nonce and listener, then calls loadInApp. That call sets up the billing helper on first use and
 * launches the purchase flow. The host activity must forward onActivityResult so the helper can
 * report to mPurchaseFinishedListener. On a matching SKU that listener calls checkReceipt, which
 * sends the SKU, signature and nonce through ConfirmInappModel. The server answer shows a success
 * dialog or a retry dialog, and closing either ends with popPurchaseOut on the listener.
 */
package lt.telnolor.tiketaapp.inapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.LoadingStateListener;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.telnolor.tiketaapp.inapp.util.IabHelper;
import lt.telnolor.tiketaapp.inapp.util.IabResult;
import lt.telnolor.tiketaapp.inapp.util.Purchase;
import lt.telnolor.tiketaapp.model.inapp.ConfirmInappModel;
import lt.daldatro.app.R;

public class InAppManager {
	public static final boolean DEBUG = false;
	/**
	 * Built once in initInApps and set to null by destroyInAppHelper.
	 */
	private IabHelper mHelper;
	private Activity mActivity;
	/**
	 * Becomes true only after a successful setup, so later loadInApp calls skip startSetup. After
	 * a failed setup it stays false and the next call tries setup again.
	 */
	private boolean isHelperInitialized = false;
	private Handler mHandler;
	/**
	 * Created by the first checkReceipt and reused afterwards, so its observer and loading
	 * listener are fixed at that moment.
	 */
	private ConfirmInappModel mModel;
	private LoadingStateListener mLoadingState;
	private String mInAppKey;
	/**
	 * The nonce, SKU and signature are kept in fields so the retry dialog can resend the same
	 * values without a new purchase.
	 */
	private String mNonce;
	private String mSku;
	private String mSignature;
	private InAppListener mListener;
	private IDialogConfirmListener mDialogConfirmListener;
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	private DialogInterface.OnDismissListener mDialogDismissListener;

	/**
	 * Request code passed to launchPurchaseFlow; results carrying it reach the helper through
	 * onActivityResult.
	 */
	public static final int GPLAY_REQUEST = 6684;

	public InAppManager(Activity act) {
		mActivity = act;
		initInApps();
	}
	
	private void initInApps() {
		mHandler = new Handler();
		// Listener for the server-rejection dialog. Both confirm overloads resend the stored
		// values, and cancelling closes the purchase.
		mDialogConfirmListener = new IDialogConfirmListener() {

			@Override
			public void dialogConfirmed() {
				checkReceipt(mNonce, mSku, mSignature, mInAppKey);
			}

			@Override
			public void dialogCanceled() {
				if (mListener != null)
					mListener.popPurchaseOut();
			}

			@Override
			public void dialogConfirmed(int pressedButton) {
				checkReceipt(mNonce, mSku, mSignature, mInAppKey);
			}

		};
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result,
					Purchase purchase) {
				// On failure the error dialog's dismissal calls popPurchaseOut, so no server check
				// runs.
				if (result.isFailure()) {
					print("Error in purchasing flow");
					if (mListener != null)
						mListener.showDialog(
								Utils.getString(mActivity, R.string.inapp_error),
								Utils.getString(mActivity,
										R.string.custom_dialog_default_subject),
								Utils.getString(mActivity,
										R.string.custom_dialog_ok2),
								mDialogDismissListener, null, null);
					return;
				}
				// A purchase whose SKU differs from mInAppKey is ignored: there is no dialog and
				// no server check.
				if (purchase.getSku().equals(mInAppKey)) {
					print("Item purchased! Executing server check");
					// The SKU is what checkReceipt later sends as the receipt data.
					mSku = purchase.getSku();
					mSignature = purchase.getSignature();
					checkReceipt(mNonce, mSku, mSignature,
							mInAppKey);
				}
			}
		};
		mDialogDismissListener = new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null)
					mListener.popPurchaseOut();
			}
		};
		mHelper = new IabHelper(
				mActivity,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
	}

	public void loadInApp() {
		// Clears the previous purchase's SKU and signature. The nonce is kept, so it must be set
		// before each purchase.
		mSku = null;
		mSignature = null;
		print("Initializing billing process");
		if (!isHelperInitialized) {
			mHelper.startSetup(new lt.telnolor.tiketaapp.inapp.util.IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						print("Problem setting inapp payment");
						if (mListener != null)
							mListener
									.showDialog(
											Utils.getString(mActivity,
													R.string.inapp_error),
											Utils.getString(
													mActivity,
													R.string.custom_dialog_default_subject),
											Utils.getString(
													mActivity,
													R.string.custom_dialog_ok2),
											mDialogDismissListener, null, null);
						return;
					}
					// The flag is set before launching, so only the first successful setup runs
					// startSetup.
					isHelperInitialized = true;
					mHelper.launchPurchaseFlow(mActivity, mInAppKey,
							GPLAY_REQUEST, mPurchaseFinishedListener, "");
				}
			});
		} else {
			mHelper.launchPurchaseFlow(mActivity, mInAppKey, GPLAY_REQUEST,
					mPurchaseFinishedListener, "");
		}
	}
	
	public void destroyInAppHelper() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
	
	/**
	 * The host activity must call this; otherwise the purchase listener never fires.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void checkReceipt(String nonce, String receiptData,
			String signature, String inapp_id) {
		// The model is built lazily. A loading listener set after this first call never reaches
		// it.
		if (mModel == null) {
			mModel = new ConfirmInappModel();
			mModel.setLoadingStateListener(mLoadingState);
			mModel.setEntityObserver(new BaseEntityModel.EntityObserver() {

				@Override
				public void onEntitySet(BaseEntityModel model) {
					ConfirmInappModel.PurchaseStatusResponse response = (ConfirmInappModel.PurchaseStatusResponse) model
							.getEntity();
					// Only a success value of 1 counts as confirmed; any other value offers a
					// retry through mDialogConfirmListener.
					if (response.getSuccess() == 1) {
						if (mListener != null)
							mListener
									.showDialog(
											Utils.getString(mActivity,
													R.string.inapp_success),
											Utils.getString(
													mActivity,
													R.string.inapp_success_title),
											Utils.getString(
													mActivity,
													R.string.custom_dialog_ok2),
											mDialogDismissListener, null, null);
						print("Server confirmed purchase");
					} else {
						if (mListener != null)
							mListener
									.showDialogConfirm(
											Utils.getString(mActivity,
													R.string.inapp_error_confirm),
											Utils.getString(
													mActivity,
													R.string.inapp_error_confirm_title),
											Utils.getString(
													mActivity,
													R.string.inapp_error_confirm_again),
											Utils.getString(mActivity,
													R.string.end),
											mDialogConfirmListener, 0, null);
						print("Server didn't confirm purchase");
					}
				}
			});
		}
		// These setters overwrite the previous call's values, so a retry sends the latest stored
		// nonce, SKU and signature.
		mModel.setNonce(nonce);
		mModel.setReceiptData(receiptData);
		mModel.setSignature(signature);
		mModel.setInAppCode(inapp_id);
		// Runs load 100 ms later on the thread whose Looper the Handler took when the manager was
		// built.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mModel.load();
			}
		}, 100);
	}

	public void setLoadingState(LoadingStateListener state) {
		mLoadingState = state;
	}

	public void setListener(InAppListener listener) {
		mListener = listener;
	}

	public String getInAppKey() {
		return mInAppKey;
	}

	public void setInAppKey(String mInAppKey) {
		this.mInAppKey = mInAppKey;
	}

	/**
	 * These "Nounce" accessors read and write mNonce, which checkReceipt sends to the server.
	 */
	public String getInAppNounce() {
		return mNonce;
	}

	public void setInAppNounce(String mInAppNounce) {
		this.mNonce = mInAppNounce;
	}

	/**
	 * UI callbacks the host supplies. The manager only asks for dialogs and tells the host when
	 * the purchase screen should close.
	 */
	public interface InAppListener {
		void showDialogConfirm(String message, String subject,
				String buttonNegativeText, String buttonPositiveText,
				IDialogConfirmListener listener, int dialogId,
				ViewGroup container);

		void showDialog(String message, String subject, String buttonText,
				DialogInterface.OnDismissListener onDismissListener,
				ViewGroup container, String tag);

		/**
		 * Called when any result dialog is dismissed or the retry dialog is cancelled.
		 */
		void popPurchaseOut();
	}
	
	private void print(String text) {
	}
}
