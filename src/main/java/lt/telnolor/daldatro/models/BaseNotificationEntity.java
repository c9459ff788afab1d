/*
 * Push notification payload that Gson decodes from the message JSON and that can be sent through a
 * Parcel. parse first decodes the JSON as this base type only to read its "action" type. It then
 * decodes the same JSON again as the subclass for that type, so subclass fields such as an event
 * ID get filled in. Subclasses write their own fields into the Parcel after the base fields and
 * read them back in the same order.
 */
package lt.telnolor.daldatro.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import lt.telnolor.daldatro.enums.NotificationType;

public class BaseNotificationEntity implements Parcelable{
	
	@SerializedName("message")
	private String message;
	@SerializedName("action")
	private NotificationType type;

	public NotificationType getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
	
	/**
	 * The read order must match writeToParcel: the type first, then the message.
	 */
	protected BaseNotificationEntity(Parcel in){
		type = in.readParcelable(NotificationType.class.getClassLoader());
		message = in.readString();
	}
	
	public BaseNotificationEntity(String message, NotificationType type){
		this.message = message;
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(type, flags);
		dest.writeString(message);
	}
	
	public static final Parcelable.Creator<BaseNotificationEntity> CREATOR = new Parcelable.Creator<BaseNotificationEntity>(){

		@Override
		public BaseNotificationEntity createFromParcel(Parcel in) {
			return new BaseNotificationEntity(in);
		}

		@Override
		public BaseNotificationEntity[] newArray(int size) {
			return new BaseNotificationEntity[size];
		}
	};
	
	/**
	 * Returns null when the action is missing or not one of the three known types. For example,
	 * JSON with action EVENT is decoded twice and comes back as an EventNotificationEntity.
	 */
	public static BaseNotificationEntity parse(String gcmMsg){
		Gson gson = new Gson();
		BaseNotificationEntity entity = gson.fromJson(gcmMsg, BaseNotificationEntity.class);
		
		if(entity.getType() == null){
			return null;
		}
		
		switch (entity.getType()) {
		case MESSAGE:
			return entity;
		case OFFER:
			return gson.fromJson(gcmMsg, OfferNotificationEntity.class);
		case EVENT:
			return gson.fromJson(gcmMsg, EventNotificationEntity.class);
		default:
			return null;
		}
	}
}
