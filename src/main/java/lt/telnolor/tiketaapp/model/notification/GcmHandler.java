/*
 * Turns an incoming notification intent into a dialog on the activity's last fragment, and
 * remembers which intents were already handled so that repeats are skipped. handleIntent takes the
 * entity from the "notification_data" parcelable extra or, when that is absent, parses a JSON dump
 * of all extras. It hashes the extras into a key that is looked up in, and written to, a private
 * SharedPreferences file. The parsed entity stays in a field between handleIntent and the dialog
 * callbacks, so handleIntent must run first; a tagged confirm opens the event or offer, and
 * confirm or cancel then clears the field.
 */
package lt.telnolor.tiketaapp.model.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.telnolor.daldatro.models.BaseNotificationEntity;
import lt.telnolor.daldatro.models.EventNotificationEntity;
import lt.telnolor.daldatro.models.OfferNotificationEntity;
import lt.telnolor.tiketaapp.model.message.MessageModel;
import lt.daldatro.app.R;

public class GcmHandler implements IDialogConfirmListener {

  /**
   * SharedPreferences file name, the same string as TAG; each handled message is stored in it as
   * its hash key mapped to true.
   */
  private static final String HANDLED_MESSAGES_STORAGE = GcmHandler.class.getSimpleName();

  private static final String TAG = GcmHandler.class.getSimpleName();

  /**
   * Set by handleIntent and read back when the user answers the confirm dialog, so only the most
   * recently handled notification can be opened.
   */
  private BaseNotificationEntity baseNotificationEntity;

  /**
   * Tags given to showDialogConfirm and returned through dialogConfirmed(int) to choose between
   * opening an event and an offer.
   */
  private static final int CONFIRM_OPEN_EVENT = 12;
  private static final int CONFIRM_OPEN_OFFER = 13;

  private MainActivity mActivity;

  /**
   * If notification message should be allowed to be handled multiple times than set this to true
   * and message will be always handled if arrives
   */
  private boolean mAllowHandleMessageMultipleTimes;

  public GcmHandler(MainActivity activity) {
    mActivity = activity;
  }

  /**
   * handle notification message.<br>
   * NOTE: If you want to receive multiple events with the same notification
   * message call {@link #setAllowHandleMessageMultipleTimes(boolean)}} with
   * <b>true</b> as parameter
   * 
   * @param intent notification intent
   * @return <b>true</b> if message was handled successfully
   */
  public boolean handleIntent(Intent intent) {
    Log.d(TAG, "handle intent: " + intent);
    Bundle bundle = intent.getExtras();
    if (bundle == null) {
      return false;
    }
    // The parcelable extra takes priority; all extras are serialized to JSON and parsed only when
    // it is missing.
    baseNotificationEntity = bundle.getParcelable("notification_data");
    if (baseNotificationEntity == null) {
      baseNotificationEntity = BaseNotificationEntity.parse(getJsonBundle(intent));
    }
    if (baseNotificationEntity != null) {
      // With multiple handling allowed the stored flag is ignored, but the message is still marked
      // below.
      if (!isMessageHandled(intent) || isAllowHandleMessageMultipleTimes()) {
        BaseFragment fragment = mActivity.getLastFragment();
        if (fragment == null) {
          // Returning before markMessageAsHandled means a message that arrives while no fragment
          // is shown is not recorded, so a later call can still handle it.
          return false;
        }
        // Marked before any dialog is shown, so a second delivery with the same extras is skipped
        // even if the first dialog is never answered; a type not listed in the switch is marked
        // too and ends in false.
        markMessageAsHandled(intent);
        switch (baseNotificationEntity.getType()) {
          case MESSAGE:
            // A plain message lowers the new-message count at once, while event and offer
            // notifications lower it only when confirmed.
            MessageModel.addNewMessageCount(mActivity, -1);
            fragment.showDialog(baseNotificationEntity.getMessage());
            return true;
          case EVENT:
            fragment.showDialogConfirm(baseNotificationEntity.getMessage(),
                Utils.getString(mActivity, R.string.notification_title), this, CONFIRM_OPEN_EVENT);
            return true;
          case OFFER:
            fragment.showDialogConfirm(baseNotificationEntity.getMessage(),
                Utils.getString(mActivity, R.string.notification_title), this, CONFIRM_OPEN_OFFER);
            return true;
        }
      }
    }
    return false;
  }

