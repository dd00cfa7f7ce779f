package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import com.alderen.mobile.android.base.lib.listener.CommonDialogListener;

/**
 * Picks a time of day, 24-hour. confirm gets int[]{hour, minute} with the action last set.
 */
public class DurationTimeDialog extends Dialog {
	private final TimePicker timePicker;
	private CommonDialogListener listener;
	private int action;

	public DurationTimeDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		TimeDialog.build(this, new View[] {timePicker}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.clearFocus();
				if (listener != null) {
					listener.confirm(new int[] {timePicker.getCurrentHour(), timePicker.getCurrentMinute()}, action);
				}
			}
		});
	}

	@Override
	public void cancel() {
		super.cancel();
		if (listener != null) listener.cancel(action);
	}

	public void setCommonDialogListener(CommonDialogListener listener) {
		this.listener = listener;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setTime(int hour, int minute) {
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}
}
