/*
 * A Picker whose body is a DatePicker and a 24-hour TimePicker stacked in a ScrollView, preset to
 * now. On OK the pickers' fields become one local Calendar time, which goes to the listener with
 * the action field. Picker's build then dismisses the dialog.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a date and a time (default now). confirm gets a Long of epoch milliseconds, seconds
 * cleared.
 */
public class DateTimeDialog extends ButtonRowDialog.Picker {
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public DateTimeDialog(Context context) {
		super(context);
		datePicker = new DatePicker(context);
		// Shows spinners only, with no calendar view.
		datePicker.setCalendarViewShown(false);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		// Runs after both pickers exist, since setDateTime writes to each of them.
		setDateTime(System.currentTimeMillis());
		android.widget.LinearLayout pickers = new android.widget.LinearLayout(context);
		pickers.setOrientation(android.widget.LinearLayout.VERTICAL);
		pickers.addView(datePicker);
		pickers.addView(timePicker);
		// The ScrollView keeps both pickers reachable when they are taller than the dialog.
		ScrollView scroll = new ScrollView(context);
		scroll.addView(pickers);
		build(new View[] {scroll}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.clearFocus();
				timePicker.clearFocus();
				Calendar cal = Calendar.getInstance();
				// clear() plus a second value of 0 leaves seconds and milliseconds at zero; month
				// stays the picker's 0-based value.
				cal.clear();
				cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
				if (listener != null) listener.confirm(cal.getTimeInMillis(), action);
			}
		});
	}

	public void setDateTime(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
	}
}
