/*
 * Computes a y-axis range and its label values and formats the labels. calculate must run before
 * any label is read, since mEntries starts empty. The custom bounds, start-at-zero flag and data
 * range are combined only inside calculate, so changing a setting has no effect until calculate is
 * called again. YAxisRenderer reads mEntries and the formatted labels directly to place and
 * measure text.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

/**
 * A y-axis: its range (fixed by the caller or taken from the data) and its evenly spaced labels.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    /**
     * NaN marks a bound as unset; calculate tests it with isNaN because NaN never equals itself.
     */
    private float mCustomAxisMax = Float.NaN;
    private float mCustomAxisMin = Float.NaN;
    private boolean mStartAtZero = true;
    private final int mLabelCount = 6;

    /** the computed range and label values, set by calculate */
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    public float[] mEntries = new float[0];

    public YAxis(AxisDependency axisDependency) {
        this.mAxisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    /** if true and no minimum is set, the axis starts at zero (or lower for negative data) */
    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    /** sets the range from the custom bounds or the data's range, and the label values in it */
    public void calculate(float dataMin, float dataMax) {
        // With start-at-zero and data from 12 to 30 the minimum is 0; with data from -5 to 30 it
        // is -5.
        float min = !Float.isNaN(mCustomAxisMin) ? mCustomAxisMin : (mStartAtZero ? Math.min(0f, dataMin) : dataMin);
        float max = !Float.isNaN(mCustomAxisMax) ? mCustomAxisMax : dataMax;
        // Equal or inverted bounds are widened by one, so all values at 7 with start-at-zero off
        // give 7 to 8. This keeps the label step and the range above zero.
        if (max <= min) {
            max = min + 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mEntries = new float[mLabelCount];
        // The range 0 to 30 with six labels gives a step of 6, producing 0, 6, 12, 18, 24 and 30.
        float step = (max - min) / (mLabelCount - 1);
        for (int i = 0; i < mLabelCount; i++) {
            mEntries[i] = min + step * i;
        }
    }

    public float getAxisRange() {
        return mAxisMaximum - mAxisMinimum;
    }

    /** whole numbers without decimals, others with one decimal */
    public String getFormattedLabel(int index) {
        float value = mEntries[index];
        // A value equal to its rounded self prints as a whole number, so 12.0 gives "12" and 2.5
        // gives "2.5". String.format uses the default locale, so the decimal separator may be a
        // comma.
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format("%.1f", value);
    }

    @Override
    public String getLongestLabel() {
        // Labels are compared by character count, and on a tie the first one is kept; the result
        // is "" before calculate has run.
        String longest = "";
        for (int i = 0; i < mEntries.length; i++) {
            String label = getFormattedLabel(i);
            if (label.length() > longest.length()) {
                longest = label;
            }
        }
        return longest;
    }
}
