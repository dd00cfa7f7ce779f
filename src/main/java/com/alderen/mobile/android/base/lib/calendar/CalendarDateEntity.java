/*
 * Holds a plain year, month and day for a calendar cell, with a constructor that wraps one month
 * past either end of the year, and field-by-field comparison through isSameDay.
 */
package com.alderen.mobile.android.base.lib.calendar;

import java.util.Calendar;

/**
 * A day of the calendar grid; month is 1-based.
 */
public class CalendarDateEntity {
	public int year;
	public int month;
	public int day;
	public int week;

	/** Today. */
	public CalendarDateEntity() {
		Calendar cal = Calendar.getInstance();
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH) + 1;
		this.day = cal.get(Calendar.DAY_OF_MONTH);
		// week is set only here, 0 for Sunday to 6 for Saturday; the three-argument constructor
		// leaves it 0.
		this.week = cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** Month 0 means December of the previous year and 13 January of the next. */
	public CalendarDateEntity(int year, int month, int day) {
		// Only one step of wrapping is done: (y, 0, d) becomes December of y-1, but month 25 only
		// drops to 13.
		if (month < 1) {
			month += 12;
			year--;
		} else if (month > 12) {
			month -= 12;
			year++;
		}
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public static CalendarDateEntity modifiDayForObject(CalendarDateEntity date, int day) {
		return new CalendarDateEntity(date.year, date.month, day);
	}

	public boolean isSameDay(int year, int month, int day) {
		return this.year == year && this.month == month && this.day == day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	@Override
	public String toString() {
		return year + "-" + month + "-" + day;
	}
}
