/*
 * Holds the drawing settings of one axis: whether labels, axis line and grid lines are shown, and
 * their colors, sizes and typeface. Sizes are kept in pixels, converted from dp through
 * Utils.convertDpToPixel either at construction or in the setter. Subclasses supply
 * getLongestLabel, so the space reserved for the labels can be measured from real text.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Settings shared by the x- and y-axis: labels, axis line and grid lines.
 */
public abstract class AxisBase {

    private boolean mEnabled = true;
    private boolean mDrawLabels = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private Typeface mTypeface = null;
    /**
     * The default label size is 10dp, already converted to pixels when the axis is constructed.
     */
    private float mTextSize = Utils.convertDpToPixel(10f);
    private int mTextColor = Color.BLACK;
    private int mAxisLineColor = Color.GRAY;
    /**
     * The default widths of 1 are raw pixels. A width passed to setAxisLineWidth is treated as dp
     * instead.
     */
    private float mAxisLineWidth = 1f;
    private int mGridColor = Color.rgb(220, 220, 220);
    private float mGridLineWidth = 1f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    /** the label text size in pixels */
    public float getTextSize() {
        return mTextSize;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    /** sets the axis line width in dp */
    public void setAxisLineWidth(float width) {
        // Converted immediately, so getAxisLineWidth returns pixels; setAxisLineWidth(2f) stores
        // the pixel size of 2dp.
        mAxisLineWidth = Utils.convertDpToPixel(width);
    }

    /** the axis line width in pixels */
    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    /** the longest label text of this axis, used to size the space for the labels */
    public abstract String getLongestLabel();
}
