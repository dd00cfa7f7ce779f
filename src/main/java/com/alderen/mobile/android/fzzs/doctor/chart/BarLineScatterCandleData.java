/*
 * Pairs the list of x-axis days with the data sets drawn over them. An entry's x-index is a
 * position in that day list. getYMin and getYMax combine the ranges of the non-empty sets for the
 * y-axes. getEntryForHighlight turns a Highlight back into its entry.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import com.alderen.mobile.android.base.lib.calendar.CalendarDateEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The x-axis dates and the data sets drawn over them.
 */
public abstract class BarLineScatterCandleData<T extends DataSet<? extends Entry>> {

    /**
     * Both lists are the caller's own, not copies, so changes the caller makes later are visible
     * here.
     */
    protected List<CalendarDateEntity> mXVals;
    protected List<T> mDataSets;

    public BarLineScatterCandleData() {
        this(new ArrayList<CalendarDateEntity>());
    }

    public BarLineScatterCandleData(List<CalendarDateEntity> xVals) {
        this(xVals, new ArrayList<T>());
    }

    public BarLineScatterCandleData(List<CalendarDateEntity> xVals, ArrayList<T> dataSets) {
        this.mXVals = xVals;
        this.mDataSets = dataSets;
    }

    public List<CalendarDateEntity> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** the lowest value of all data sets, 0 without data sets */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) {
            // Empty sets are skipped because their range stays at 0..0, which would otherwise pull
            // the combined minimum down to 0.
            if (set.getEntryCount() > 0) {
                min = Math.min(min, set.getYMin());
            }
        }
        // A minimum still at Float.MAX_VALUE means no set had any entries.
        return min == Float.MAX_VALUE ? 0f : min;
    }

    /** the highest value of all data sets, 0 without data sets */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0) {
                max = Math.max(max, set.getYMax());
            }
        }
        // Mirrors getYMin: -Float.MAX_VALUE left over means there was nothing to compare.
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    /** the entry the highlight points to, or null */
    public Entry getEntryForHighlight(Highlight h) {
        // A set index past the list, for example a highlight kept after data with fewer sets was
        // shown, yields null. An x-index that the set lacks also yields null, from
        // getEntryForXIndex.
        if (h.getDataSetIndex() >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
    }
}
