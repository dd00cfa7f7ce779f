/*
 * A subclass that adds nothing: it builds a CusLoadingProgress with the given context, so callers
 * can use this package's name.
 */
package com.alderen.mobile.android.lib.view;

import android.content.Context;

import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;

/**
 * The lib's name for the loading spinner dialog; same behaviour as CusLoadingProgress.
 */
public class CusProgress extends CusLoadingProgress {
	public CusProgress(Context context) {
		super(context);
	}
}
