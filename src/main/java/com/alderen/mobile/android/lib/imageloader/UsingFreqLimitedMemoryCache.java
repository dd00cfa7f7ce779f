/*
 * Re-exports the library's cache so that ImageLoaderConfiguration.Builder.memoryCache accepts it.
 */
package com.alderen.mobile.android.lib.imageloader;

/**
 * A memory cache of at most the given bytes that drops the least used bitmaps first.
 */
public class UsingFreqLimitedMemoryCache extends com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache {
	/**
	 * sizeLimit goes to the library unchanged.
	 */
	public UsingFreqLimitedMemoryCache(int sizeLimit) {
		super(sizeLimit);
	}
}
