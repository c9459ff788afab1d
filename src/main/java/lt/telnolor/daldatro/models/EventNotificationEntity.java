/*
 * Notification for an event: it adds the event ID, decoded by Gson from "EventID", to the base
 * message and type, and writes that ID into the Parcel after the base fields.
 */
package lt.telnolor.daldatro.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventNotificationEntity extends BaseNotificationEntity implements Parcelable{
	
	@SerializedName("EventID")
	private String eventId;

	/**
	 * super reads the base fields first, so the event ID must be read last, matching the order in
	 * writeToParcel.
	 */
	public EventNotificationEntity(Parcel in) {
		super(in);
		eventId = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(eventId);
	}
	
	public static final Parcelable.Creator<EventNotificationEntity> CREATOR = new Parcelable.Creator<EventNotificationEntity>(){

		@Override
		public EventNotificationEntity createFromParcel(Parcel in) {
			return new EventNotificationEntity(in);
		}

		@Override
		public EventNotificationEntity[] newArray(int size) {
			return new EventNotificationEntity[size];
		}
	};
	
	public String getEventId(){
		return eventId;
	}
	
}
