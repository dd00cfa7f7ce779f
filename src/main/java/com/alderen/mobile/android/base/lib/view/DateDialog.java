package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.listener.CommonDialogListener;

import java.util.Calendar;

/**
 * Picks a date. Confirm passes the chosen day's start (local midnight) as a Long of milliseconds,
 * with the action given to the constructor; cancel passes the action.
 */
public class DateDialog extends Dialog {
	private final int action;
	private CommonDialogListener listener;
	private TextView tvTitle;
	private DatePicker datePicker;

	public DateDialog(Context context, int action) {
		super(context, R.style.common_dialog_style);
		this.action = action;
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		tvTitle = new TextView(context);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		datePicker = new DatePicker(context);
		root.addView(tvTitle);
		root.addView(datePicker);

		LinearLayout buttons = new LinearLayout(context);
		Button btnCancel = new Button(context);
		btnCancel.setText(R.string.cancel);
		Button btnConfirm = new Button(context);
		btnConfirm.setText(R.string.confirm);
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnConfirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
		setCanceledOnTouchOutside(true);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.clearFocus();
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				dismiss();
				if (listener != null) {
					listener.confirm(Long.valueOf(cal.getTimeInMillis()), DateDialog.this.action);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.cancel(DateDialog.this.action);
				}
			}
		});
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

	public void setCommonDialogListener(CommonDialogListener listener) {
		this.listener = listener;
	}
}
