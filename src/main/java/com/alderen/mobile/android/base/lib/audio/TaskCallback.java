/*
 * AudioRecordHandler passes the recorded file's path as the result.
 */
package com.alderen.mobile.android.base.lib.audio;

/**
 * Called once a background audio task has finished.
 */
public interface TaskCallback {
	void callback(Object result);
}
