/*
 * Lays out and draws one y-axis, on the left or right of the content. getRequiredWidth and
 * getRequiredTopSpace measure the room the labels and description need outside the content, using
 * the same style the draw methods apply. Label and grid positions come from mapping each label
 * value through the Transformer, so they follow scroll and zoom. The axis must have been
 * calculated first. The inherited mAxisPaint is restyled by applyLabelStyle before every
 * measurement or draw.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a y-axis: its labels beside the content, its line, the horizontal grid lines, and a
 * description (such as the unit) above it.
 */
public class YAxisRenderer extends AxisRenderer {

    protected YAxis mYAxis;
    /**
     * When empty, no description is drawn and no top space is reserved for it; a null passed to
     * the setter becomes "".
     */
    private String mYDescription = "";
    private final Paint mDescPaint;
    /**
     * This gap separates the labels from the content and also pads the description from the chart
     * edge and the top label.
     */
    private final float mLabelSpace = Utils.convertDpToPixel(5f);
    /** the x-axis line reaches this many pixels left of the content (XAxisRenderer.renderAxisLine) */
    private static final float X_AXIS_OVERHANG = 10f;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans);
        this.mYAxis = yAxis;
        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDescPaint.setColor(yAxis.getTextColor());
        mDescPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    public void setYDescription(String description) {
        mYDescription = description == null ? "" : description;
    }

    public String getYDescription() {
        return mYDescription;
    }

    /** sets the description text size in dp */
    public void setYDescriptionTextSize(float size) {
        // The constructor's default size is 10 dp.
        mDescPaint.setTextSize(Utils.convertDpToPixel(size));
    }

    /** width the labels need beside the content */
    public float getRequiredWidth() {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return 0f;
        }
        applyLabelStyle();
        // One label gap sits on each side of the text, and only a left axis adds the overhang.
        // With density 2 and a longest label 28 px wide, this gives 28 + 20 + 10 = 58 px on the
        // left and 48 px on the right.
        return Utils.calcTextWidth(mAxisPaint, mYAxis.getLongestLabel()) + 2 * mLabelSpace
                + (isLeft() ? X_AXIS_OVERHANG : 0f);
    }

    /** height the description and the top label need above the content */
    public float getRequiredTopSpace() {
        if (!mYAxis.isEnabled()) {
            return 0f;
        }
        applyLabelStyle();
        // Half the label height is reserved because the top label is centred on the content top,
        // so half of it sticks out above.
        float space = Utils.calcTextHeight(mAxisPaint, "0") / 2f + mLabelSpace;
        if (mYDescription.length() > 0) {
            space += Utils.calcTextHeight(mDescPaint, mYDescription) + mLabelSpace;
        }
        return space;
    }

    /**
     * The style is reapplied every time because the inherited paint is shared, and measurements
     * must use the same style as drawing.
     */
    private void applyLabelStyle() {
        mAxisPaint.setTypeface(mYAxis.getTypeface());
        mAxisPaint.setTextSize(mYAxis.getTextSize());
        mAxisPaint.setColor(mYAxis.getTextColor());
    }

    private boolean isLeft() {
        return mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        applyLabelStyle();
        // A left axis right-aligns its labels so they end next to the content; a right axis
        // left-aligns them so they start next to it.
        mAxisPaint.setTextAlign(isLeft() ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = isLeft() ? mViewPortHandler.contentLeft() - mLabelSpace - X_AXIS_OVERHANG
                : mViewPortHandler.contentRight() + mLabelSpace;
        // drawText positions the baseline, so shifting it down by half the height of "0" centres
        // the digits on the grid line.
        float halfHeight = Utils.calcTextHeight(mAxisPaint, "0") / 2f;
        for (int i = 0; i < mYAxis.mEntries.length; i++) {
            float y = entryY(i);
            if (mViewPortHandler.isInBoundsY(y)) {
                c.drawText(mYAxis.getFormattedLabel(i), x, y + halfHeight, mAxisPaint);
            }
        }
        if (mYDescription.length() > 0) {
            mDescPaint.setTextAlign(isLeft() ? Paint.Align.LEFT : Paint.Align.RIGHT);
            // The description is pinned to the chart's outer edge, not the content edge, and
            // aligned to read away from that edge.
            float descX = isLeft() ? mLabelSpace : mViewPortHandler.getChartWidth() - mLabelSpace;
            // Its baseline sits above the top label's upper half plus one gap, which is the room
            // getRequiredTopSpace reserves.
            c.drawText(mYDescription, descX, mViewPortHandler.contentTop() - halfHeight - mLabelSpace, mDescPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());
        // A left axis sits on the content's left edge and a right axis on its right edge.
        float x = isLeft() ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        for (int i = 0; i < mYAxis.mEntries.length; i++) {
            float y = entryY(i);
            // Lines whose value has scrolled or zoomed outside the content are skipped, as the
            // labels are.
            if (mViewPortHandler.isInBoundsY(y)) {
                c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mGridPaint);
            }
        }
    }

    /** the pixel y of the i-th label value */
    private float entryY(int i) {
        // The x value is irrelevant here, because only the mapped y is used.
        float[] position = {0, mYAxis.mEntries[i]};
        mTrans.pointValuesToPixel(position);
        return position[1];
    }
}
