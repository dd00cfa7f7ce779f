/*
 * Holds the chart size, the content rectangle inside it, and the touch matrix. setChartDimens must
 * come before restrainViewPort, because the rectangle's right and bottom edges are computed from
 * the stored size. The offset getters derive their values back from the rectangle, so they always
 * agree with it. getMatrixTouch returns the live matrix that Transformer applies, so changing it
 * scrolls or zooms everything mapped afterwards.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The chart's size, the content rectangle inside its offsets, and the touch matrix that scrolls and
 * zooms the content.
 */
public class ViewPortHandler {

    private final Matrix mMatrixTouch = new Matrix();
    private final RectF mContentRect = new RectF();
    /**
     * Both stay zero until setChartDimens runs, and restrainViewPort called before that would
     * build a rectangle from zero size.
     */
    private float mChartWidth = 0f;
    private float mChartHeight = 0f;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    /** sets the content rectangle from the offsets to the chart's edges */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        // For example, a 400 x 300 chart with offsets 40, 20, 10 and 30 gives the rectangle (40,
        // 20, 390, 270), which is 350 wide and 250 high.
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        // With the example above this gives 400 - 390 = 10, the offset that was passed in.
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    /** half a pixel of tolerance keeps a point mapped exactly onto an edge inside */
    public boolean isInBoundsX(float x) {
        return x >= mContentRect.left - 0.5f && x <= mContentRect.right + 0.5f;
    }

    public boolean isInBoundsY(float y) {
        // YAxisRenderer uses this same half-pixel tolerance to skip labels and grid lines that
        // have scrolled outside the content.
        return y >= mContentRect.top - 0.5f && y <= mContentRect.bottom + 0.5f;
    }

    /**
     * This is the held instance itself, which Transformer maps through on every conversion.
     */
    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }
}
