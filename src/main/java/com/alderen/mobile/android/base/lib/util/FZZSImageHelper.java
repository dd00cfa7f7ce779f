/*
 * Downsizes a picture file to a maximum longest side of size pixels and saves the result. It first
 * reads only the bounds, then decodes with a power-of-two sample size, and finally scales exactly.
 */
package com.alderen.mobile.android.base.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alderen.mobile.android.lib.util.ViewUtil;

/**
 * Shrinks pictures for upload so that their longer side is at most the given size.
 */
public class FZZSImageHelper {
	private final int size;

	public FZZSImageHelper(int size) {
		this.size = size;
	}

	/**
	 * Writes src, scaled down to fit size (never enlarged), as a new JPEG in outDir and returns its
	 * path; null when src is not a readable picture or the file cannot be written.
	 */
	public String compressImage(String src, String outDir) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// The sample size doubles only while the sampled longer side stays at least size, so
		// decoding never drops below the target. Example: longer side 4000 and size 1024 give
		// 4000/2 = 2000, which passes, then 4000/4 = 1000, which stops; so inSampleSize is 2.
		while (longer / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The exact scale runs only when the decoded picture is still too large. Continuing the
		// example, 2000×1500 times 1024/2000 gives 1024×768. A picture already within size is
		// saved as decoded.
		if (Math.max(w, h) > size) {
			float scale = (float) size / Math.max(w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			// createScaledBitmap can return the same object as its source, and recycling it then
			// would destroy the result.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		String path = ViewUtil.saveBitmap(bitmap, outDir, 85);
		// The bitmap is recycled whether or not the save succeeded. Only the path, or null, leaves
		// the method.
		bitmap.recycle();
		return path;
	}
}
