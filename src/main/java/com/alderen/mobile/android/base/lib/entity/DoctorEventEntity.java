/*
 * Describes one scheduled doctor event, either a coded type or a free title, with a date and a
 * duration. It can travel between Android components as a Parcelable or be serialized.
 * writeToParcel and the Parcel constructor handle the same seven fields in the same order, and
 * CREATOR is the hook Android uses to rebuild instances from a Parcel.
 */
package com.alderen.mobile.android.base.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DoctorEventEntity implements Parcelable,Serializable{
	
	public final static String DB_ID = "id";
	public final static String DB_DATE = "date";
	
	/**
	 * OTHER_EVENT_TYPE marks an event identified by its title; each of the three coded types has a
	 * matching display-name constant.
	 */
	public final static int OTHER_EVENT_TYPE = 0;
	public final static int OUTPATIENT_EVENT_TYPE = 104;
	public final static String OUTPATIENT_EVENT_TYPE_NAME = "门诊";
	public final static int GUARD_ROOM_EVENT_TYPE = 106;
	public final static String GUARD_ROOM_EVENT_TYPE_NAME = "巡房";
	public final static int OPERATION_EVENT_TYPE = 105;
	public final static String OPERATION_EVENT_TYPE_NAME = "手术";
	public final static int IN_NONE = 0;
	public final static int IN_AM = 1;
	public final static int IN_PM = 2;
	public final static int IN_ALLDAY = 3;
	public static final int MAIN_EVENT_MAX_COUNT = 3;
	
	private int dbID = -1;
	private int watchId;
	private int eventType = 0;
	private int eventDuration;
	private String id;
	private String eventTitle;
	private long date;

	public DoctorEventEntity(){}
	
	/**
	 * Reads in exactly the order writeToParcel writes: dbID, id, date, eventType, eventDuration,
	 * eventTitle, watchId. Changing the order in only one place shifts every later value into the
	 * wrong field.
	 */
	public DoctorEventEntity(Parcel parcel)
	{
		dbID = parcel.readInt();
		id = parcel.readString();
		date = parcel.readLong();
		eventType = parcel.readInt();
		eventDuration = parcel.readInt();
		eventTitle = parcel.readString();
		watchId = parcel.readInt();
	}
	
	public DoctorEventEntity(DoctorEventEntity entity)
	{
		this.dbID = entity.getDbID();
		this.id = entity.getId();
		this.date = entity.getDate();
		this.eventType = entity.getEventType();
		this.eventDuration = entity.getEventDuration();
		this.eventTitle = entity.getEventTitle();
		this.watchId = entity.getWatchId();
	}
	
	/**
	 * Coded event: eventTitle stays null, dbID stays -1 and watchId stays 0.
	 */
	public DoctorEventEntity(String id,
			long date,
			int eventType, 
			int eventDuration)
	{
		this.id = id;
		this.date = date;
		this.eventType = eventType;
		this.eventDuration = eventDuration;
	}
	
	/**
	 * Free-text event: the title stands in for a type code, so eventType is set to
	 * OTHER_EVENT_TYPE.
	 */
	public DoctorEventEntity(String id,
			long date,
			String eventTitle, 
			int eventDuration)
	{
		this.id = id;
		this.date = date;
		this.eventTitle = eventTitle;
		this.eventDuration = eventDuration;
		this.eventType = OTHER_EVENT_TYPE;
	}

	public int getWatchId() {
		return watchId;
	}

	public void setWatchId(int watchId) {
		this.watchId = watchId;
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
	}

	public int getEventDuration() {
		return eventDuration;
	}

	public void setEventDuration(int eventDuration) {
		this.eventDuration = eventDuration;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(dbID);
		parcel.writeString(id);
		parcel.writeLong(date);
		parcel.writeInt(eventType);
		parcel.writeInt(eventDuration);
		parcel.writeString(eventTitle);
		parcel.writeInt(watchId);
	}
	
	public static final Parcelable.Creator<DoctorEventEntity> CREATOR = new Creator<DoctorEventEntity>() {

		@Override
		public DoctorEventEntity[] newArray(int size) {
			return new DoctorEventEntity[size];
		}

		@Override
		public DoctorEventEntity createFromParcel(Parcel parcel) {
			
			return new DoctorEventEntity(parcel);
		}
	};
	
}
