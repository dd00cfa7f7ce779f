/*
 * Inflates the given layout into itself and keeps the first TextView found in a depth-first
 * search. Before LineChart measures, lays out and draws this view next to the highlighted point,
 * refreshContent writes the date label and value into that TextView. A layout with no TextView
 * leaves nothing to update.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The view the chart draws beside a highlighted point. It inflates the given layout and shows the
 * point's date and value in the layout's first TextView.
 */
public class ChartMarkerView extends RelativeLayout {

    private final TextView mContent;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context);
        // Inflating with this view as root attaches the layout and returns this view, so the
        // search starts at the marker itself.
        View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        mContent = findTextView(inflated);
    }

    /**
     * Depth-first, with children in order, so the earliest TextView in the layout wins.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** called before the marker is drawn for the entry; dateLabel is the entry's x-axis date */
    public void refreshContent(Entry e, String dateLabel) {
        if (mContent != null) {
            float val = e.getVal();
            // A whole value drops its fraction: 72.0 shows as 72. Other values show two decimals
            // in the default locale: 36.567 shows as 36.57.
            String value = val == Math.rint(val) ? String.valueOf((long) val) : String.format("%.2f", val);
            mContent.setText(dateLabel + " " + value);
        }
    }
}
