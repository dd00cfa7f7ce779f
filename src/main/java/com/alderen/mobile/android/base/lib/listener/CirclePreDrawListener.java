/*
 * Squares a view before its first draw by copying its measured width into its layout height. It
 * must be added to the view's ViewTreeObserver as a pre-draw listener. It keeps only the view it
 * was built with.
 */
package com.alderen.mobile.android.base.lib.listener;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Makes a photo thumbnail square: once the view has its width (from the row's weights), its height
 * is set to that width before the first frame is drawn. The listener then removes itself.
 */
public class CirclePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	private final View view;

	public CirclePreDrawListener(View view) {
		this.view = view;
	}

	@Override
	public boolean onPreDraw() {
		int width = view.getWidth();
		if (width <= 0) {
			// Not laid out yet (or hidden): try again on the next pass.
			return true;
		}
		// The listener is removed as soon as a width is known, so it resizes the view only once.
		// The isAlive check avoids using an observer that has already been replaced.
		ViewTreeObserver observer = view.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.removeOnPreDrawListener(this);
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// When the height already equals the width, or the view has no layout params, the current
		// frame is drawn unchanged. Example: width 240 and height 100 set the height to 240 and
		// cancel this frame.
		if (params != null && view.getHeight() != width) {
			params.height = width;
			view.setLayoutParams(params);
			// Skip this frame; the next one is drawn with the square size.
			return false;
		}
		return true;
	}
}
