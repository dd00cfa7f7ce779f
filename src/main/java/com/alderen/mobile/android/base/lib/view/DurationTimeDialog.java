/*
 * A Picker with a 24-hour TimePicker; OK sends the hour and minute as an int array with the action
 * from setAction, then Picker dismisses the dialog.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

/**
 * Picks a time of day, 24-hour. confirm gets int[]{hour, minute} with the action last set.
 */
public class DurationTimeDialog extends ButtonRowDialog.Picker {
	private final TimePicker timePicker;

	public DurationTimeDialog(Context context) {
		super(context);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		build(new View[] {timePicker}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.clearFocus();
				if (listener != null) {
					// E.g. 9:05 arrives as {9, 5}, with the hour in the range 0–23.
					listener.confirm(new int[] {timePicker.getCurrentHour(), timePicker.getCurrentMinute()}, action);
				}
			}
		});
	}

	/**
	 * The action is read when OK is clicked, so it can be set any time before that.
	 */
	public void setAction(int action) {
		this.action = action;
	}

	public void setTime(int hour, int minute) {
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}
}
