/*
 * A dialog whose only content is a spinner; touches outside it do not close it, while back still
 * cancels it by default.
 */
package com.alderen.mobile.android.base.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request runs.
 */
public class CusLoadingProgress extends Dialog {
	public CusLoadingProgress(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
		setCanceledOnTouchOutside(false);
	}
}
