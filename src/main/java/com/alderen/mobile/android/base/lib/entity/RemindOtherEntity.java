package com.alderen.mobile.android.base.lib.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 其他提醒. Stored by the SQLite DAO in the table RemindOtherEntity, dbID being the local key and id the server's.
 */
@SuppressWarnings("serial")
public class RemindOtherEntity implements Serializable {
	private int dbID;
	private String id;
	// 提醒时间
	private long dateTime;
	// 提醒内容
	private String remindName;

	private long calendarId;
	private long eventId;
	private long reminderId;

	public RemindOtherEntity() {
		super();
	}

	/**
	 * dateTime is "yyyy/MM/dd HH:mm" in the default time zone; text that does not parse leaves
	 * it 0. The bell and vibrate flags are not kept.
	 */
	public RemindOtherEntity(String remindName, String dateTime, boolean isBellOn, boolean isVibrateOn) {
		super();
		this.remindName = remindName;
		try {
			this.dateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).parse(dateTime).getTime();
		} catch (ParseException e) {
			this.dateTime = 0;
		}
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
}
