/*
 * Replaces the height constraint with a huge AT_MOST so the grid measures to the height of all its
 * rows, letting an outer scroll container do the scrolling.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView for use inside a ScrollView: it measures all of its rows, so it never scrolls by
 * itself.
 */
public class CusSnestGridView extends GridView {
	public CusSnestGridView(Context context) {
		super(context);
	}

	public CusSnestGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusSnestGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by 2 because a MeasureSpec keeps its mode in the top two bits, so the size
		// must fit in the remaining 30.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
