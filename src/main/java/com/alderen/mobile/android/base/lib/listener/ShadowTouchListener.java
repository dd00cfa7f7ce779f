/*
 * Touch listener that tints a view dark while it is pressed. An ImageView gets the tint on its
 * image; any other view gets it on its background. A view with no background gets no tint.
 */
package com.alderen.mobile.android.base.lib.listener;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Darkens the touched view while the finger is down. It keeps no state, so one instance can be
 * shared by many views, and it never consumes the event, so clicks still arrive.
 */
public class ShadowTouchListener implements View.OnTouchListener {
	/**
	 * Translucent black. SRC_ATOP draws it only over the drawable's non-transparent pixels, so the
	 * shape keeps its outline.
	 */
	private static final int SHADOW = Color.argb(0x55, 0, 0, 0);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			shade(v, true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			shade(v, false);
			break;
		}
		// The down event is never consumed, so the view's own touch handling still runs and
		// produces clicks and long clicks.
		return false;
	}

	private void shade(View v, boolean pressed) {
		// ImageView content is tinted through the view's own color filter. Other views get the
		// filter on their background drawable, and clearing it puts the drawable back to its
		// normal colors.
		if (v instanceof ImageView) {
			if (pressed) {
				((ImageView) v).setColorFilter(SHADOW, PorterDuff.Mode.SRC_ATOP);
			} else {
				((ImageView) v).clearColorFilter();
			}
		} else {
			Drawable background = v.getBackground();
			if (background != null) {
				if (pressed) {
					background.setColorFilter(SHADOW, PorterDuff.Mode.SRC_ATOP);
				} else {
					background.clearColorFilter();
				}
			}
		}
		// Redraws the view so the tint appears or disappears at once.
		v.invalidate();
	}
}
