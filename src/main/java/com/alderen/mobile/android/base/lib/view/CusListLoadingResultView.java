/*
 * Holds three centred children (spinner, empty text and network hint) and routes every state
 * change through show. show keeps at most one child visible and hides the whole panel when none
 * is. Each hide call clears the panel only when its own child is the one showing, so stopping a
 * load cannot hide an empty or network message that replaced it.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;

/**
 * The state panel over a list: a spinner while the list loads, a "no data" text when it is empty,
 * or a network hint with a reload button (common_list_loading_result_hint_layout; its button calls
 * the screen's onClickListener). At most one of the three shows; with none the panel is gone.
 */
public class CusListLoadingResultView extends FrameLayout {
	private ProgressBar pbLoading;
	private TextView tvEmpty;
	private View networkIssueView;

	public CusListLoadingResultView(Context context) {
		this(context, null);
	}

	public CusListLoadingResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		pbLoading = new ProgressBar(context);
		addView(pbLoading, center);
		tvEmpty = new TextView(context);
		tvEmpty.setText(R.string.common_no_data_hint);
		// Each child gets its own copy of the centred params rather than sharing one object.
		addView(tvEmpty, new LayoutParams(center));
		// Inflated with attachToRoot false so its root can be added here with the centred params.
		networkIssueView = LayoutInflater.from(context).inflate(R.layout.common_list_loading_result_hint_layout, this, false);
		addView(networkIssueView, new LayoutParams(center));
		// Starts hidden: the panel stays GONE until a state is shown.
		show(null);
	}

	/** Shows only the given child (or none) and hides the panel when nothing is shown. */
	private void show(View visible) {
		pbLoading.setVisibility(pbLoading == visible ? VISIBLE : GONE);
		tvEmpty.setVisibility(tvEmpty == visible ? VISIBLE : GONE);
		networkIssueView.setVisibility(networkIssueView == visible ? VISIBLE : GONE);
		setVisibility(visible == null ? GONE : VISIBLE);
	}

	public void startLoading() {
		show(pbLoading);
	}

	public void stopLoading() {
		if (isLoading()) {
			show(null);
		}
	}

	public boolean isLoading() {
		// The spinner is VISIBLE only while show(pbLoading) was the last state set.
		return pbLoading.getVisibility() == VISIBLE;
	}

	public void showEmptyView() {
		show(tvEmpty);
	}

	public void hideEmptyView() {
		if (isShowEmptyView()) {
			show(null);
		}
	}

	public boolean isShowEmptyView() {
		return tvEmpty.getVisibility() == VISIBLE;
	}

	public void showNetworkIssue() {
		show(networkIssueView);
	}

	public void hideNetworkIssue() {
		if (isShowNetworkIssueView()) {
			show(null);
		}
	}

	public boolean isShowNetworkIssueView() {
		return networkIssueView.getVisibility() == VISIBLE;
	}
}
