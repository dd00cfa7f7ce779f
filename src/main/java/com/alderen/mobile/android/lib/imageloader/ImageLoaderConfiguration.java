/*
 * Builder takes this package's cache, downloader, ordering and options types and passes each one,
 * or its library equivalent, to the library's builder. build then wraps the library's
 * configuration. ImageLoader.init reads the wrapped value through the package-private
 * configuration field.
 */
package com.alderen.mobile.android.lib.imageloader;

import android.content.Context;

/**
 * Wraps Universal-Image-Loader's configuration, built from this package's types.
 */
public class ImageLoaderConfiguration {
	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

	private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class Builder {
		/**
		 * Every setter forwards to this builder and returns this for chaining.
		 */
		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

		public Builder(Context context) {
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
		}

		public Builder memoryCacheExtraOptions(int maxImageWidth, int maxImageHeight) {
			builder.memoryCacheExtraOptions(maxImageWidth, maxImageHeight);
			return this;
		}

		public Builder threadPoolSize(int size) {
			builder.threadPoolSize(size);
			return this;
		}

		public Builder threadPriority(int priority) {
			builder.threadPriority(priority);
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		public Builder diskCacheSize(int bytes) {
			builder.diskCacheSize(bytes);
			return this;
		}

		/**
		 * This package's UsingFreqLimitedMemoryCache is the library's class, so it is passed
		 * directly.
		 */
		public Builder memoryCache(UsingFreqLimitedMemoryCache cache) {
			builder.memoryCache(cache);
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType type) {
			// Anything other than LIFO, null included, becomes FIFO.
			builder.tasksProcessingOrder(type == QueueProcessingType.LIFO
					? com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO
					: com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO);
			return this;
		}

		/**
		 * The wrapper types extend the library's own classes, so they pass straight through.
		 */
		public Builder diskCache(BaseDiskCache cache) {
			builder.diskCache(cache);
			return this;
		}

		public Builder diskCacheFileNameGenerator(HashCodeFileNameGenerator generator) {
			builder.diskCacheFileNameGenerator(generator);
			return this;
		}

		public Builder imageDownloader(BaseImageDownloader downloader) {
			builder.imageDownloader(downloader);
			return this;
		}

		public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
			// Reads options.options, so a null options throws NullPointerException.
			builder.defaultDisplayImageOptions(options.options);
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(builder.build());
		}
	}
}
