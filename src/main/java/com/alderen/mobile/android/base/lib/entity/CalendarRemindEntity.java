/*
 * Carries one calendar reminder: its text, trigger time in milliseconds, calendar, event and
 * reminder ids, a string id and a local database id. It can be passed between Android components
 * as a Parcelable, where the Parcel constructor reads fields in exactly the order writeToParcel
 * writes them.
 */
package com.alderen.mobile.android.base.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Calendar;

public class CalendarRemindEntity implements Serializable, Parcelable {
	public static final String DB_DBID = "dbID";
	public static final String DB_DATETIME = "dateTime";
	public static final String DB_ID = "id";
	public static final String DB_ISFINISHED = "isFinished";

	private int dbID;
	private String id;
	// 提醒日期
	private long dateTime;
	// 提醒内容
	private String remindName;
	private boolean isFinished = false;

	private long calendarId;
	private long eventId;
	private long reminderId;

	public CalendarRemindEntity() {
		super();

	}
	
	/**
	 * Must read the same types in the same order as writeToParcel, since one mismatch shifts every
	 * later value. The finished flag travels as an int, where any nonzero value means true.
	 */
	public CalendarRemindEntity(Parcel in) {
		super();
		this.remindName = in.readString();
		this.dateTime = in.readLong();
		this.calendarId = in.readLong();
		this.eventId = in.readLong();
		this.reminderId = in.readLong();
		this.id = in.readString();
		this.dbID = in.readInt();
		this.isFinished = in.readInt() != 0;
	}

	public CalendarRemindEntity(CalendarRemindEntity entity) {
		super();
		this.remindName = entity.getRemindName();
		this.dateTime = entity.getDateTime();
		this.calendarId = entity.getCalendarId();
		this.eventId = entity.getEventId();
		this.reminderId = entity.getReminderId();
		this.id = entity.getId();
		this.dbID = entity.getDbID();
		this.isFinished = entity.isFinished();
	}

	/**
	 * Only the text and the time are kept from the arguments.
	 */
	public CalendarRemindEntity(String remindInfo, long remindDate, boolean isBellOn,
			boolean isVibrateOn) {
		super();
		this.remindName = remindInfo;
		this.dateTime = remindDate;
	}

	public String getRemindName() {
		return remindName;
	}

	public void setRemindName(String remindName) {
		this.remindName = remindName;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public long getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(long calendarId) {
		this.calendarId = calendarId;
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public long getReminderId() {
		return reminderId;
	}

	public void setReminderId(long reminderId) {
		this.reminderId = reminderId;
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

	/**
	 * The result comes from the device clock, not from the stored field: it is true once now is
	 * past dateTime. For example, a dateTime one minute ago gives true even after
	 * setFinished(false).
	 */
	public boolean isFinished() {
		Calendar cal = Calendar.getInstance(); // 获取手机当前时间
		long currentTimeInMilli = cal.getTimeInMillis();
		return currentTimeInMilli > dateTime;
	}

	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(remindName);
		dest.writeLong(dateTime);
		dest.writeLong(calendarId);
		dest.writeLong(eventId);
		dest.writeLong(reminderId);
		dest.writeString(id);
		dest.writeInt(dbID);
		dest.writeInt(isFinished ? 1 : 0);
	}

	/**
	 * Static CREATOR required by the Parcelable contract, so the platform can rebuild single
	 * instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<CalendarRemindEntity> CREATOR = new Parcelable.Creator<CalendarRemindEntity>() {

		@Override
		public CalendarRemindEntity[] newArray(int size) {
			return new CalendarRemindEntity[size];
		}

		@Override
		public CalendarRemindEntity createFromParcel(Parcel in) {
			return new CalendarRemindEntity(in);
		}
	};

}
