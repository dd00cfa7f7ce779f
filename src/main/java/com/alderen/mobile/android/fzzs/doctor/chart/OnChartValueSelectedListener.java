package com.alderen.mobile.android.fzzs.doctor.chart;

/**
 * Listener for callbacks when selecting values inside the chart by
 * touch-gesture.
 */
public interface OnChartValueSelectedListener {

    /**
     * Called when a value has been selected inside the chart.
     * 
     * @param e
     *            The selected Entry.
     */
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    /**
     * Called when nothing has been selected or an "un-select" has been made.
     */
    void onNothingSelected();
}
