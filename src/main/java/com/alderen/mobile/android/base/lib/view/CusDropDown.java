/*
 * Turns a TextView into a chooser. The constructor reads android:entries once, and each click
 * opens a single-choice list when items exist, otherwise a date picker. A choice updates the
 * stored position or date and the text, then calls the listener with the action set by setAction
 * (0 until then).
 */
package com.alderen.mobile.android.base.lib.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A tappable field. With android:entries it offers those items and reports the chosen position
 * (Integer); without, it picks a date and reports its start of day (Long millis).
 */
public class CusDropDown extends TextView {
	public interface DropDownListener {
		void back(Object value, int action);
	}

	private CharSequence[] items;
	private int selectedPosition = -1;
	private long date;
	private int action;
	private DropDownListener listener;

	public CusDropDown(Context context) {
		this(context, null);
	}

	public CusDropDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 of the TypedArray is android:entries, the only attribute asked for; getTextArray
		// returns null when it is absent, which selects date mode.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.entries});
		items = a.getTextArray(0);
		a.recycle();
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (items != null) showItems();
				else showDate();
			}
		});
	}

	private void showItems() {
		new AlertDialog.Builder(getContext())
				.setSingleChoiceItems(items, selectedPosition, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list closes first, then position, text and listener are updated in
						// that order, so the listener already sees the new text.
						dialog.dismiss();
						setSelectedPosition(which);
						setTitleFromPosition(which);
						if (listener != null) listener.back(Integer.valueOf(which), action);
					}
				}).show();
	}

	private void showDate() {
		Calendar cal = Calendar.getInstance();
		// A stored day opens the picker on that day; with none it opens on today.
		if (date > 0) cal.setTimeInMillis(date);
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				// clear() zeroes every field, so the result is local midnight of the picked day;
				// month is the picker's 0-based value, 0 for January.
				picked.clear();
				picked.set(year, month, day);
				setDate(picked.getTimeInMillis());
				// date was just set by setDate, so the value the listener gets and getDate agree.
				if (listener != null) listener.back(Long.valueOf(date), action);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setDropDownListener(DropDownListener listener) {
		this.listener = listener;
	}

	/** Shows item position as the text; an unknown position leaves the text (or hint) as it is. */
	public void setTitleFromPosition(int position) {
		if (items != null && position >= 0 && position < items.length) {
			setText(items[position]);
		}
	}

	/** The item checked when the list opens; -1 for none. */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	/** Shows the day of millis; 0 or less clears it. */
	public void setDate(long millis) {
		this.date = millis;
		// A new formatter is made per call; 0 or a negative value clears the text so a hint can
		// show.
		setText(millis > 0 ? new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(millis) : "");
	}

	/** The picked day's start in millis, 0 when none. */
	public long getDate() {
		return date;
	}
}
