/*
 * Sizes a ViewPager as a 7-column by 6-row grid of square cells, so its height is six-sevenths of
 * its measured width.
 */
package com.alderen.mobile.android.fzzs.doctor.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CalendarViewPager extends ViewPager {

    private float mViewHeight = 0;
    private final int TOTAL_COL = 7;
    private final int TOTAL_ROW = 6;

    public CalendarViewPager(Context context) {
        super(context);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // With a width of 0, the height from super.onMeasure is kept.
        if (width > 0) {
            // The integer division runs before the float conversion. For example, width 1080 gives
            // 1080/7 = 154, and 154 * 6 = 924.
            float height = (width / TOTAL_COL) * TOTAL_ROW;
            setMeasuredDimension(width, (int) height);
        }

    }
}
