package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.alderen.mobile.android.base.lib.listener.CommonDialogListener;

import java.util.Calendar;

/**
 * Picks a date and a time (default now). confirm gets a Long of epoch milliseconds, seconds
 * cleared.
 */
public class DateTimeDialog extends Dialog {
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private CommonDialogListener listener;
	private int action;

	public DateTimeDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		setDateTime(System.currentTimeMillis());
		android.widget.LinearLayout pickers = new android.widget.LinearLayout(context);
		pickers.setOrientation(android.widget.LinearLayout.VERTICAL);
		pickers.addView(datePicker);
		pickers.addView(timePicker);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(pickers);
		TimeDialog.build(this, new View[] {scroll}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.clearFocus();
				timePicker.clearFocus();
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
				if (listener != null) listener.confirm(cal.getTimeInMillis(), action);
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

	public void setDateTime(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
	}
}
