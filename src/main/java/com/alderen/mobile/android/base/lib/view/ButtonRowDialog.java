/*
 * Base for the package's two-button dialogs. A subclass constructor calls build, which hands its
 * body views to setContent. setContent stacks them over an equal cancel/confirm row and makes that
 * the content view, so build must run once before the dialog shows. Picker reports a cancel by
 * overriding cancel(); Titled reports it through an OnCancelListener. Both read the shared
 * listener and action fields, which subclasses set and may change until a button is pressed.
 */
package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.listener.CommonDialogListener;

/**
 * A dialog built in code: its views above a row of two equal buttons, cancel and confirm. The
 * listener hears confirm and cancel with the dialog's action.
 */
abstract class ButtonRowDialog extends Dialog {
	/**
	 * Null is allowed: every notification checks for it first, so an unset listener just means
	 * nobody is told.
	 */
	CommonDialogListener listener;
	/**
	 * Passed back with every confirm and cancel so one listener can serve several dialogs; it
	 * stays 0 unless a constructor or setter assigns it.
	 */
	int action;

	ButtonRowDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setCommonDialogListener(CommonDialogListener listener) {
		this.listener = listener;
	}

	/** Lays out the views above the button row; cancel cancels the dialog, confirm runs ok. */
	LinearLayout setContent(View[] body, int cancelText, int okText, View.OnClickListener ok) {
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		for (View v : body) {
			root.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		LinearLayout buttons = new LinearLayout(context);
		Button btnCancel = new Button(context);
		btnCancel.setText(cancelText);
		Button btnOk = new Button(context);
		btnOk.setText(okText);
		// Width 0 with weight 1 on both buttons splits the row into two equal halves, whatever the
		// text lengths.
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		btnOk.setOnClickListener(ok);
		setContentView(root);
		return root;
	}

	/**
	 * A picker without a title bar: Cancel / OK from the platform's strings. OK runs confirm, then
	 * dismisses; cancelling (the button, back or outside) tells the listener.
	 */
	abstract static class Picker extends ButtonRowDialog {
		Picker(Context context) {
			// Theme 0 means the platform's default dialog theme.
			super(context, 0);
			// Must run before setContentView, which build calls later from the subclass
			// constructor.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		void build(View[] body, final View.OnClickListener confirm) {
			setContent(body, android.R.string.cancel, android.R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirm.onClick(v);
					dismiss();
				}
			});
		}

		@Override
		public void cancel() {
			super.cancel();
			if (listener != null) listener.cancel(action);
		}
	}

	/**
	 * The app's dialog style: a 16dp-padded title (18sp) and content above the app's cancel / confirm
	 * words. Confirm dismisses, then hands value() to the listener; a cancel tells the listener.
	 */
	abstract static class Titled extends ButtonRowDialog {
		final int padding;
		final TextView tvTitle;

		Titled(Context context, int action) {
			super(context, R.style.common_dialog_style);
			this.action = action;
			// 16dp in pixels, e.g. 32 on a display with density 2; used for the layout's padding
			// and by subclasses for spacing.
			padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
					context.getResources().getDisplayMetrics());
			tvTitle = new TextView(context);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(android.content.DialogInterface dialog) {
					if (listener != null) {
						listener.cancel(Titled.this.action);
					}
				}
			});
		}

		abstract Object value();

		void build(View content) {
			setContent(new View[] {tvTitle, content}, R.string.cancel, R.string.confirm, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value is read while the views are still showing; then the dialog closes
					// before the listener is told.
					Object value = value();
					dismiss();
					if (listener != null) {
						listener.confirm(value, action);
					}
				}
			}).setPadding(padding, padding, padding, padding);
		}
	}
}
