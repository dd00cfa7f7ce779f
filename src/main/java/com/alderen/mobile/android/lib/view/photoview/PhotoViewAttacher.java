/*
 * Stateless: attach builds a GestureDetector for the view and installs a touch listener that feeds
 * it every event, so the view's taps reach the listener's back and doubleTab.
 */
package com.alderen.mobile.android.lib.view.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps (with where the finger lifted) and double taps on a picture view.
 */
public class PhotoViewAttacher {

	public interface OnShortTouchListener {
		void back(float upX, float upY);

		void doubleTab();
	}

	/** Sends the view's single and double taps to the listener; a null listener ignores them. */
	public static void attach(View view, final OnShortTouchListener listener) {
		final GestureDetector detector = new GestureDetector(view.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// The detector only sees the rest of a gesture when the down event is
						// claimed, so returning true here is what lets taps be recognised.
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// This runs only after the double-tap timeout passes without a second tap,
						// so a double tap never also reports a single one.
						if (listener != null) {
							listener.back(e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (listener != null) {
							listener.doubleTab();
						}
						return true;
					}
				});
		// This replaces any touch listener the view had, and because the detector claims the down
		// event, the view's own click handling does not run.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}
}
