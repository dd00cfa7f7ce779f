/*
 * Lets one side's compound drawable be replaced while the other sides are read back and passed
 * through unchanged.
 */
package com.alderen.mobile.android.lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose left or right icon can be set alone, at the drawable's own size, keeping the
 * other compound drawables.
 */
public class CusTextView extends TextView {
	public CusTextView(Context context) {
		super(context);
	}

	public CusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLeftDrawable(Drawable drawable) {
		Drawable[] drawables = getCompoundDrawables();
		// getCompoundDrawables returns left, top, right and bottom in that order; the
		// intrinsic-bounds setter sizes every drawable to its own width and height, and null
		// removes that side.
		setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
	}

	public void setRightDrawable(Drawable drawable) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
	}
}
