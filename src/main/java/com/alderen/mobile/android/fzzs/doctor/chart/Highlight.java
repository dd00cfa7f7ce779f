/*
 * An immutable pair of x-index and data-set index. LineChart keeps it as the current selection and
 * compares each tap against it.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

/**
 * Identifies a highlighted value: its x-axis index and the index of its data set.
 */
public class Highlight {

    private final int mXIndex;
    private final int mDataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.mXIndex = xIndex;
        this.mDataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    /**
     * Compares by value without overriding equals. A null argument is never equal, so a tap when
     * nothing is selected always selects.
     */
    public boolean equalTo(Highlight h) {
        return h != null && h.mXIndex == mXIndex && h.mDataSetIndex == mDataSetIndex;
    }
}
