/*
 * Draws line series and a highlight crosshair onto a Canvas. drawData walks each data set and
 * keeps the leading share of its entries given by phaseX. It converts their (x-index, value) pairs
 * to pixels in one array through the Transformer, then strokes a connecting path and draws a
 * coloured dot with a white centre at each point. drawHighlight takes a point already in pixels
 * and spans lines across the ViewPortHandler's content rectangle. The three paints are built once
 * and recoloured for every set, so each draw call reads whatever colour the previous set left
 * behind.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * Draws the lines and their points, and the cross lines through a highlighted point.
 */
public class LineChartRenderer extends Renderer {

    private final Paint mLinePaint;
    private final Paint mCirclePaint;
    private final Paint mHighlightPaint;

    public LineChartRenderer(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setColor(Color.rgb(255, 187, 115));
        mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
    }

    /** draws the first phaseX share of every data set's entries */
    public void drawData(Canvas c, LineData data, Transformer trans, float phaseX) {
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            // Rounding up means any positive phase shows at least one point: 5 entries at phaseX
            // 0.5 give ceil(2.5) = 3 points, and phaseX 0 gives 0.
            int count = (int) Math.ceil(entries.size() * phaseX);
            // Skipping here matters because the path's moveTo reads points[0], which would not
            // exist for an empty array.
            if (count == 0) {
                continue;
            }
            // Interleaved x, y pairs are the layout Matrix.mapPoints expects, so a single call
            // converts the whole set.
            float[] points = new float[count * 2];
            for (int i = 0; i < count; i++) {
                points[i * 2] = entries.get(i).getXIndex();
                points[i * 2 + 1] = entries.get(i).getVal();
            }
            // Mapping is done in place, so from here on points holds pixel positions rather than
            // values.
            trans.pointValuesToPixel(points);

            Path path = new Path();
            path.moveTo(points[0], points[1]);
            for (int i = 1; i < count; i++) {
                path.lineTo(points[i * 2], points[i * 2 + 1]);
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(set.getLineWidth());
            c.drawPath(path, mLinePaint);

            float radius = set.getCircleSize();
            // Dots are drawn after the path so they cover the line; the white dot of half the
            // radius inside each coloured one leaves a ring.
            for (int i = 0; i < count; i++) {
                mCirclePaint.setColor(set.getColor());
                c.drawCircle(points[i * 2], points[i * 2 + 1], radius, mCirclePaint);
                mCirclePaint.setColor(Color.WHITE);
                c.drawCircle(points[i * 2], points[i * 2 + 1], radius / 2f, mCirclePaint);
            }
        }
    }

    /** vertical and horizontal lines across the content through the pixel point */
    public void drawHighlight(Canvas c, float x, float y) {
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mHighlightPaint);
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mHighlightPaint);
    }
}
