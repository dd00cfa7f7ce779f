package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.listener.CommonDialogListener;

/**
 * A title, a message and confirm/cancel buttons. Confirm passes the back value and the dialog type
 * to the listener; cancel (the button, or back when cancelable) passes the type.
 */
public class HintDialog extends Dialog {
	private final int type;
	private Object backValue;
	private CommonDialogListener listener;
	private TextView tvTitle;
	private TextView tvMessage;

	public HintDialog(Context context, int type) {
		super(context, R.style.common_dialog_style);
		this.type = type;
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		tvTitle = new TextView(context);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvMessage = new TextView(context);
		tvMessage.setPadding(0, padding, 0, padding);
		root.addView(tvTitle);
		root.addView(tvMessage);

		LinearLayout buttons = new LinearLayout(context);
		Button btnCancel = new Button(context);
		btnCancel.setText(R.string.cancel);
		Button btnConfirm = new Button(context);
		btnConfirm.setText(R.string.confirm);
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnConfirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.confirm(backValue, HintDialog.this.type);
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
					listener.cancel(HintDialog.this.type);
				}
			}
		});
	}

	public void setCommonDialogListener(CommonDialogListener listener) {
		this.listener = listener;
	}

	public void setBackValue(Object backValue) {
		this.backValue = backValue;
	}

	public void setText(String title, String message) {
		tvTitle.setText(title);
		tvMessage.setText(message);
	}
}
