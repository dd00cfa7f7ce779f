/*
 * Builds a full-screen picture pager in code rather than from a layout: a ViewPager on a black
 * FrameLayout, with a page counter pinned bottom-centre. The pages come from an anonymous
 * PhotoPagerAdapter that reads each item's local path and URL out of listData. The same
 * short-touch listener goes to every page, so a single tap anywhere finishes the activity. Page
 * changes keep the counter in step through showNum.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.adapter.PhotoPagerAdapter;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;
import com.alderen.mobile.android.lib.view.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures, one per page: the "imagelist" extra (List of AttachEntity), opened at
 * "current_position" (default 0). Each shows its local file when present, else its server picture.
 * A single tap closes the viewer.
 */
public class PhotoViewActivity extends Activity {
	/**
	 * Starts empty so getCount and showNum still work when the extra is missing or is not a List.
	 * The cast is unchecked, so a wrong element type only fails when a page reads it.
	 */
	private List<AttachEntity> listData = new ArrayList<AttachEntity>();
	private TextView tvNum;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		int current = 0;
		if (extras != null) {
			Object list = extras.getSerializable("imagelist");
			if (list instanceof List) {
				listData = (List<AttachEntity>) list;
			}
			current = extras.getInt("current_position", 0);
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager viewPager = new ViewPager(this);
		viewPager.setId(android.R.id.list);
		viewPager.setAdapter(new PhotoPagerAdapter(this, onShortTouchListener) {
			@Override
			public int getCount() {
				return listData.size();
			}

			@Override
			protected String localPath(int position) {
				return listData.get(position).getAttachLocalPath();
			}

			@Override
			protected String url(int position) {
				return listData.get(position).getAttachUrl();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum(position);
			}
		});
		root.addView(viewPager);
		tvNum = new TextView(this);
		tvNum.setTextColor(Color.WHITE);
		root.addView(tvNum, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		// An out-of-range start falls back to the first page; e.g. position 7 with 5 pictures
		// opens picture 1 as "1/5". The counter is also set directly, because selecting the page
		// the pager already shows reports no change.
		if (current < 0 || current >= listData.size()) {
			current = 0;
		}
		viewPager.setCurrentItem(current);
		showNum(current);
	}

	/** "2/5" under the picture; nothing for a single picture. */
	private void showNum(int position) {
		tvNum.setText(listData.size() > 1 ? String.format("%d/%d", position + 1, listData.size()) : "");
	}

	/**
	 * back ignores the tap position and finishes on any short tap; doubleTab does nothing.
	 */
	private PhotoViewAttacher.OnShortTouchListener onShortTouchListener = new PhotoViewAttacher.OnShortTouchListener() {
		@Override
		public void back(float upX, float upY) {
			finish();
		}

		@Override
		public void doubleTab() {
		}
	};
}
