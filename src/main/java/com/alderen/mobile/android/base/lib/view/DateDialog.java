/*
 * A Titled dialog whose content is a DatePicker; value() turns the picker's day into
 * local-midnight millis, and Titled delivers it on confirm.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a date. Confirm passes the chosen day's start (local midnight) as a Long of milliseconds,
 * with the action given to the constructor; cancel passes the action.
 */
public class DateDialog extends ButtonRowDialog.Titled {
	private DatePicker datePicker;

	public DateDialog(Context context, int action) {
		super(context, action);
		datePicker = new DatePicker(context);
		build(datePicker);
		setCanceledOnTouchOutside(true);
	}

	@Override
	Object value() {
		// Clearing focus commits a number still being typed into a picker field before it is read.
		datePicker.clearFocus();
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		return Long.valueOf(cal.getTimeInMillis());
	}

	@Override
	public void setTitle(int titleId) {
		tvTitle.setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

	/** month is 1-based (1 = January). */
	public void setDate(int year, int month, int day) {
		datePicker.updateDate(year, month - 1, day);
	}
}
