/*
 * An immutable point: a y value and the index of its day in the chart's x-axis list.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

/**
 * One value of a data set at an x-axis index.
 */
public class Entry {

    private final float mVal;
    private final int mXIndex;

    /**
     * LineChart's drawMarker uses xIndex to look up the day list directly, so it must be below
     * that list's size.
     */
    public Entry(float val, int xIndex) {
        this.mVal = val;
        this.mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }

    @Override
    public String toString() {
        return "Entry, xIndex: " + mXIndex + " val: " + mVal;
    }
}
