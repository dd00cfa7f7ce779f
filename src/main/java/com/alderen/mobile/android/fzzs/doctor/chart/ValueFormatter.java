package com.alderen.mobile.android.fzzs.doctor.chart;

/**
 * Interface that allows custom formatting of all values inside the chart before
 * they are being drawn to the screen. Simply create your own formatting class
 * and let it implement ValueFormatter. Then override the getFormattedValue(...)
 * method and return whatever you want.
 *
 *
 */
public interface ValueFormatter {

	/**
	 * Called when a value (from labels inside the chart) is formatted before being drawn.
	 *
	 * For performance reasons, avoid excessive calculations and memory allocations inside this method.
	 *
	 * @param value the value to be formatted
	 * @return
	 */
	public String getFormattedValue(float value);
}
