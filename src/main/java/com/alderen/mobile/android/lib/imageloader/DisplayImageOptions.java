/*
 * Builder forwards each call to the library's builder, and build wraps the result.
 * ImageLoaderConfiguration reads that result through the package-private options field.
 */
package com.alderen.mobile.android.lib.imageloader;

/**
 * Wraps Universal-Image-Loader's display options.
 */
public class DisplayImageOptions {
	/**
	 * Package-private so that ImageLoaderConfiguration.Builder can unwrap it.
	 */
	final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	/**
	 * Only Builder.build creates instances.
	 */
	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		/**
		 * Each setter returns this, so calls chain before build; the ints are drawable resource
		 * ids.
		 */
		public Builder showImageOnLoading(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			builder.showImageOnFail(imageRes);
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}
}
