/*
 * Holds the legend's appearance. LineChart draws one form and label per data set that has a
 * non-empty label, left to right along a single row at the bottom. All sizes are converted from dp
 * to pixels when the legend is created. Only the form shape and the x offset can be changed
 * afterwards.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.graphics.Color;

/**
 * Settings of the legend drawn below the chart: one form and label per data set.
 */
public class Legend {

    public enum LegendForm {
        SQUARE, LINE
    }

    private LegendForm mShape = LegendForm.SQUARE;
    /**
     * The x offset is the starting x of the first legend form.
     */
    private float mXOffset = Utils.convertDpToPixel(5f);
    private final float mYOffset = Utils.convertDpToPixel(3f);
    private final float mFormSize = Utils.convertDpToPixel(8f);
    private final float mFormToTextSpace = Utils.convertDpToPixel(5f);
    private final float mTextSize = Utils.convertDpToPixel(10f);
    private final int mTextColor = Color.BLACK;

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public LegendForm getForm() {
        return mShape;
    }

    /** sets the distance of the legend from the chart's left edge, in dp */
    public void setXOffset(float xOffset) {
        // Converted on the spot, so getXOffset returns pixels.
        mXOffset = Utils.convertDpToPixel(xOffset);
    }

    public float getXOffset() {
        return mXOffset;
    }

    public float getYOffset() {
        return mYOffset;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public float getFormToTextSpace() {
        return mFormToTextSpace;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
