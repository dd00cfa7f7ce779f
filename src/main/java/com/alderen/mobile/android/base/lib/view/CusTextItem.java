/*
 * Lays out a title TextView and a weighted value TextView in a padded horizontal row. The title is
 * set once from XML attributes; the value is written and read through setContent and getContent.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: a title on the left and a value on the right. The title comes from the
 * layout's android:text, or android:hint when there is no text. Clicks are the row's own
 * (android:onClick or setOnClickListener).
 */
public class CusTextItem extends LinearLayout {
	// Must stay sorted by attribute id for obtainStyledAttributes.
	private static final int[] ATTRS = { android.R.attr.text, android.R.attr.hint };

	private TextView tvTitle;
	private TextView tvContent;

	public CusTextItem(Context context) {
		this(context, null);
	}

	public CusTextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 12dp converted to pixels, used for all four sides.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);

		tvTitle = new TextView(context);
		tvContent = new TextView(context);
		tvContent.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Width 0 and weight 1 give the value all the space left by the title, and its END gravity
		// pushes the text to the right edge.
		addView(tvContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		// A row made in code (attrs null) starts with an empty title.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
			// Indices follow ATTRS: 0 is text and 1 is hint.
			CharSequence title = a.getText(0);
			if (title == null) {
				title = a.getText(1);
			}
			a.recycle();
			tvTitle.setText(title);
		}
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	public String getContent() {
		return tvContent.getText().toString();
	}
}
