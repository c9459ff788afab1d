/*
 * Notification of type OFFER that carries a show ID and an offer ID; it is built directly or
 * rebuilt from an Android Parcel. Parcel writes and reads must mirror each other: superclass state
 * comes first, then showId, then offerId. A new field must therefore be appended at the same
 * position in both writeToParcel and the Parcel constructor. The Gson annotations name the JSON
 * keys for the two IDs.
 */
package lt.telnolor.daldatro.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lt.telnolor.daldatro.enums.NotificationType;

public class OfferNotificationEntity extends BaseNotificationEntity implements Parcelable {

    @SerializedName("ShowID")
    private String showId;

    @SerializedName("OfferID")
    private String offerId;

    public OfferNotificationEntity(String alert, String showId, String offerId) {
        super(alert, NotificationType.OFFER);
        this.showId = showId;
        this.offerId = offerId;
    }

    /**
     * Reads in exactly the order writeToParcel wrote; swapping the two strings would silently
     * exchange the IDs.
     */
    public OfferNotificationEntity(Parcel in) {
        super(in);
        showId = in.readString();
        offerId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(showId);
        dest.writeString(offerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<OfferNotificationEntity> CREATOR = new Parcelable.Creator<OfferNotificationEntity>() {
        @Override
        public OfferNotificationEntity createFromParcel(Parcel in) {
            return new OfferNotificationEntity(in);
        }

        @Override
        public OfferNotificationEntity[] newArray(int size) {
            return new OfferNotificationEntity[size];
        }
    };

    /********************************************************************************************
     * Getters
     ********************************************************************************************/

    public String getShowId() {
        return showId;
    }

    public String getOfferId() {
        return offerId;
    }
}
