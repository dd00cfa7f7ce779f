/*
 * Callback for dialogs that either return a chosen value or are dismissed, both tagged with the
 * caller's action code.
 */
package com.alderen.mobile.android.base.lib.listener;

/**
 * Answer of the picker and hint dialogs. action is the value the dialog was built with, so one
 * listener can serve several dialogs.
 */
public interface CommonDialogListener {
	void confirm(Object value, int action);

	void cancel(int action);
}
