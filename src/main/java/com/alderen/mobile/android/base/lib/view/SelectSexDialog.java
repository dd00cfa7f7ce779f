package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.alderen.mobile.android.base.lib.R;

/**
 * Choice of sex. Tapping an item closes the dialog and hands the tapped RadioButton (its id tells
 * man from woman) to the listener.
 */
public class SelectSexDialog extends Dialog {
	public interface SelectSexListener {
		void back(View v);
	}

	private SelectSexListener listener;
	private RadioButton rbMan;
	private RadioButton rbWoman;

	public SelectSexDialog(Context context) {
		super(context, R.style.common_dialog_style);
		setContentView(R.layout.select_sex_dialog_layout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		rbMan = (RadioButton) findViewById(R.id.select_xex_dialog_layout_rb_man_item);
		rbWoman = (RadioButton) findViewById(R.id.select_sex_dialog_layout_rb_woman_item);
		rbMan.setOnClickListener(onClickListener);
		rbWoman.setOnClickListener(onClickListener);
	}

	public void setCommonDialogListener(SelectSexListener listener) {
		this.listener = listener;
	}

	/** 1 checks man, 2 checks woman, anything else (0, not filled) checks neither. */
	public void setSelectedItem(int position) {
		rbMan.setChecked(position == 1);
		rbWoman.setChecked(position == 2);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			if (listener != null) {
				listener.back(v);
			}
		}
	};
}
