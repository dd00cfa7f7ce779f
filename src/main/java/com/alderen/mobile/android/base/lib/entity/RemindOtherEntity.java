/*
 * Subclasses RemindVisitEntity and adds no fields, so an other-reminder is the same data under its
 * own type and table.
 */
package com.alderen.mobile.android.base.lib.entity;

/**
 * 其他提醒: the same fields as a follow-up reminder, stored by the SQLite DAO in its own table
 * RemindOtherEntity.
 */
@SuppressWarnings("serial")
public class RemindOtherEntity extends RemindVisitEntity {
	public RemindOtherEntity() {
		super();
	}

	public RemindOtherEntity(String remindName, String dateTime, boolean isBellOn, boolean isVibrateOn) {
		super(remindName, dateTime, isBellOn, isVibrateOn);
	}
}
