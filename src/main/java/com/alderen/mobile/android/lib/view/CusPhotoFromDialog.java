/*
 * A dialog that spans the full width at the bottom of the screen and closes on a tap outside. The
 * two choice buttons share onClickListener, which dismisses first and then calls back. The cancel
 * button only cancels, so the listener hears nothing from it.
 */
package com.alderen.mobile.android.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alderen.mobile.android.base.lib.R;

/**
 * Asks where a photo comes from: the camera or the album (cus_photo_from_dialog_layout), or
 * cancel. A choice closes the dialog and hands the tapped button to the listener, whose id tells
 * which it was.
 */
public class CusPhotoFromDialog extends Dialog {
	public interface PhotoFromClickListener {
		void back(View v);
	}

	private final PhotoFromClickListener listener;

	public CusPhotoFromDialog(Context context, PhotoFromClickListener listener) {
		super(context, R.style.common_dialog_style);
		this.listener = listener;
		setContentView(R.layout.cus_photo_from_dialog_layout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.cus_photo_from_dialog_layout_btn_take_photo).setOnClickListener(onClickListener);
		findViewById(R.id.cus_photo_from_dialog_layout_btn_album).setOnClickListener(onClickListener);
		findViewById(R.id.cus_photo_from_dialog_layout_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Field initialisers run before the constructor's body, so this listener already exists when
	 * the constructor attaches it, even though it is declared below.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissing before the callback means whatever the listener opens next appears
			// without this dialog over it.
			dismiss();
			if (listener != null) {
				listener.back(v);
			}
		}
	};
}
