package com.alderen.mobile.android.fzzs.doctor.chart;

public interface LineDataProvider extends ChartInterface {

    LineData getLineData();
    Transformer getTransformer(YAxis.AxisDependency axis);

    /**
     * returns the maximum amount of datapoints that are displayed per screen on the chart
     * @return
     */
    int getMaxVisibleCount();

    /**
     * Sets the formatter that decides where the filled area under a line ends.
     */
    void setFillFormatter(FillFormatter formatter);

    FillFormatter getFillFormatter();
}
