/*
 * Static helpers that turn dp into pixels using the system display density, and that measure text
 * drawn with a given Paint. The private constructor keeps the class from being instantiated.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Pixel and text-size helpers for the chart.
 */
public final class Utils {

    private Utils() {
    }

    /** converts density-independent pixels to pixels of the current display */
    public static float convertDpToPixel(float dp) {
        // Density comes from the system Resources, not from any Context. With density 2, for
        // example, 4 dp becomes 8 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** width in pixels of the text drawn with the paint */
    public static int calcTextWidth(Paint paint, String text) {
        // The measured width is truncated to a whole pixel.
        return (int) paint.measureText(text);
    }

    /** height in pixels of the text's bounds drawn with the paint */
    public static int calcTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Bounds fit the actual glyphs, so the height depends on the text passed in, not just on
        // the text size.
        return bounds.height();
    }
}
