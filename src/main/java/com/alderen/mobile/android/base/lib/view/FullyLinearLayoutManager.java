/*
 * Adds nothing: it passes the context to the library class of the same name, under this package.
 */
package com.alderen.mobile.android.base.lib.view;

import android.content.Context;

/**
 * Same as the lib's FullyLinearLayoutManager: measures every item, for RecyclerViews nested in
 * scrolling parents.
 */
public class FullyLinearLayoutManager extends com.alderen.mobile.android.lib.view.FullyLinearLayoutManager {
	public FullyLinearLayoutManager(Context context) {
		super(context);
	}
}
