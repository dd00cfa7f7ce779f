package com.alderen.mobile.android.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;

/**
 * The title bar: back button, left text, title, right button and right icon. Its buttons call the
 * screen's onClickListener(View), or the listener set here. In a layout, android:title gives the
 * title and android:text the words of the right button, which then shows.
 */
public class CusHeadView extends LinearLayout {
	private ImageView leftBtn;
	private ImageView rightBtn;
	private TextView leftTv;
	private TextView tvTitle;
	private TextView rightTv;

	public CusHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_head_layout, this, true);
		leftBtn = (ImageView) findViewById(R.id.common_head_layout_iv_left);
		rightBtn = (ImageView) findViewById(R.id.common_head_layout_iv_right);
		leftTv = (TextView) findViewById(R.id.common_head_layout_tv_left);
		tvTitle = (TextView) findViewById(R.id.common_head_layout_tv_title);
		rightTv = (TextView) findViewById(R.id.common_head_layout_tv_right);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.title });
		if (a.hasValue(0)) {
			tvTitle.setText(a.getText(0));
		}
		a.recycle();
		a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		if (a.hasValue(0)) {
			rightTv.setText(a.getText(0));
			rightTv.setVisibility(VISIBLE);
		}
		a.recycle();
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public TextView getRightTv() {
		return rightTv;
	}

	public ImageView getRightBtn() {
		return rightBtn;
	}

	public View getLeftBtn() {
		return leftBtn;
	}

	public TextView getLeftTv() {
		return leftTv;
	}

	public void setBtnClickListener(OnClickListener listener) {
		leftBtn.setOnClickListener(listener);
		leftTv.setOnClickListener(listener);
		rightBtn.setOnClickListener(listener);
		rightTv.setOnClickListener(listener);
	}
}
