/*
 * Push notification kinds that can travel in a Parcel by constant name.
 */
package lt.telnolor.daldatro.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push notification action, read by Gson from "action" by constant name. Parcelled as its name.
 */
public enum NotificationType implements Parcelable {

    MESSAGE,
    EVENT,
    OFFER,
    ;

    @Override
    public int describeContents() {
        // No file descriptors are involved, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<NotificationType> CREATOR = new Parcelable.Creator<NotificationType>() {
        @Override
        public NotificationType createFromParcel(Parcel in) {
            // valueOf needs an exact constant name; any other string throws
            // IllegalArgumentException, so renaming a constant breaks reading of parcels written
            // before the rename.
            return NotificationType.valueOf(in.readString());
        }

        @Override
        public NotificationType[] newArray(int size) {
            return new NotificationType[size];
        }
    };
}
