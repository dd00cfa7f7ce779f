/*
 * Lets a fixed set of views stand in for 1000 pages by recycling them round-robin. positions
 * records which page each view last showed, so a late destroy for an old page does not pull the
 * view out of its new page.
 */
package com.alderen.mobile.android.base.lib.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cycles a few views over a large page count: page p shows views[p % views.length].
 */
public class CalendarViewPagerAdapter<V extends View> extends PagerAdapter {
	private static final int PAGE_COUNT = 1000;
	private final V[] views;
	private final int[] positions;

	public CalendarViewPagerAdapter(Context context, V[] views) {
		super();
		this.views = views;
		this.positions = new int[views.length];
	}

	public V[] getAllItems() {
		return views;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		positions[position % views.length] = position;
		// A recycled view may still sit in the pager from its earlier page; it is detached first
		// because a view can have only one parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (positions[position % views.length] == position) {
			container.removeView((View) object);
		}
	}
}
