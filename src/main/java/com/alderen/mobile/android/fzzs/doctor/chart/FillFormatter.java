package com.alderen.mobile.android.fzzs.doctor.chart;

/**
 * Functional interface for determining the fill-line position that a chart's fill-drawable draws to.
 */
public interface FillFormatter {

    /**
     * Returns the vertical (y-axis) position where the filled-line of the
     * LineDataSet should end.
     *
     * @param dataSet          the dataset that is filled
     * @param dataProvider     the provider of the data to the chart
     * @param chartMaxY        the y-max value of the chart being drawn
     * @param chartMinY        the y-min value of the chart being drawn
     * @return
     */
    float getFillLinePosition(LineDataSet dataSet, LineData dataProvider, float chartMaxY,
                              float chartMinY);
}
