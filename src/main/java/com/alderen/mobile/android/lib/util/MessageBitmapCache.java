/*
 * A lazily created, process-wide singleton holding an LruCache measured in kilobytes. getThumbnail
 * looks up the cache by path, scale and modification time. On a miss it reads the picture's
 * bounds, picks a power-of-two sample size, decodes, scales down to the target and stores the
 * result.
 */
package com.alderen.mobile.android.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * Thumbnails of local picture files, decoded down to a share of the screen width and kept in a
 * memory cache of an eighth of the heap.
 */
public class MessageBitmapCache {

	private static MessageBitmapCache instance;

	private final LruCache<String, Bitmap> cache;

	private MessageBitmapCache() {
		// With a 256 MB heap limit the budget is 262144 / 8 = 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes are in KB to match the budget, with a floor of 1 so even a tiny bitmap
				// counts toward eviction.
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public static synchronized MessageBitmapCache getInstance() {
		if (instance == null) {
			instance = new MessageBitmapCache();
		}
		return instance;
	}

	/**
	 * The picture at path with its shorter side scaled to scale times the screen width (never
	 * enlarged). Null when the file is missing or not a picture. A file changed on disk is decoded
	 * again.
	 */
	public Bitmap getThumbnail(Context context, String path, float scale) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		// Because the modification time is part of the key, an edited file misses and is decoded
		// anew; its old entry is left for the LRU to drop.
		String key = path + "|" + scale + "|" + file.lastModified();
		Bitmap bitmap = cache.get(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int target = Math.max(1, (int) (screenWidth * scale));

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int shorter = Math.min(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Doubling stops before the sampled shorter side would fall below target. For 4000 px
		// against a 540 px target, it tries 2000 and 1000 and stops at 500, so sampleSize is 4 and
		// the decode comes out near 1000 px, then is scaled to 540 below.
		while (shorter / (sampleSize * 2) >= target) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		shorter = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (shorter > target) {
			float ratio = (float) target / shorter;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
					Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
			// createScaledBitmap can return the very same bitmap, which must not be recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		cache.put(key, bitmap);
		return bitmap;
	}
}
