/*
 * Stateless helpers: converting dip to pixels from the display density, and saving a bitmap as a
 * JPEG file under a fresh name. saveBitmap first creates its directory through createMkdir.
 */
package com.alderen.mobile.android.lib.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Size conversion and picture files.
 */
public class ViewUtil {

	/** Density-independent pixels to pixels, rounded. */
	public static int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, so
		// 5 px.
		return (int) (dip * density + 0.5f);
	}

	/** Creates the directory and its parents when missing; true when it exists afterwards. */
	public static boolean createMkdir(String dirPath) {
		if (dirPath == null) {
			return false;
		}
		File dir = new File(dirPath);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Writes the bitmap as a JPEG of the given quality (0-100) under a new random name in dir,
	 * creating dir if needed. Returns the file's path, or null when it could not be written.
	 */
	public static String saveBitmap(Bitmap bitmap, String dir, int quality) {
		if (bitmap == null || !createMkdir(dir)) {
			return null;
		}
		// The name is a random UUID without dashes, 32 hex digits, so repeated saves get distinct
		// files.
		File file = new File(dir, UUID.randomUUID().toString().replace("-", "") + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				return null;
			}
			out.flush();
			return file.getPath();
		} catch (Exception e) {
			return null;
		} finally {
			// The stream is closed on every path, including the early return when compress fails,
			// and a failing close is ignored.
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
