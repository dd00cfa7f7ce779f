/*
 * Wraps one line's entries, through DataSet, with a fixed style: a colour, a stroke width and a
 * dot radius, the last two converted from dp when the set is constructed.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.graphics.Color;

import java.util.List;

/**
 * The entries of one line with its drawing style.
 */
public class LineDataSet extends DataSet<Entry> {

    private final int mColor = Color.rgb(64, 148, 255);
    private final float mLineWidth = Utils.convertDpToPixel(2f);
    /**
     * LineChartRenderer uses this as the outer dot radius and half of it for the white centre.
     */
    private final float mCircleSize = Utils.convertDpToPixel(4f);

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public int getColor() {
        return mColor;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public float getCircleSize() {
        return mCircleSize;
    }
}
