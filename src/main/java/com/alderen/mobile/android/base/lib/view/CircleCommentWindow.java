/*
 * A popup of three panels built from circle_comment_window_layout. All three share one click
 * listener, and showPopupWindow toggles the popup beside an anchor view. setPraised only rewrites
 * the like panel's text1 label.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;

/**
 * The like / comment / collect popup beside a circle's comment button. Each panel's click goes
 * to the listener given, which tells them apart by id.
 */
public class CircleCommentWindow extends PopupWindow {
	private View root;
	private TextView tvLike;

	public CircleCommentWindow(Context context, View.OnClickListener onClickListener) {
		root = LayoutInflater.from(context).inflate(R.layout.circle_comment_window_layout, null);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background (colour 0), together with focusable and outside-touchable, lets
		// a tap outside or back dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		root.findViewById(R.id.circle_comment_window_layout_rl_comment_panel).setOnClickListener(onClickListener);
		root.findViewById(R.id.circle_comment_window_layout_rl_collection_panel).setOnClickListener(onClickListener);
		View likePanel = root.findViewById(R.id.circle_comment_window_layout_rl_like_panel);
		likePanel.setOnClickListener(onClickListener);
		tvLike = (TextView) likePanel.findViewById(android.R.id.text1);
	}

	/** The like panel offers "取消" (cancel) once the user has liked, else "赞". */
	public void setPraised(boolean praised) {
		tvLike.setText(praised ? "取消" : "赞");
	}

	/** Shows the popup to the left of the anchor, centred on it vertically; a second call hides it. */
	public void showPopupWindow(View anchor) {
		if (isShowing()) {
			dismiss();
			return;
		}
		// The root is measured at its natural size because the popup is not laid out yet, and the
		// offsets need its width and height.
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The popup's top-left starts at the anchor's bottom-left, and -width puts its right edge
		// at the anchor's left. -(anchorH + popupH)/2 lines up the centres: an anchor 40 high and
		// a popup 60 high give -50, so the popup spans from 10 above to 50 below the anchor's top,
		// centre 20.
		showAsDropDown(anchor, -root.getMeasuredWidth(),
				-(anchor.getHeight() + root.getMeasuredHeight()) / 2);
	}
}
