/*
 * Static helpers with no shared state: hiding the soft keyboard for an activity, creating a
 * directory path, and reading whether external storage is mounted read-write.
 */
package com.alderen.mobile.android.lib.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/**
 * Keyboard and storage helpers.
 */
public class CommonHelper {

	/** Hides the soft keyboard from the activity's focused view, or its window when none. */
	public static void clapseSoftInputMethod(Activity activity) {
		if (activity == null) {
			return;
		}
		// hideSoftInputFromWindow needs a window token, so when nothing has focus the decor view's
		// token is used instead. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED
		// open.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			focus = activity.getWindow().getDecorView();
		}
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** Creates the directory and its parents; true when it exists afterwards. */
	public static boolean creatDirToSDCard(String dirPath) {
		if (dirPath == null) {
			return false;
		}
		File dir = new File(dirPath);
		// isDirectory comes first because mkdirs returns false for a directory that already
		// exists, which would report an existing path as a failure.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** True when external storage is mounted read-write. */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
