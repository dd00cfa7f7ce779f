/*
 * Feeds a ViewPager from two parallel lists: fragment i is page i and title i is its tab label.
 * Only the fragment list sets the page count, so a title list that is too short or missing just
 * gives blank labels.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of fragments, with one tab title per fragment.
 */
public class PagerTabAdapter extends FragmentPagerAdapter {
	private final List<Fragment> lstFragments;
	private final List<String> lstTitles;

	public PagerTabAdapter(FragmentManager fm, List<Fragment> lstFragments, List<String> lstTitles) {
		super(fm);
		this.lstFragments = lstFragments;
		this.lstTitles = lstTitles;
	}

	@Override
	public Fragment getItem(int position) {
		return lstFragments.get(position);
	}

	@Override
	public int getCount() {
		return lstFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A null title list, or one shorter than the fragment list, gives "" instead of throwing.
		// For example, 3 fragments with 2 titles give "" for position 2.
		return lstTitles != null && position < lstTitles.size() ? lstTitles.get(position) : "";
	}
}
