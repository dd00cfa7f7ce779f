/*
 * Builds a cleared Calendar at the first day of the given month and reads from it the month's
 * length and the weekday it starts on; it also checks an entity against today's year and month.
 */
package com.alderen.mobile.android.base.lib.calendar;

import java.util.Calendar;

/**
 * Month arithmetic for the calendar grid; months are 1-based, 0 and 13 wrap into the
 * neighbouring year.
 */
public class CusCalendarViewUtil {

	public static int getCurrentMonthDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static int getMonthDays(int year, int month) {
		Calendar cal = firstDay(year, month);
		// e.g. getMonthDays(y, 13) reads January of y+1 and returns 31.
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Weekday of the month's first day, 0 = Sunday ... 6 = Saturday (the grid column). */
	public static int getWeekDayFromDate(int year, int month) {
		return firstDay(year, month).get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static boolean isCurrentMonth(CalendarDateEntity date) {
		Calendar cal = Calendar.getInstance();
		return date.year == cal.get(Calendar.YEAR) && date.month == cal.get(Calendar.MONTH) + 1;
	}

	private static Calendar firstDay(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time of day and other fields, so only the date set below
		// decides the result.
		cal.clear();
		// Calendar is lenient, so month -1 or 12 rolls into the neighbouring year.
		cal.set(year, month - 1, 1);
		return cal;
	}
}
