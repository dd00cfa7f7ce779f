package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alderen.mobile.android.base.lib.listener.CommonDialogListener;

import java.util.Calendar;

/**
 * Picks the hour and minute of a day. confirm gets a Long: the day set by setTime (default
 * today) at the picked time, seconds cleared.
 */
public class TimeDialog extends Dialog {
	private final TextView tvTitle;
	private final TimePicker timePicker;
	private final Calendar date = Calendar.getInstance();
	private CommonDialogListener listener;
	private final int action = 0;

	public TimeDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tvTitle = new TextView(context);
		tvTitle.setPadding(24, 24, 24, 8);
		tvTitle.setVisibility(View.GONE);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		setTime(date.getTimeInMillis());
		build(this, new View[] {tvTitle, timePicker}, new View.OnClickListener() {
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

	/**
	 * Lays out the dialog: the given views above a Cancel / OK row. Both buttons dismiss; Cancel
	 * calls the dialog's listener through the cancel callback.
	 */
	static void build(final Dialog dialog, View[] body, final View.OnClickListener ok) {
		Context context = dialog.getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		for (View v : body) {
			root.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		LinearLayout buttons = new LinearLayout(context);
		Button btnCancel = new Button(context);
		btnCancel.setText(android.R.string.cancel);
		Button btnOk = new Button(context);
		btnOk.setText(android.R.string.ok);
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok.onClick(v);
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
	}

	@Override
	public void cancel() {
		super.cancel();
		if (listener != null) listener.cancel(action);
	}

	public void setCommonDialogListener(CommonDialogListener listener) {
		this.listener = listener;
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
