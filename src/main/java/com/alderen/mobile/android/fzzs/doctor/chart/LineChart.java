/*
 * Draws data sets as lines over the x-axis days, with left and right y-axes, a grid, a legend and
 * an optional marker view. Data arrive through initData or showYValues. prepare then sizes the
 * content area from the axis renderers and legend, builds the value-to-pixel matrices and shifts
 * the touch matrix so the last VISIBLE_X_RANGE intervals fill the width. onDraw paints grid and
 * axis lines, the clipped line and highlight, and then labels, legend and marker. Drags and
 * pinches change only the ViewPortHandler's touch matrix, which limitTouchMatrix keeps in bounds,
 * and taps go through highlightTouch.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.alderen.mobile.android.base.lib.calendar.CalendarDateEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A line chart over the days from ten months ago up to today. It shows one week at a time, ending
 * today; a tap near a point highlights it, shows the marker view and tells the selection listener.
 */
public class LineChart extends View {

    /** x-index intervals across the content width: seven days */
    private static final int VISIBLE_X_RANGE = 6;
    /**
     * The largest zoom factor a pinch can reach on either axis.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * Radius around a tap within which a drawn point can be picked.
     */
    private static final float HIGHLIGHT_DISTANCE_DP = 30f;

    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * Each y-axis gets its own transformer since their ranges can differ. The line, taps and
     * highlights are placed with the left transformer only.
     */
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private final YAxisRenderer mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
    private final YAxisRenderer mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
    private final LineChartRenderer mRenderer = new LineChartRenderer(mViewPortHandler);
    private final Legend mLegend = new Legend();
    /**
     * Built in initData rather than at construction. Until then it is null, and mData is null too,
     * so prepare and onDraw never reach it.
     */
    private XAxisRenderer mXAxisRenderer;
    /**
     * Null until initData or showYValues. prepare, onDraw and onTouchEvent all return early while
     * it is null or has no data sets.
     */
    private LineData mData;

    private ChartMarkerView mMarkerView;
    private Highlight mHighlight;
    private OnChartValueSelectedListener mSelectionListener;

    private boolean mTouchEnabled = true;
    private boolean mHighlightEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDrawGridBackground = true;
    private boolean mHighlightIndicatorEnabled = true;
    /**
     * Marker labels for days in this year leave out the year.
     */
    private int mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
    private String mNoDataTextDescription = "";
    /**
     * Fraction of the line to draw, from 0 to 1, which animateX drives. It stays 1 when there is
     * no animation.
     */
    private float mPhaseX = 1f;
    /**
     * Number of x-index intervals across the content width at zoom 1. prepare recomputes it from
     * the day count.
     */
    private float mDeltaX = VISIBLE_X_RANGE;