  /**
   * Copies every extra into a map and lets Gson serialize it, so the entity parser sees all extras
   * as one JSON object.
   */
  private String getJsonBundle(Intent intent) {
    Map<String, Object> map = new HashMap<>();
    Bundle bundle = intent.getExtras();
    if (bundle == null) { return "{}"; }
    for (String key : bundle.keySet()) {
      map.put(key, bundle.get(key));
    }
    Gson gson = new Gson();
    return gson.toJson(map);
  }

  public boolean isAllowHandleMessageMultipleTimes() {
    return mAllowHandleMessageMultipleTimes;
  }

  public void setAllowHandleMessageMultipleTimes(boolean allowHandleMultipleTimes) {
    this.mAllowHandleMessageMultipleTimes = allowHandleMultipleTimes;
  }

  private boolean isMessageHandled(Intent intent) {
    String intentKey = getIntentKey(intent);
    SharedPreferences sharedPref = mActivity.getSharedPreferences(HANDLED_MESSAGES_STORAGE, Context.MODE_PRIVATE);
    // The default false makes an unknown key count as not yet handled.
    return sharedPref.getBoolean(intentKey, false);
  }

  /**
   * Hex-encodes the MD5 of the string's default-charset bytes, two lowercase digits per byte with
   * the high nibble first: byte 0x3A becomes "3a", so the 16-byte digest gives 32 characters;
   * returns null if MD5 is unavailable.
   */
  private String md5(String s) {
    try {
      MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
      digest.reset();
      digest.update(s.getBytes());
      byte[] digestBytes = digest.digest();
      int len = digestBytes.length;
      // Capacity is twice the digest length because each byte becomes two characters.
      StringBuilder sb = new StringBuilder(len << 1);
      for (byte b : digestBytes) {
        sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
        sb.append(Character.forDigit(b & 0x0f, 16));
      }
      return sb.toString();
    }
    catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return null;
  }

  private void markMessageAsHandled(Intent intent) {
    String intentKey = getIntentKey(intent);
    SharedPreferences sharedPref = mActivity.getSharedPreferences(HANDLED_MESSAGES_STORAGE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putBoolean(intentKey, true);
    // commit() writes synchronously, so the flag is stored before the dialog appears.
    editor.commit();
  }

  /**
   * Concatenates key and value text for every non-null extra in bundle iteration order and hashes
   * the result; extras {a=1} give md5("a1"). Extras must be non-null here, which handleIntent
   * checks before any call.
   */
  private String getIntentKey(Intent intent) {
    StringBuilder sb = new StringBuilder();
    for (String key : intent.getExtras().keySet()) {
      Object val = intent.getExtras().get(key);
      if (val != null) {
        sb.append(key).append(val.toString());
      }
    }
    String intentKey = md5(sb.toString());
    Log.v(TAG, intentKey);
    return intentKey;
  }

  @Override
  public void dialogConfirmed() {
    // The untagged confirm only logs; event and offer dialogs answer through the tagged overload.
    Log.d(TAG, "dialogConfirmed intent NO_TAG");
  }

  @Override
  public void dialogCanceled() {
    Log.d(TAG, "dialogCanceled");
    baseNotificationEntity = null;
  }

  @Override
  public void dialogConfirmed(int tag) {
    Log.d(TAG, "dialogConfirmed intent: " + tag);
    // The casts assume an EVENT notification was parsed as EventNotificationEntity and an OFFER as
    // OfferNotificationEntity; clearing the field afterwards makes a repeated confirm do nothing.
    if (baseNotificationEntity != null) {
      MessageModel.addNewMessageCount(mActivity, -1);
      if (tag == CONFIRM_OPEN_EVENT) {
        mActivity.openEvent((EventNotificationEntity) baseNotificationEntity);
      }
      else if (tag == CONFIRM_OPEN_OFFER) {
        mActivity.openOffer((OfferNotificationEntity) baseNotificationEntity);
      }
      baseNotificationEntity = null;
    }
  }

}
