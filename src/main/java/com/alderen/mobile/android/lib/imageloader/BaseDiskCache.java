/*
 * Re-exports the library's abstract disk cache under this package so that
 * ImageLoaderConfiguration.Builder.diskCache can accept it.
 */
package com.alderen.mobile.android.lib.imageloader;

import java.io.File;

/**
 * Universal-Image-Loader's disk cache in a folder.
 */
public abstract class BaseDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache {
	public BaseDiskCache(File cacheDir) {
		super(cacheDir);
	}
}
