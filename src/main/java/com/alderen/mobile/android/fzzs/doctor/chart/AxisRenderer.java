/*
 * Gives each axis renderer the paints it draws with and the Transformer that places axis values on
 * screen. Subclasses implement the three render steps. LineChart draws grid lines and the axis
 * line before the data, and the labels after it.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base of the axis renderers: the paints for labels, axis line and grid lines, and the transformer
 * that places them.
 */
public abstract class AxisRenderer extends Renderer {

    /**
     * Shared with the chart, so the matrices set up in LineChart.prepare are the ones used here.
     */
    protected Transformer mTrans;
    /** paint for the axis labels */
    protected Paint mAxisPaint;
    protected Paint mAxisLinePaint;
    protected Paint mGridPaint;

    public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans) {
        super(viewPortHandler);
        this.mTrans = trans;
        // Only the label paint is anti-aliased. The axis-line and grid paints are set to stroke,
        // so they draw lines rather than fills.
        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
    }

    public abstract void renderAxisLabels(Canvas c);

    public abstract void renderGridLines(Canvas c);

    public abstract void renderAxisLine(Canvas c);
}
