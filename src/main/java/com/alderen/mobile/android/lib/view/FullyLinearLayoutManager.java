/*
 * Replaces RecyclerView's measuring with a pass that builds every item from the adapter, measures
 * it and hands it back to the recycler. Sizes are added along the scroll axis, and the largest is
 * taken across it. Each measure pass therefore binds all items, so its cost grows with the item
 * count.
 */
package com.alderen.mobile.android.lib.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A LinearLayoutManager that measures every item, so a wrap_content RecyclerView takes the size
 * of all its content (for lists nested in a ScrollView or a dialog). An exact size from the
 * parent is kept as given.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		// Returning false makes RecyclerView call this onMeasure instead of its own auto-measure.
		return false;
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		boolean vertical = getOrientation() == VERTICAL;
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		Rect decor = new Rect();
		int width = 0;
		int height = 0;
		for (int i = 0; i < state.getItemCount(); i++) {
			View child = recycler.getViewForPosition(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Fills in the item decorations' insets, which the decorated sizes below include.
			calculateItemDecorationsForChild(child, decor);
			// The cross axis gets the parent's spec less padding and margins, so match_parent
			// items fill it; the scroll axis is unspecified, so each item takes its full natural
			// length.
			int childWidthSpec = vertical
					? ViewGroup.getChildMeasureSpec(widthSpec, horizontalPadding + lp.leftMargin + lp.rightMargin, lp.width)
					: ViewGroup.getChildMeasureSpec(unspecified, 0, lp.width);
			int childHeightSpec = vertical
					? ViewGroup.getChildMeasureSpec(unspecified, 0, lp.height)
					: ViewGroup.getChildMeasureSpec(heightSpec, verticalPadding + lp.topMargin + lp.bottomMargin, lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			int childWidth = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
			int childHeight = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
			if (vertical) {
				width = Math.max(width, childWidth);
				// Vertically, items of 100, 120 and 80 px with 8 px top and bottom margins sum to
				// 116 + 136 + 96 = 348 px, before the padding is added.
				height += childHeight;
			} else {
				width += childWidth;
				height = Math.max(height, childHeight);
			}
			// Recycling returns the view to the pool, so the layout pass can take it from there
			// instead of creating it again.
			recycler.recycleView(child);
		}
		width += horizontalPadding;
		height += verticalPadding;
		// An exact size wins over the measured one: a 300 px EXACTLY height stays 300 whatever the
		// items add up to.
		if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY) {
			width = View.MeasureSpec.getSize(widthSpec);
		}
		if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
			height = View.MeasureSpec.getSize(heightSpec);
		}
		setMeasuredDimension(width, height);
		// A fixed-size RecyclerView is measured before it takes in its adapter's changes: measure
		// it again once it has.
		if (state.getItemCount() != getItemCount()) {
			postOnAnimation(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}
}
