package com.alderen.mobile.android.fzzs.doctor.chart;

import android.view.MotionEvent;

/**
 * Listener used for callbacks when making touch gestures on the chart.
 */
public interface OnChartGestureListener {

    /**
     * Callbacks when the chart has been single-tapped
     *
     * @param me
     */
    void onChartSingleTapped(MotionEvent me);

    /**
     * Callbacks when a fling gesture has been performed on the chart
     *
     * @param me1
     * @param me2
     * @param velocityX
     * @param velocityY
     */
    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /**
     * Callbacks when a double-tap gesture has started on the chart
     *
     * @param me
     */
    void onChartDoubleTapped(MotionEvent me);

    /**
     * Callbacks when the chart has been long-pressed
     *
     * @param me
     */
    void onChartLongPressed(MotionEvent me);
}
