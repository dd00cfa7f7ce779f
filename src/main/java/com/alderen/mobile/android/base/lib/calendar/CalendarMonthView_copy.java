/*
 * Draws a scrollable month grid of six rows and seven columns. It marks the selected day with a
 * filled circle and shows reminder dots and up to two event boxes per day. fillMonthDate builds
 * Row and Cell objects from the static mShowDate, and onDraw asks each Row to draw its Cells.
 * drawSelf reads mEventMap and mReminderMap, which updateUI fills keyed by day of month. Touch
 * handling scrolls the canvas vertically and turns short taps into a cell selection reported
 * through CallBack. leftSilde and rightSilde only move mShowDate, so update must follow them to
 * rebuild and redraw the grid.
 */
package com.alderen.mobile.android.base.lib.calendar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.CalendarRemindEntity;
import com.alderen.mobile.android.base.lib.entity.DoctorEventEntity;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CalendarMonthView_copy extends View {

    private static final String TAG = "CalendarView";

    /**
     * Seven columns by six rows gives 42 cells, enough for any month whatever weekday it starts
     * on; the remaining cells are filled from the adjacent months.
     */
    private static final int TOTAL_COL = 7;
    private static final int TOTAL_ROW = 6;

    private Paint mTextPaint;
    private Paint mCirclePaint;
    private Paint mFirstEventBgPaint;
    private Paint mSecondEventBgPaint;
    private Paint mEventTextPaint;
    /**
     * This field is static, so every instance of this view reads and changes the same shown month,
     * including through the slide calls and backToday.
     */
    private static CalendarDateEntity mShowDate;
    private Row rows[] = new Row[TOTAL_ROW];
    /**
     * Holds a copy of the selected cell with its state from before selection, so the next tap can
     * put the original back into the grid.
     */
    private Cell mClickCell;
    private float mDownX;
    private float mDownY;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Width of one column in pixels. A row is 1.5 times this tall, and the sizes of the text,
     * circle and event boxes are all derived from it.
     */
    private int mCellSpcace;
    /**
     * Makes sure onMesureCellHeight is reported only once per instance, even if the size changes
     * later.
     */
    private boolean callBackCellSpace;
    private CallBack mCallBack;
    private static final int WEEK = 7;
    private int touchSlop;

    private FZZSApplication application;
    private GenericReadDao readDao;
    /**
     * Maximum vertical scroll in pixels. The value -1 means it has not been measured yet;
     * drawEvent recomputes it while drawing the last row after each size change.
     */
    private int heightDist = -1;
    private Paint mRemindPaint;
    /**
     * Both maps are keyed by day of month only. drawSelf pairs the key with mShowDate.month so the
     * same day number in an adjacent month is not marked.
     */
    private Map<Integer, List<DoctorEventEntity>> mEventMap = new HashMap<Integer, List<DoctorEventEntity>>();
    private Map<Integer, List<CalendarRemindEntity>> mReminderMap = new HashMap<Integer, List<CalendarRemindEntity>>();
    private boolean isScroll = false;
    /**
     * Current vertical scroll offset. It is kept between 0 and heightDist and is added to the
     * touch Y when a tap is mapped to a row.
     */
    private float curCanvasY = 0;
    private float mMoveY = 0;

    public CalendarMonthView_copy(Context context) {
        super(context);
        init(context);
    }

    public CalendarMonthView_copy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarMonthView_copy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CalendarMonthView_copy(Context context, CallBack callBack) {
        super(context);
        this.mCallBack = callBack;
        init(context);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * The passed map replaces the internal one, so a later updateUI clears and refills the
     * caller's own map object.
     */
    public void setmEventMap(Map<Integer, List<DoctorEventEntity>> mEventMap) {
        this.mEventMap = mEventMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < TOTAL_ROW; i++) {
            if (rows[i] != null) {
                rows[i].drawCells(canvas);
            }
        }
    }

    public CalendarDateEntity getShowDate() {
        return mShowDate;
    }

    private void init(Context context) {

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(context.getResources().getColor(R.color.common_green_color));

        mRemindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRemindPaint.setStyle(Paint.Style.FILL);
        mRemindPaint.setColor(Color.parseColor("#aaF24949"));

        // Movement below this distance on both axes counts as a tap rather than a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initEventPaint(context);
        initDate();

    }

    private void initEventPaint(Context context) {
        mFirstEventBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//设置个性化画笔,防止锯齿
        mFirstEventBgPaint.setAntiAlias(true);
        mFirstEventBgPaint.setStyle(Paint.Style.STROKE);
        mFirstEventBgPaint.setColor(context.getResources().getColor(R.color.outpatient_event_color));
        mSecondEventBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//设置个性化画笔,防止锯齿
        mSecondEventBgPaint.setAntiAlias(true);
        mSecondEventBgPaint.setStyle(Paint.Style.STROKE);
        mSecondEventBgPaint.setColor(context.getResources().getColor(R.color.operation_event_color));
        mEventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEventTextPaint.setColor(Color.parseColor("#80000000"));
    }

    private void initDate() {
        // Replacing the shared entity resets the shown month for every instance; fillDate then
        // rebuilds only this view's rows.
        mShowDate = new CalendarDateEntity();
        fillDate();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Forces drawEvent to recompute the scroll limit for the new height on the next draw.
        heightDist = -1;
        mViewWidth = w;
        mViewHeight = h;
        // Uses integer division: a view 1080 pixels wide gives cells of 154 pixels and leaves 2
        // pixels unused at the right.
        mCellSpcace = mViewWidth / TOTAL_COL;
        if (!callBackCellSpace && mCallBack != null) {
            mCallBack.onMesureCellHeight(mCellSpcace);

            callBackCellSpace = true;
        }

        // Day numbers are a third of the cell width and event labels a sixth; with 154-pixel cells
        // that is 51 and 25 pixels.
        mTextPaint.setTextSize(mCellSpcace / 3);
        mEventTextPaint.setTextSize(mCellSpcace / 6);

    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Move deltas are measured from the previous event, starting at the press point.
                mMoveY = mDownY;
                break;
            case MotionEvent.ACTION_UP:
                float disX = event.getX() - mDownX;
                float disY = event.getY() - mDownY;
                // A tap needs both a short total travel and no scrolling in the last move; the
                // move handling that follows then resets isScroll.
                if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop && !isScroll) {
                    int col = (int) (mDownX / mCellSpcace);
                    // Adds the scroll offset and divides by the row height of 1.5 cells. With
                    // 100-pixel cells, a press at y 320 while scrolled by 50 gives (320 + 50) /
                    // 150 = row 2.
                    int row = (int) ((mDownY + curCanvasY) / (1.5 * mCellSpcace));
                    measureClickCell(col, row);
                }
                // no break: a release also runs the move handling below
            case MotionEvent.ACTION_MOVE:
                isScroll = false;
                float temp = event.getY() - mMoveY;
                mMoveY = event.getY();

                Log.e("temp=" + temp, "dev_test");
                Log.e("curCanvasY=" + curCanvasY, "dev_test");
                // Only moves larger than 10 pixels scroll, so small jitter during a press does not
                // cancel a tap.
                if (Math.abs(temp) > 10) {
                    isScroll = true;
                    curCanvasY -= temp;
                    // The order of the two clamps matters. While heightDist is still -1, the first
                    // clamp gives -1 and the second lifts it to 0, so nothing scrolls before the
                    // last row has been drawn.
                    if (curCanvasY > heightDist) {
                        curCanvasY = heightDist;
                    }
                    if (curCanvasY < 0) {
                        curCanvasY = 0;
                    }
                    scrollTo(0, (int) curCanvasY);
                }
                break;
            default:
                break;
        }
        return true;
    }


    private void measureClickCell(int col, int row) {
        // Only the upper bounds are checked; a tap below the sixth row or to the right of the
        // seventh column is ignored.
        if (col >= TOTAL_COL || row >= TOTAL_ROW)
            return;
        if (mClickCell != null) {
            // Puts the saved copy back in place of the previously selected cell, so that cell
            // returns to TODAY or its month state before the new selection is made.
            rows[mClickCell.j].cells[mClickCell.i] = mClickCell;
        }

        if (rows[row] != null) {
            // Saves a copy that keeps the cell's current state for that later restore; the date
            // object itself is shared with the grid cell.
            mClickCell = new Cell(rows[row].cells[col].date, rows[row].cells[col].state,
                    rows[row].cells[col].i, rows[row].cells[col].j);

            rows[row].cells[col].state = State.CLICK_DAY;

            CalendarDateEntity date = rows[row].cells[col].date;
            // The column index is written into the date's week field before the date is reported.
            date.week = col;
            if (mCallBack != null) {
                // Reports the shown month and the tapped date. A tap on a cell from a neighbouring
                // month reports that cell's own date without changing the shown month.
                mCallBack.clickDate(mShowDate, date);
            }
            invalidate();
        }
    }

    class Row {
        public int j;
        public Cell cells[] = new Cell[WEEK];

        Row(int j) {
            this.j = j;
        }

        public void drawCells(Canvas canvas) {
            for (int i = 0; i < this.cells.length; i++) {
                if (this.cells[i] != null) {
                    this.cells[i].drawSelf(canvas);
                }
            }
        }
    }

    class Cell {
        public CalendarDateEntity date;
        public State state;
        public int i;
        public int j;

        public Cell(CalendarDateEntity date, State state, int i, int j) {
            super();
            this.date = date;
            this.state = state;
            this.i = i;
            this.j = j;
        }


        public void drawSelf(Canvas canvas) {

            // The circle radius is a third of the cell, centred in the upper part of the 1.5-cell
            // row. With 120-pixel cells at column 2, row 1, the centre is (300, 240) and the
            // radius 40.
            float mCircleRadius = mCellSpcace / 3;
            float mCirclecx = (float) (mCellSpcace * (i + 0.5));
            float mCirclecy = (float) ((1.5 * j + 0.5) * mCellSpcace);


            // Only CLICK_DAY draws the filled circle; the other states change only the colour of
            // the day number.
            switch (state) {
                case CURRENT_MONTH_DAY:
                    mTextPaint.setColor(Color.parseColor("#80000000"));
                    break;
                case NEXT_MONTH_DAY:
                case PAST_MONTH_DAY:
                    mTextPaint.setColor(Color.parseColor("#40000000"));
                    break;
                case TODAY:
                    mTextPaint.setColor(Color.parseColor("#F24949"));
                    break;
                case CLICK_DAY:
                    mTextPaint.setColor(Color.parseColor("#fffffe"));
                    canvas.drawCircle(mCirclecx, mCirclecy, mCircleRadius, mCirclePaint);
                    break;
            }

            //提醒小点点
            if (date.month == mShowDate.month && mReminderMap != null && mReminderMap.size() > 0 && mReminderMap.containsKey(date.day)) {
                float mRemindRadius = mCellSpcace / 12;
                // The dot radius is a twelfth of the cell, and the dot sits in the top-right
                // corner of the circle's bounding square. With 120-pixel cells it has radius 10,
                // placed 30 pixels right of and 30 above the circle centre.
                canvas.drawCircle(mCirclecx + mCircleRadius - mRemindRadius, mCirclecy - mCircleRadius + mRemindRadius, mRemindRadius, mRemindPaint);
            }


            String content = String.valueOf(date.day);
            float dw = mTextPaint.measureText(content) / 2.0f;
            // measureText returns a width, so the width of the first digit serves as a height
            // estimate for vertical placement.
            float dh = mTextPaint.measureText(content, 0, 1);
            // Centres the number horizontally in its column; the baseline sits 0.7 cell widths
            // into the row, raised by half that height estimate.
            float dx = (float) (((i + 0.5) * mCellSpcace) - mTextPaint.measureText(content) / 2);
            float dy = (float) ((1.5 * j + 0.7) * mCellSpcace - dh / 2);
            canvas.drawText(content, dx, dy, mTextPaint);

            float eventTextHeight = mEventTextPaint.measureText(content, 0, 1);
            // The event area starts a third of a cell below the circle centre, which is the bottom
            // edge of the circle.
            float firstEventBgY = (float) ((1.5 * j + 0.5) * mCellSpcace) + mCellSpcace / 3;
            String event1Text = null;
            String event2Text = null;
            int firstEventDuration = 0;
            int secondEventDuration = 0;
            // The same month filter as the reminder dot stops a day number from a neighbouring
            // month picking up this month's events.
            if (date.month == mShowDate.month && mEventMap != null && mEventMap.size() > 0 && mEventMap.containsKey(date.day)) {
                List<DoctorEventEntity> listEvent = mEventMap.get(date.day);
                for (int index = 0; index < listEvent.size(); index++) {
                    DoctorEventEntity entity = listEvent.get(index);
                    // Entries with zero duration are skipped. Duration 1 fills the first slot and
                    // any other duration fills the second; a later entry for the same slot
                    // overwrites an earlier one.
                    if (entity.getEventDuration() == 0) {
                        continue;
                    }
                    // Only types 104, 105 and 106 produce a label, from the outpatient, operation
                    // and guard_room strings respectively; other types are ignored.
                    switch (entity.getEventType()) {
                        case 104:
                            if (entity.getEventDuration() == 1) {
                                event1Text = getContext().getString(R.string.outpatient);
                                firstEventDuration = entity.getEventDuration();
                            } else {
                                event2Text = getContext().getString(R.string.outpatient);
                                secondEventDuration = entity.getEventDuration();
                            }
                            break;
                        case 105:
                            if (entity.getEventDuration() == 1) {
                                event1Text = getContext().getString(R.string.operation);
                                firstEventDuration = entity.getEventDuration();
                            } else {
                                event2Text = getContext().getString(R.string.operation);
                                secondEventDuration = entity.getEventDuration();
                            }
                            break;
                        case 106:
                            if (entity.getEventDuration() == 1) {
                                event1Text = getContext().getString(R.string.guard_room);
                                firstEventDuration = entity.getEventDuration();
                            } else {
                                event2Text = getContext().getString(R.string.guard_room);
                                secondEventDuration = entity.getEventDuration();
                            }
                            break;
                    }
                }
            }
            // drawEvent is called even when the day has no event, so the last row can still set
            // the scroll limit.
            drawEvent(canvas, eventTextHeight, firstEventBgY, event1Text, firstEventDuration, event2Text, secondEventDuration, i, j);
        }
    }

    private void drawEvent(Canvas canvas, float eventTextHeight, float firstEventBgY, String event1Text, int firstEventDuration, String event2Text, int secondEventDuration, int i, int j) {
        // Boxes take 80% of the cell width and start 10% in, so they are centred in the column.
        float bgWidth = (float) (mCellSpcace * 0.8);
        float bgHeight = eventTextHeight * 3;
        // A duration of 3 in either slot doubles the box height.
        if (firstEventDuration == 3 || secondEventDuration == 3) {
            bgHeight = eventTextHeight * 3 * 2;
        }
        float eventBgSpace = eventTextHeight;
        float firstLeft = (float) ((i + 0.1) * mCellSpcace);
        float firstTop = firstEventBgY + eventBgSpace;

        float firstRight = firstLeft + bgWidth;
        // The scroll limit is measured from this tallest layout, two boxes plus a gap, whether or
        // not the day has events.
        float firstBottom = firstTop + bgHeight * 2 + eventBgSpace;
        if (heightDist <= 0 && j + 1 == 6) {
            // This runs in the last row while the limit is unset or not positive. With 120-pixel
            // cells and a label text height of 10, firstTop is 1010 and firstBottom is 1080, so a
            // 900-pixel view gets a limit of 1080 + 10 - 900 = 190.
            heightDist = (int) (firstBottom + eventTextHeight - mViewHeight);
        }
        if (event1Text != null || event2Text != null) {
            if (event2Text == null) {
                // Unless the first slot's duration is 3, the single box shrinks to one box height.
                if (firstEventDuration != 3) {
                    firstBottom = firstTop + bgHeight;
                }
                RectF uterRect = new RectF(firstLeft, firstTop, firstRight, firstBottom);
                canvas.drawRoundRect(uterRect, 2, 2, mFirstEventBgPaint);//绘制第一个圆角矩形
                // Places the baseline at the vertical middle of the box, lowered by half the text
                // height so the label looks centred.
                float eventY = (float) ((firstTop + firstBottom + eventTextHeight) * 0.5);
                float eventX = (float) (((i + 0.5) * mCellSpcace) - mEventTextPaint.measureText(event1Text) / 2);
                canvas.drawText(event1Text, eventX, eventY, mEventTextPaint);
            } else if (event1Text == null) {
                if (firstEventDuration != 3) {
                    firstBottom = firstTop + bgHeight;
                }
                RectF uterRect = new RectF(firstLeft, firstTop, firstRight, firstBottom);
                canvas.drawRoundRect(uterRect, 2, 2, mSecondEventBgPaint);//绘制第二个圆角矩形
                float eventY = (float) ((firstTop + firstBottom + eventTextHeight) * 0.5);
                float eventX = (float) (((i + 0.5) * mCellSpcace) - mEventTextPaint.measureText(event2Text) / 2);
                canvas.drawText(event2Text, eventX, eventY, mEventTextPaint);
            } else {
                // With both slots filled, each box is one box height tall and the second sits one
                // text height below the first.
                firstBottom = firstTop + bgHeight;
                RectF uterRect = new RectF(firstLeft, firstTop, firstRight, firstBottom);
                canvas.drawRoundRect(uterRect, 2, 2, mFirstEventBgPaint);//绘制第一个圆角矩形
                float secondLeft = firstLeft;
                float secondTop = firstTop + bgHeight + eventBgSpace;
                float secondRight = secondLeft + bgWidth;
                float secondBottom = secondTop + bgHeight;
                RectF secondRect = new RectF(secondLeft, secondTop, secondRight, secondBottom);
                canvas.drawRoundRect(secondRect, 2, 2, mSecondEventBgPaint);//绘制第二个圆角矩形
                float event1Y = (float) ((firstTop + firstBottom + eventTextHeight) * 0.5);
                float eventX = (float) (((i + 0.5) * mCellSpcace) - mEventTextPaint.measureText(event1Text) / 2);
                canvas.drawText(event1Text, eventX, event1Y, mEventTextPaint);
                float event2Y = (float) ((secondTop + secondBottom + eventTextHeight) * 0.5);
                canvas.drawText(event2Text, eventX, event2Y, mEventTextPaint);
            }
        }
    }


    /**
     * The selected cell is set to CLICK_DAY, and the state it replaces is kept in mClickCell.
     */
    enum State {
        CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, TODAY, CLICK_DAY

    }

    /**
     * 设置日历日期 步骤：
     * 1：当前月日期设置
     * 2：如果今天和当前月份一致时背景绘制 今天
     * 3：上个月的日期+当前月的日期+下个月的日期
     */
    private void fillDate() {
        // The callback, when set, is called on every fill, including the one made from the constructor.
        mClickCell = null;
        fillMonthDate();
        if (mCallBack != null) {
            mCallBack.changeDate(mShowDate);
        }

    }

    private void fillMonthDate() {
        int monthDay = CusCalendarViewUtil.getCurrentMonthDay();
        int lastMonthDays = CusCalendarViewUtil.getMonthDays(mShowDate.year, mShowDate.month - 1);
        int currentMonthDays = CusCalendarViewUtil.getMonthDays(mShowDate.year, mShowDate.month);
        int firstDayWeek = CusCalendarViewUtil.getWeekDayFromDate(mShowDate.year, mShowDate.month);
        boolean isCurrentMonth = false;
        if (CusCalendarViewUtil.isCurrentMonth(mShowDate)) {
            isCurrentMonth = true;
        }
        int day = 0;
        for (int j = 0; j < TOTAL_ROW; j++) {
            rows[j] = new Row(j);
            for (int i = 0; i < TOTAL_COL; i++) {
                // Gives the linear position in the 42-cell grid, where firstDayWeek is the
                // position of day 1. With firstDayWeek 3 and a 30-day month, positions 3 to 32
                // hold days 1 to 30. Positions 0 to 2 hold the last three days of the previous
                // month (29, 30 and 31 if it had 31 days), and position 33 holds day 1 of the next
                // month.
                int postion = i + j * TOTAL_COL;
                if (postion >= firstDayWeek && postion < firstDayWeek + currentMonthDays) {
                    day++;
                    // Today's cell is drawn as CLICK_DAY, while mClickCell keeps a TODAY copy so
                    // the first tap elsewhere returns it to TODAY.
                    if (isCurrentMonth && day == monthDay) {
                        CalendarDateEntity date = CalendarDateEntity.modifiDayForObject(mShowDate, day);
                        mClickCell = new Cell(date, State.TODAY, i, j);
                        date.week = i;
                        rows[j].cells[i] = new Cell(date, State.CLICK_DAY, i, j);

                    } else {
                        rows[j].cells[i] = new Cell(CalendarDateEntity.modifiDayForObject(mShowDate, day), State.CURRENT_MONTH_DAY, i, j);
                    }
                } else if (postion < firstDayWeek) {
                    rows[j].cells[i] = new Cell(new CalendarDateEntity(mShowDate.year, mShowDate.month - 1, lastMonthDays - (firstDayWeek - postion - 1)),
                            State.PAST_MONTH_DAY, i, j);
                } else if (postion >= firstDayWeek + currentMonthDays) {
                    rows[j].cells[i] = new Cell(new CalendarDateEntity(mShowDate.year, mShowDate.month + 1, postion - firstDayWeek - currentMonthDays + 1),
                            State.NEXT_MONTH_DAY, i, j);
                }
            }
        }
    }

    public void update() {
        // Rebuilding clears mClickCell, so any selection is dropped, and today is selected again
        // if the shown month is the current month.
        fillDate();
        invalidate();
    }

    public void backToday() {
        initDate();
        invalidate();
    }

    /**
     * 点击右滑页面
     */
    public String rightSilde() {
        // Wraps December into January of the next year. The result is not zero-padded, for example
        // "Y/1", and the grid keeps showing the old month until update is called.
        if (mShowDate.month == 12) {
            mShowDate.month = 1;
            mShowDate.year += 1;
        } else {
            mShowDate.month += 1;
        }
        return String.format("%s/%s", mShowDate.year, mShowDate.month);
    }

    public void updateUI(List<DoctorEventEntity> monthList, List<CalendarRemindEntity> reminderList) {
        mEventMap.clear();
        mReminderMap.clear();
        // Each timestamp is bucketed by its day of month in the device's default time zone, so
        // entries on the same day number in different months share a key.
        if (reminderList != null && reminderList.size() > 0) {
            for (CalendarRemindEntity entity : reminderList) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(entity.getDateTime());
                int key = cal.get(Calendar.DATE);
                List<CalendarRemindEntity> reminders;
                if (mReminderMap.containsKey(key)) {
                    reminders = mReminderMap.get(key);
                } else {
                    reminders = new ArrayList<>();
                }
                reminders.add(entity);
                mReminderMap.put(key, reminders);
            }
        }
        if (monthList != null && monthList.size() > 0) {
            for (DoctorEventEntity entity : monthList) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(entity.getDate());
                int key = cal.get(Calendar.DATE);
                List<DoctorEventEntity> events;
                if (mEventMap.containsKey(key)) {
                    events = mEventMap.get(key);
                } else {
                    events = new ArrayList<>();
                }
                events.add(entity);
                mEventMap.put(key, events);
            }
        }
        // update rebuilds the rows and redraws, so the new markers appear.
        update();
    }

    /**
     * 点击左滑页面
     */
    public String leftSilde() {
        // Wraps January back to December of the previous year; like rightSilde, it changes only
        // the shared date.
        if (mShowDate.month == 1) {
            mShowDate.month = 12;
            mShowDate.year -= 1;
        } else {
            mShowDate.month -= 1;
        }
        return String.format("%s/%s", mShowDate.year, mShowDate.month);
    }

    public interface CallBack {
        /**
         * date is the shown month, and clickDate is the tapped day, with its column stored in
         * week.
         */
        void clickDate(CalendarDateEntity date, CalendarDateEntity clickDate);

        void changeDate(CalendarDateEntity date);

        /**
         * Receives the column width once, after the first size change.
         */
        void onMesureCellHeight(int cellSpace);
    }

}
