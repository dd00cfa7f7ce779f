/*
 * Chains three matrices, applied in a fixed order by pointValuesToPixel. prepareMatrixValuePx and
 * prepareMatrixOffset read the ViewPortHandler's sizes only when called, so they must run after
 * its dimensions and content rectangle are set, and again whenever those change. The touch matrix
 * is read live on every conversion, so scrolling and zooming need no re-preparation.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.graphics.Matrix;

/**
 * Maps chart values (x-index, y-value) to pixels: the value matrix scales them to the content size,
 * the touch matrix scrolls and zooms, and the offset matrix moves them into the content rectangle.
 */
public class Transformer {

    private final Matrix mMatrixValueToPx = new Matrix();
    private final Matrix mMatrixOffset = new Matrix();
    private final ViewPortHandler mViewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }

    /** deltaX x-indices fill the content width, deltaY values from yChartMin fill its height */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        // For example, a content width of 300 px with deltaX 6 gives 50 px per x-index.
        float scaleX = mViewPortHandler.contentWidth() / deltaX;
        float scaleY = mViewPortHandler.contentHeight() / deltaY;
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-xChartMin, -yChartMin);
        // Negating the y scale makes larger values go up the screen. After this step yChartMin
        // sits at y 0 and yChartMin + deltaY at -contentHeight. The offset matrix then adds the
        // content bottom, which lands that top value on the content top.
        mMatrixValueToPx.postScale(scaleX, -scaleY);
    }

    /** origin at the content rectangle's bottom-left corner */
    public void prepareMatrixOffset() {
        mMatrixOffset.reset();
        // offsetLeft equals the content left, and chart height minus offsetBottom equals the
        // content bottom, so the origin is that corner.
        mMatrixOffset.postTranslate(mViewPortHandler.offsetLeft(),
                mViewPortHandler.getChartHeight() - mViewPortHandler.offsetBottom());
    }

    /** converts the (x, y) value pairs in the array to pixels, in place */
    public void pointValuesToPixel(float[] pts) {
        // The order matters: zoom and scroll apply in content-relative coordinates before the
        // offset shifts the points onto the chart.
        mMatrixValueToPx.mapPoints(pts);
        mViewPortHandler.getMatrixTouch().mapPoints(pts);
        mMatrixOffset.mapPoints(pts);
    }
}
