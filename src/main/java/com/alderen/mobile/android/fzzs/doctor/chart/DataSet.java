/*
 * Keeps the entries of one line together with a label. The y range is computed once in the
 * constructor, so later changes to the list do not reach getYMin and getYMax.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import java.util.List;

/**
 * A labelled list of entries, sorted by x-index, with its y range.
 */
public abstract class DataSet<T extends Entry> {

    protected List<T> mYVals;
    protected String mLabel;
    protected float mYMin = 0f;
    protected float mYMax = 0f;

    public DataSet(List<T> yVals, String label) {
        this.mYVals = yVals;
        this.mLabel = label;
        // An empty list keeps both bounds at 0. The chart data skips such sets when it combines
        // ranges.
        if (!yVals.isEmpty()) {
            mYMin = Float.MAX_VALUE;
            mYMax = -Float.MAX_VALUE;
            for (T e : yVals) {
                mYMin = Math.min(mYMin, e.getVal());
                mYMax = Math.max(mYMax, e.getVal());
            }
        }
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    /** the entry at the given x-index, or null */
    public T getEntryForXIndex(int xIndex) {
        // A linear scan that returns the first entry with this index, so it works whether or not
        // the list is sorted.
        for (T e : mYVals) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    public String getLabel() {
        return mLabel;
    }
}
