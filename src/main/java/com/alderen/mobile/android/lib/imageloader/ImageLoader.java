/*
 * A lazily made singleton over the library's loader; init unwraps this package's configuration
 * before passing it on.
 */
package com.alderen.mobile.android.lib.imageloader;

/**
 * The app's image loader: Universal-Image-Loader's, taking this package's configuration.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built loader.
	 */
	private static volatile ImageLoader instance;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	public synchronized void init(ImageLoaderConfiguration configuration) {
		super.init(configuration.configuration);
	}
}
