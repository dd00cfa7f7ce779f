/*
 * A plain holder for one path, set and read through the getter and setter; no other folder data is
 * kept.
 */
package com.alderen.mobile.android.lib.album;

/**
 * A picture folder of the album, known by its first picture.
 */
public class ImageFloder {
	private String firstImagePath;

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}
}
