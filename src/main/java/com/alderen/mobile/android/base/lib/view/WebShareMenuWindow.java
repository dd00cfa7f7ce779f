package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alderen.mobile.android.base.lib.R;

/**
 * The web page menu: share to circle, collect, copy address, open in browser. Each button's
 * click goes to the listener given.
 */
public class WebShareMenuWindow extends PopupWindow {

	public WebShareMenuWindow(Context context, View.OnClickListener onClickListener) {
		View root = LayoutInflater.from(context).inflate(R.layout.web_share_menu_window_layout, null);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		int[] ids = {R.id.web_share_menu_window_layout_btn_share_to_cicle,
				R.id.web_share_menu_window_layout_btn_collection,
				R.id.web_share_menu_window_layout_btn_copy_address,
				R.id.web_share_menu_window_layout_btn_open_in_brower};
		for (int id : ids) {
			root.findViewById(id).setOnClickListener(onClickListener);
		}
	}

	/** Shows the menu under the anchor (the page header), at its right edge. */
	public void showPopupWindow(View anchor) {
		if (isShowing()) {
			dismiss();
			return;
		}
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		showAsDropDown(anchor, anchor.getWidth() - getContentView().getMeasuredWidth(), 0);
	}
}
