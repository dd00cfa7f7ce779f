/*
 * Hands the given fragments to FragmentPagerAdapter by index. A null list counts as zero pages, so
 * getItem is never reached for it, and the context argument is not kept.
 */
package com.alderen.mobile.android.base.lib.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public ViewPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
