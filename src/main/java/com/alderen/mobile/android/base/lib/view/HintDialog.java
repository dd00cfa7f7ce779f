/*
 * A Titled dialog whose content is a message TextView. value() returns whatever setBackValue
 * stored, null if never set, and setText fills the title and message.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A title, a message and confirm/cancel buttons. Confirm passes the back value and the dialog type
 * to the listener; cancel (the button, or back when cancelable) passes the type.
 */
public class HintDialog extends ButtonRowDialog.Titled {
	private Object backValue;
	private TextView tvMessage;

	public HintDialog(Context context, int type) {
		super(context, type);
		tvMessage = new TextView(context);
		// Vertical padding only, so the message sits apart from the title and the buttons.
		tvMessage.setPadding(0, padding, 0, padding);
		build(tvMessage);
		// Called after build has set the content; widens the window to the screen's width.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	Object value() {
		return backValue;
	}

	public void setBackValue(Object backValue) {
		this.backValue = backValue;
	}

	public void setText(String title, String message) {
		tvTitle.setText(title);
		tvMessage.setText(message);
	}
}
