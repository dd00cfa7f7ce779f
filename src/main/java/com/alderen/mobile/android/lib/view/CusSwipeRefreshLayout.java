/*
 * Watches raw touches in dispatchTouchEvent, before the children or the refresh gesture get them,
 * to detect an upward drag. canLoad then decides from the mode, the loading and refreshing state,
 * and the scroll position of the content child and of the first list inside it. The loading flag
 * is shared between the gesture and the caller: it is set just before onLoad, and only setLoading
 * clears it.
 */
package com.alderen.mobile.android.lib.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Pull down to refresh (SwipeRefreshLayout, whose OnRefreshListener callers name as
 * CusSwipeRefreshLayout.OnRefreshListener) plus pull up to load more: when the finger drags up
 * while the list (a ListView or RecyclerView inside this layout) is at its end, onLoad is called
 * once and isLoading stays true until the caller clears it with setLoading(false).
 * Mode.DISABLED turns off both gestures. With setLoadNoFull(false) a list too short to scroll
 * never loads more.
 */
public class CusSwipeRefreshLayout extends SwipeRefreshLayout {
	public enum Mode {
		BOTH, DISABLED
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener onLoadListener;
	private Mode mode = Mode.BOTH;
	private boolean loading;
	private boolean loadNoFull = true;
	private final int touchSlop;
	private float downY;

	public CusSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public CusSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The four spinner colours, as colour resource ids. */
	public void setColor(int color1, int color2, int color3, int color4) {
		setColorSchemeResources(color1, color2, color3, color4);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		// Disabling the SwipeRefreshLayout stops pull-down, while the mode check in canLoad stops
		// load-more.
		setEnabled(mode == Mode.BOTH);
	}

	public void setLoadNoFull(boolean loadNoFull) {
		this.loadNoFull = loadNoFull;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// loading is set before onLoad, so later MOVE events of the same drag fail canLoad and
			// each drag loads at most once. An upward distance within touchSlop is treated as a
			// tap.
			if (downY - event.getY() > touchSlop && canLoad()) {
				loading = true;
				onLoadListener.onLoad();
			}
			break;
		}
		// Every event still reaches super, so the list scrolls and pull-down refresh work as
		// usual.
		return super.dispatchTouchEvent(event);
	}

	private boolean canLoad() {
		if (mode != Mode.BOTH || loading || isRefreshing() || onLoadListener == null) {
			return false;
		}
		View target = getTarget();
		if (target == null) {
			return false;
		}
		// The list, and a scrolling parent of it inside this layout, must both be at their end.
		View list = findList(target);
		boolean atEnd = !target.canScrollVertically(1) && (list == null || !list.canScrollVertically(1));
		// full means some content lies above the visible part. A list of three items in a tall
		// view scrolls neither way, so atEnd is true and full is false, and it loads only while
		// loadNoFull is true.
		boolean full = target.canScrollVertically(-1) || (list != null && list.canScrollVertically(-1));
		return atEnd && (loadNoFull || full);
	}

	/** The content child (SwipeRefreshLayout also holds its own spinner view). */
	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The check only asks for a non-ImageView, so a content child that is itself an
			// ImageView is passed over.
			if (!(child instanceof android.widget.ImageView)) {
				return child;
			}
		}
		return null;
	}

	private static View findList(View view) {
		// A depth-first search in child order; the first AbsListView or RecyclerView found wins,
		// and the target itself counts when it is one.
		if (view instanceof AbsListView || view instanceof RecyclerView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View list = findList(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
