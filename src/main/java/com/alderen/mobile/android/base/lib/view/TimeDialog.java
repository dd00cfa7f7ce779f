package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks the hour and minute of a day. confirm gets a Long: the day set by setTime (default
 * today) at the picked time, seconds cleared.
 */
public class TimeDialog extends ButtonRowDialog.Picker {
	private final TextView tvTitle;
	private final TimePicker timePicker;
	private final Calendar date = Calendar.getInstance();

	public TimeDialog(Context context) {
		super(context);
		tvTitle = new TextView(context);
		tvTitle.setPadding(24, 24, 24, 8);
		tvTitle.setVisibility(View.GONE);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		setTime(date.getTimeInMillis());
		build(new View[] {tvTitle, timePicker}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.clearFocus();
				date.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				date.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				date.set(Calendar.SECOND, 0);
				date.set(Calendar.MILLISECOND, 0);
				if (listener != null) listener.confirm(date.getTimeInMillis(), action);
			}
		});
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	public void setTime(long millis) {
		date.setTimeInMillis(millis);
		timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
	}
}
