/*
 * Builds in code a full-screen column: an index label with a close button, a ViewPager of the
 * attachments, and a reply bar. The adapter creates one ImageView per page and hands each
 * attachment's local path and download URL to Utils.loadThumbnailPhoto. The page label follows
 * swipes through the page-change listener and is set once for the start page. The reply bar is
 * created in both modes, so getCusReplyEditText never returns null.
 */
package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.entity.AttachEntity;
import com.alderen.mobile.android.base.lib.util.Utils;

import java.util.List;

/**
 * Full-screen pager over a consultation's pictures, opened at pos. In REPLY mode a reply bar is
 * shown under the pictures; in VIEW mode it exists but stays hidden.
 */
public class PhotoPreviewDialog extends Dialog {
	public enum PhotoPreviewDialogMode {
		VIEW, REPLY
	}

	private final CusReplyEditText cusReplyEditText;

	public PhotoPreviewDialog(Context context, PhotoPreviewDialogMode mode, final List<AttachEntity> attachs, int pos) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		LinearLayout top = new LinearLayout(context);
		final TextView tvIndex = new TextView(context);
		tvIndex.setTextColor(Color.WHITE);
		top.addView(tvIndex, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button btnClose = new Button(context);
		btnClose.setText("关闭");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		top.addView(btnClose);
		root.addView(top);

		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A null list gives an empty pager.
				return attachs == null ? 0 : attachs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own ImageView, so identity is the test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(container.getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				AttachEntity attach = attachs.get(position);
				Utils.loadThumbnailPhoto(container.getContext(), iv, attach.getAttachLocalPath(),
						attach.getAttachUrlForDownLoad(), 1f, null);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Counted once: the label assumes the list does not change size while the dialog is open.
		final int total = attachs == null ? 0 : attachs.size();
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tvIndex.setText(String.format("%s/%s", position + 1, total));
			}
		});
		// Height 0 with weight 1 gives the pager all the space between the top bar and the reply
		// bar.
		root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// Clamps pos into the list: pos 5 with 3 pictures starts at 2 and shows 3/3, and a
		// negative pos starts at 0. An empty list also gives 0 and a blank label.
		int start = Math.max(0, Math.min(pos, total - 1));
		pager.setCurrentItem(start);
		tvIndex.setText(total == 0 ? "" : String.format("%s/%s", start + 1, total));

		cusReplyEditText = new CusReplyEditText(context);
		cusReplyEditText.setBackgroundColor(Color.WHITE);
		cusReplyEditText.setVisibility(mode == PhotoPreviewDialogMode.REPLY ? View.VISIBLE : View.GONE);
		root.addView(cusReplyEditText);
		setContentView(root);
	}

	public CusReplyEditText getCusReplyEditText() {
		return cusReplyEditText;
	}
}
