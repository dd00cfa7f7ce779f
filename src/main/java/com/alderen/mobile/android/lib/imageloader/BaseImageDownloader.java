/*
 * Re-exports the library's downloader so that ImageLoaderConfiguration.Builder.imageDownloader can
 * accept it; both timeouts are passed on unchanged.
 */
package com.alderen.mobile.android.lib.imageloader;

import android.content.Context;

/**
 * Universal-Image-Loader's downloader (http, file, content, assets and drawable uris).
 */
public class BaseImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {
	public BaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}
}
