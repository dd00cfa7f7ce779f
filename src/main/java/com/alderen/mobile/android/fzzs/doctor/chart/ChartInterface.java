package com.alderen.mobile.android.fzzs.doctor.chart;

/**
 * Common type of the chart data providers (see LineDataProvider). No caller asks it for members
 * of its own.
 */
public interface ChartInterface {
}
