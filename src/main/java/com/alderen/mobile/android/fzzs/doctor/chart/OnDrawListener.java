package com.alderen.mobile.android.fzzs.doctor.chart;

/**
 * Listener for callbacks when drawing on the chart.
 * 
 */
public interface OnDrawListener {

    /**
     * Called when an entry has been added to the chart while drawing.
     * 
     * @param entry
     */
    public void onEntryAdded(Entry entry);

    /**
     * Called when an entry has been moved. This can be because it was dragged
     * or otherwise.
     * 
     * @param entry
     */
    public void onEntryMoved(Entry entry);

    /**
     * Called when drawing by touch has finished and returns the DataSet that
     * has been drawn on.
     * 
     * @param dataSet
     */
    public void onDrawFinished(DataSet dataSet);
}