    private Paint mGridBackgroundPaint;
    private Paint mDescPaint;
    private Paint mLegendFormPaint;
    private Paint mLegendLabelPaint;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public LineChart(Context context) {
        super(context);
        init(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDescPaint.setColor(Color.GRAY);
        mDescPaint.setTextAlign(Paint.Align.CENTER);
        mDescPaint.setTextSize(Utils.convertDpToPixel(9f));
        mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlightTouch(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mDragEnabled) {
                    return false;
                }
                // Volley-style distances are previous minus current, hence the minus: the matrix
                // follows the finger.
                mViewPortHandler.getMatrixTouch().postTranslate(-distanceX, -distanceY);
                // Clamped immediately, so a drag can never leave the data short of the content
                // edges.
                limitTouchMatrix();
                invalidate();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mScaleEnabled) {
                    return false;
                }
                float factor = detector.getScaleFactor();
                // Scales around the pinch focus, measured from the content's left and bottom
                // edges. Without pinch zoom only x changes.
                mViewPortHandler.getMatrixTouch().postScale(factor, mPinchZoom ? factor : 1f,
                        detector.getFocusX() - mViewPortHandler.contentLeft(),
                        detector.getFocusY() - mViewPortHandler.contentBottom());
                limitTouchMatrix();
                // Zooming changes how many pixels each day gets, so the label spacing is
                // recomputed.
                updateLabelModulus();
                invalidate();
                return true;
            }
        });
    }

    public void setCurrentYear(int year) {
        mCurrentYear = year;
    }

    /** text size in dp of the text shown while there is no data */
    public void setDescriptionTextSize(float size) {
        mDescPaint.setTextSize(Utils.convertDpToPixel(size));
    }

    /** the text shown while there is no data */
    public void setNoDataTextDescription(String text) {
        // null becomes "", so onDraw never passes null to drawText.
        mNoDataTextDescription = text == null ? "" : text;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
        // Turning highlighting off also clears the current highlight and redraws without it.
        if (!enabled) {
            mHighlight = null;
            invalidate();
        }
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** if true, pinching zooms both axes, otherwise only the x-axis */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setMarkerView(ChartMarkerView markerView) {
        mMarkerView = markerView;
    }

    /** whether cross lines are drawn through the highlighted point */
    public void setHighlightIndicatorEnabled(boolean enabled) {
        mHighlightIndicatorEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public YAxisRenderer getRendererLeftYAxis() {
        return mAxisRendererLeft;
    }

    /** sets the x-axis to the days up to today, with no values yet */
    public void initData() {
        // The x renderer needs the x-axis, so it is made here; showYValues calls this method on
        // first use.
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        // No data sets yet, so onDraw shows only the no-data text.
        mData = new LineData(mXAxis.getValues());
        mHighlight = null;
        // prepare does nothing until the view has a size; onSizeChanged repeats it once the size
        // is known.
        prepare();
        invalidate();
    }

    /**
     * Shows the values keyed by "year-month-day" (no zero padding). The line runs from the earliest
     * keyed day, or a week before today if that is later, up to today; days without a value are 0.
     */
    public void showYValues(Map<String, Float> values) {
        // First use builds the x renderer and the empty data, so later calls reuse the same day
        // list.
        if (mXAxisRenderer == null) {
            initData();
        }
        List<CalendarDateEntity> xVals = mXAxis.getValues();
        int last = xVals.size() - 1;
        // Starts a week back. With 300 days, last is 299 and first is 293, which gives seven
        // points.
        int first = Math.max(0, last - VISIBLE_X_RANGE);
        // Searches only the days before that week. The earliest keyed day becomes the start, so a
        // value on day 100 makes the line run from 100 to 299.
        for (int i = 0; i < first; i++) {
            if (values.containsKey(dateKey(xVals.get(i)))) {
                first = i;
                break;
            }
        }
        ArrayList<Entry> entries = new ArrayList<Entry>();
        // Every day from first to last gets an entry, so the line has no gaps; a day with no value
        // is plotted at 0.
        for (int i = first; i <= last; i++) {
            Float value = values.get(dateKey(xVals.get(i)));
            entries.add(new Entry(value == null ? 0f : value, i));
        }
        // The left axis description labels the only data set, which makes it the legend text.
        mData = new LineData(xVals, new LineDataSet(entries, mAxisRendererLeft.getYDescription()));
        // The old highlight refers to the replaced data, so it is dropped.
        mHighlight = null;
        prepare();
        invalidate();
    }

    private static String dateKey(CalendarDateEntity day) {
        // Fields are joined without zero padding, for example month 3 and day 7 give "…-3-7". Map
        // keys must match this form exactly to be found.
        return String.format("%s-%s-%s", day.getYear(), day.getMonth(), day.getDay());
    }

    /** draws the line from left to right over the given time */
    public void animateX(int durationMillis) {
        // On each frame, mPhaseX is updated and the view redraws; onDraw passes the fraction to
        // drawData.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        prepare();
    }

    /** computes the axis ranges, the offsets and the matrices; the last day ends at the right edge */
    private void prepare() {
        // Needs both data and a measured size, and returns otherwise. onSizeChanged and each new
        // data set call it again.
        if (mData == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        // Both y-axes are given the same data range.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());

        List<CalendarDateEntity> xVals = mData.getXVals();
        float labelLength = 0;
        for (CalendarDateEntity day : xVals) {
            // Adds up the lengths of the "month/day" labels. For example, 3/7 and 12/25 add 3 + 5,
            // an average of 4 characters, which is handed to computeAxis.
            labelLength += (day.getMonth() + "/" + day.getDay()).length();
        }
        mXAxisRenderer.computeAxis(xVals.isEmpty() ? 0 : labelLength / xVals.size());

        float minOffset = Utils.convertDpToPixel(10f);
        // The content area leaves at least 10dp on each side, plus room for the y labels and the
        // top space their renderers ask for.
        float left = Math.max(minOffset, mAxisRendererLeft.getRequiredWidth());
        // On the right there is at least half an x label of room, so the last day's centered label
        // is not cut.
        float right = Math.max(Math.max(minOffset, mXAxis.mLabelWidth / 2f), mAxisRendererRight.getRequiredWidth());
        float top = Math.max(minOffset, Math.max(mAxisRendererLeft.getRequiredTopSpace(), mAxisRendererRight.getRequiredTopSpace()));
        // Below the content go the x labels, a 10dp gap and the legend row.
        float bottom = mXAxis.mLabelHeight + Utils.convertDpToPixel(10f) + legendHeight();
        mViewPortHandler.restrainViewPort(left, top, right, bottom);

        // At most VISIBLE_X_RANGE intervals fit across the width, fewer with fewer days, and never
        // under 1, so later divisions by mDeltaX are safe: 4 days give 3, 300 days give 6 and 1
        // day gives 1.
        mDeltaX = Math.max(1, Math.min(VISIBLE_X_RANGE, xVals.size() - 1));
        // Scales the first mDeltaX intervals across the content width and the axis range across
        // its height.
        mLeftAxisTransformer.prepareMatrixValuePx(0, mDeltaX, mAxisLeft.getAxisRange(), mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(0, mDeltaX, mAxisRight.getAxisRange(), mAxisRight.mAxisMinimum);
        mLeftAxisTransformer.prepareMatrixOffset();
        mRightAxisTransformer.prepareMatrixOffset();

        Matrix touch = mViewPortHandler.getMatrixTouch();
        // Resets any zoom, then shifts left so the last day sits at the right edge. With 300 days,
        // mDeltaX 6 and a 600px width, each interval is 100px and the shift is -(299 - 6) × 100 =
        // -29300px.
        touch.reset();
        touch.postTranslate(-(xVals.size() - 1 - mDeltaX) * mViewPortHandler.contentWidth() / mDeltaX, 0);
        updateLabelModulus();
    }

    /** every how many days a label fits, at the current zoom */
    private void updateLabelModulus() {
        float[] v = new float[9];
        mViewPortHandler.getMatrixTouch().getValues(v);
        // Pixels per day at the current zoom: 600px / 6 at scale 2 gives 200.
        float pxPerIndex = mViewPortHandler.contentWidth() / mDeltaX * v[Matrix.MSCALE_X];
        // Labels go on every ceil(label width / pixels per day) days, so a 150px label at 100px
        // per day shows every second day. With label adjustment off, every day gets a label.
        mXAxis.mAxisLabelModulus = mXAxis.isAdjustXLabelsEnabled() && pxPerIndex > 0
                ? Math.max(1, (int) Math.ceil(mXAxis.mLabelWidth / pxPerIndex)) : 1;
    }

    /** keeps the zoom within bounds and the data covering the content */
    private void limitTouchMatrix() {
        Matrix touch = mViewPortHandler.getMatrixTouch();
        float[] v = new float[9];
        touch.getValues(v);
        float width = mViewPortHandler.contentWidth();
        float height = mViewPortHandler.contentHeight();
        int lastIndex = mData.getXValCount() - 1;
        // x zoom may shrink only until all days fit the width and may grow to at most MAX_SCALE.
        // With 300 days the floor is 6/299. With 4 days, mDeltaX equals the last index, so the
        // floor is 1.
        float scaleX = Math.max(Math.min(1f, mDeltaX / Math.max(1, lastIndex)), Math.min(MAX_SCALE, v[Matrix.MSCALE_X]));
        // y zoom never drops below 1, so the data can't be squeezed vertically.
        float scaleY = Math.max(1f, Math.min(MAX_SCALE, v[Matrix.MSCALE_Y]));
        // Width of the whole day list at this zoom: 600 / 6 × 299 × 1 = 29900px.
        float dataWidth = width / mDeltaX * lastIndex * scaleX;
        v[Matrix.MSCALE_X] = scaleX;
        v[Matrix.MSCALE_Y] = scaleY;
        // The x shift stays between 0, where the first day is at the left edge, and width −
        // dataWidth, where the last day is at the right edge. With the numbers above that range is
        // -29300 to 0, matching prepare's starting shift.
        v[Matrix.MTRANS_X] = Math.max(width - dataWidth, Math.min(0f, v[Matrix.MTRANS_X]));
        // The vertical shift stays between 0 and the height the zoom adds, (scaleY − 1) × height,
        // so at scaleY 1 it is pinned at 0.
        v[Matrix.MTRANS_Y] = Math.max(0f, Math.min((scaleY - 1f) * height, v[Matrix.MTRANS_Y]));
        touch.setValues(v);
    }

    /**
     * Room for one legend row if any set has a label, and 0 otherwise; drawLegend puts every label
     * on that single row.
     */
    private float legendHeight() {
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                // Measured on "Q", the same sample drawLegend uses, so the reserved space and the
                // drawn row agree.
                return Utils.calcTextHeight(mLegendLabelPaint, "Q") + mLegend.getYOffset() + Utils.convertDpToPixel(5f);
            }
        }
        return 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero chart width means prepare has not yet sized the viewport, so nothing can be
        // placed.
        if (mData == null || mData.getDataSetCount() == 0 || mViewPortHandler.getChartWidth() == 0) {
            canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f, mDescPaint);
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            canvas.drawRect(content, mGridBackgroundPaint);
        }
        // Grid and axis lines are drawn first, so the line is painted over them.
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);

        // The highlighted point is converted to pixels once and reused for both the indicator and
        // the marker. A point scrolled out of the content is not drawn.
        Entry highlighted = mHighlight == null ? null : mData.getEntryForHighlight(mHighlight);
        float[] point = null;
        if (highlighted != null) {
            point = new float[]{highlighted.getXIndex(), highlighted.getVal()};
            mLeftAxisTransformer.pointValuesToPixel(point);
            if (!mViewPortHandler.isInBoundsX(point[0])) {
                point = null;
            }
        }

        int save = canvas.save();
        float margin = Utils.convertDpToPixel(5f);
        // Clips to the content plus 5dp on each side, so points on the edges aren't cut while
        // scrolled-off parts stay hidden. The clip spans the full height, so nothing is cut
        // vertically.
        canvas.clipRect(content.left - margin, 0, content.right + margin, getHeight());
        mRenderer.drawData(canvas, mData, mLeftAxisTransformer, mPhaseX);
        if (point != null && mHighlightIndicatorEnabled) {
            mRenderer.drawHighlight(canvas, point[0], point[1]);
        }
        // Restored before the labels, because the axis labels and legend lie outside the content
        // area.
        canvas.restoreToCount(save);

        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        drawLegend(canvas);
        // The marker is drawn last, so it sits above everything else.
        if (point != null && mMarkerView != null) {
            drawMarker(canvas, highlighted, point[0], point[1]);
        }
    }

    private void drawLegend(Canvas canvas) {
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        float textHeight = Utils.calcTextHeight(mLegendLabelPaint, "Q");
        // The text baseline sits the legend's y offset above the view's bottom, and each form is
        // centered on the middle of the text.
        float baseline = getHeight() - mLegend.getYOffset();
        float formY = baseline - textHeight / 2f;
        float formSize = mLegend.getFormSize();
        float x = mLegend.getXOffset();
        for (LineDataSet set : mData.getDataSets()) {
            String label = set.getLabel();
            // Sets with no label get no legend entry and take no space.
            if (label == null || label.length() == 0) {
                continue;
            }
            mLegendFormPaint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.LINE) {
                mLegendFormPaint.setStyle(Paint.Style.STROKE);
                mLegendFormPaint.setStrokeWidth(Utils.convertDpToPixel(2f));
                canvas.drawLine(x, formY, x + formSize, formY, mLegendFormPaint);
            } else {
                mLegendFormPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, formY - formSize / 2f, x + formSize, formY + formSize / 2f, mLegendFormPaint);
            }
            x += formSize + mLegend.getFormToTextSpace();
            canvas.drawText(label, x, baseline, mLegendLabelPaint);
            // The next entry starts after this label plus two form widths of gap.
            x += Utils.calcTextWidth(mLegendLabelPaint, label) + formSize * 2;
        }
    }

    /** draws the marker above the point (below it near the top), kept inside the chart's width */
    private void drawMarker(Canvas canvas, Entry entry, float x, float y) {
        // The entry's x-index picks its day, and the year is shown only when it differs from
        // mCurrentYear.
        CalendarDateEntity day = mData.getXVals().get(entry.getXIndex());
        String dateLabel = day.getYear() == mCurrentYear
                ? day.getMonth() + "/" + day.getDay()
                : day.getYear() + "/" + day.getMonth() + "/" + day.getDay();
        mMarkerView.refreshContent(entry, dateLabel);
        // An unspecified measure lets the marker take the size its layout wants; layout is then
        // needed before it can be drawn.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mMarkerView.measure(spec, spec);
        int width = mMarkerView.getMeasuredWidth();
        int height = mMarkerView.getMeasuredHeight();
        mMarkerView.layout(0, 0, width, height);
        float gap = Utils.convertDpToPixel(5f);
        // Centered on the point but kept inside the view: a 200px marker at x = 20 starts at 0.
        float left = Math.max(0f, Math.min(x - width / 2f, getWidth() - width));
        float top = y - height - gap;
        // The marker goes above the point unless that would cross the top of the view; then it
        // goes below.
        if (top < 0) {
            top = y + gap;
        }
        int save = canvas.save();
        canvas.translate(left, top);
        mMarkerView.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without data, or with touch turned off, touches are handled as for a plain View.
        if (!mTouchEnabled || mData == null || mData.getDataSetCount() == 0) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event. Scrolls and taps are not passed on while a pinch is
        // in progress, so two fingers don't also drag.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Highlights the drawn point nearest to the tap within 30dp and tells the listener; a tap on the
     * highlighted point again, or away from all points, clears the highlight.
     */
    private void highlightTouch(float x, float y) {
        if (!mHighlightEnabled) {
            return;
        }
        Highlight nearest = null;
        Entry nearestEntry = null;
        // The search starts at the 30dp radius, so only closer points can win, and the nearest one
        // overall is kept.
        float nearestDistance = Utils.convertDpToPixel(HIGHLIGHT_DISTANCE_DP);
        float[] point = new float[2];
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            for (Entry e : mData.getDataSetByIndex(s).getYVals()) {
                point[0] = e.getXIndex();
                point[1] = e.getVal();
                mLeftAxisTransformer.pointValuesToPixel(point);
                // Points scrolled outside the content area can't be selected.
                if (!mViewPortHandler.isInBoundsX(point[0])) {
                    continue;
                }
                float distance = (float) Math.hypot(point[0] - x, point[1] - y);
                // Using <= lets a later set win a tie at exactly the same distance.
                if (distance <= nearestDistance) {
                    nearestDistance = distance;
                    nearest = new Highlight(e.getXIndex(), s);
                    nearestEntry = e;
                }
            }
        }
        // Tapping the selected point again, or tapping far from every point, clears the selection.
        if (nearest == null || nearest.equalTo(mHighlight)) {
            mHighlight = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mHighlight = nearest;
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(nearestEntry, nearest.getDataSetIndex(), nearest);
            }
        }
        invalidate();
    }
}
