/*
 * Draws a scrollable month grid of six rows by seven columns on a Canvas. Each cell shows a day
 * number, a clock icon on days that have reminders, and up to two labelled event boxes.
 * fillMonthDate builds Row and Cell objects from the shared mShowDate and marks the selected day
 * and today; onDraw asks each Row to draw its Cells, and each Cell calls drawEvent for its boxes.
 * updateUI groups event and reminder lists into day-keyed maps that drawing reads. A short tap
 * selects a cell and reports it through CallBack.clickDate, a vertical drag scrolls within
 * heightDist, and leftSilde/rightSilde only move mShowDate, so the grid changes only after update,
 * backToday or updateUI with isRefreshAll.
 */
package com.alderen.mobile.android.base.lib.calendar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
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
public class CalendarMonthView extends View {
    private static final String TAG = "CalendarView";
    /**
     * Seven columns, one per weekday; six rows always suffice, since 31 days plus at most six
     * leading days fit in the 42 cells.
     */
    private static final int TOTAL_COL = 7;
    private static final int TOTAL_ROW = 6;
    private static final int WEEK = 7;
    private Paint mCirclePaint;
    private Paint mTextPaint;
    private Paint mLinePaint;
    /**
     * Copy of the selected cell holding the state it had before selection, used to restore that
     * cell when another one is tapped.
     */
    private Cell mClickCell;
    private float mDownX;
    private float mDownY;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Width of one column in pixels, the view width divided by seven and rounded down; the layout
     * and hit test also use it as the row height.
     */
    private int mCellSpcace;
    private Row[] rows = new Row[TOTAL_ROW];
    private CallBack mCallBack;
    /**
     * Largest allowed scroll offset; it stays -1 until drawEvent computes it while drawing the
     * last row, and onSizeChanged resets it.
     */
    private int heightDist = -1;
    private int touchSlop;
    /**
     * Keyed by day of month; drawSelf reads it only for cells whose month equals that of
     * mShowDate.
     */
    private Map<Integer, List<DoctorEventEntity>> mEventMap = new HashMap<Integer, List<DoctorEventEntity>>();
    private Paint mEventBgPaint;
    private Paint mEventTextPaint;
    private final int TEXT_COLOR = Color.parseColor("#ee000000");
    private final int LINE_COLOR = Color.parseColor("#40000000");
    /**
     * Radius the cached clock bitmaps were last scaled to; starting at 0 forces scaling on the
     * first draw.
     */
    private float lastCircleRadius = 0;
    private Map<Integer, List<CalendarRemindEntity>> mReminderMap = new HashMap<Integer, List<CalendarRemindEntity>>();
    private Bitmap defaultClockImage = null;
    private Bitmap clickClockImage = null;
    /**
     * Ensures onMesureCellHeight fires once per view, even when the size changes again later.
     */
    private boolean callBackCellSpace;
    private GenericReadDao readDao;
    private FZZSApplication application;
    /**
     * Set when a single move step exceeds 10 px, which stops the following release from counting
     * as a tap.
     */
    private boolean isScroll = false;
    /**
     * Current vertical scroll offset, kept between 0 and heightDist and added to touch y to find
     * the touched row.
     */
    private float curCanvasY = 0;
    private float mMoveY = 0;
    /**
     * Chooses the day-number colour in Cell.drawSelf; only CLICK_DAY also paints a filled band.
     */
    enum State {
        CURRENT_MONTH_DAY,
        PAST_MONTH_DAY,
        NEXT_MONTH_DAY,
        TODAY,
        CLICK_DAY;
    }

    public static interface CallBack {
        public void clickDate(CalendarDateEntity showDate, CalendarDateEntity clickDate);
        public void onMesureCellHeight(int cellSpace);
        public void changeDate(CalendarDateEntity showDate);
    }

    public CalendarMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarMonthView(Context context) {
        super(context);
        init(context);
    }

    public CalendarMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Only this constructor sets mCallBack before init runs, so only here does the changeDate call
     * inside fillDate reach the callback during construction.
     */
    public CalendarMonthView(Context context, CallBack mCallBack) {
        super(context);
        this.mCallBack = mCallBack;
        init(context);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Replaces the map reference; a later updateUI clears and refills whatever map was set here.
     */
    public void setmEventMap(Map<Integer, List<DoctorEventEntity>> mEventMap) {
        this.mEventMap = mEventMap;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < TOTAL_ROW; i++) {
            if (rows[i] != null) {
                rows[i].drawCells(canvas);
            }
        }
    }

    /**
     * Static, so every instance of this view shares the displayed year and month; initDate
     * replaces it with a new object.
     */
    private static CalendarDateEntity mShowDate;

    public CalendarDateEntity getShowDate() {
        return mShowDate;
    }

    /**
     * Builds the paints, then the first grid; text sizes stay unset until onSizeChanged, because
     * they depend on the cell width.
     */
    private void init(Context context) {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(context.getResources()
                .getColor(R.color.common_green_color));
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setColor(LINE_COLOR);
        // Platform distance below which a gesture still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initEventPaint(context);
        initDate();
    }

    private void initEventPaint(Context context) {
        mEventBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEventBgPaint.setAntiAlias(true);
        mEventBgPaint.setStyle(Paint.Style.FILL);
        // 设置画笔颜色
        mEventBgPaint.setColor(context.getResources().getColor(
                android.R.color.white));
        mEventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEventTextPaint.setColor(TEXT_COLOR);
    }

    private final int LINE_WIDTH = 1;
    private int clickDay = 0;

    /**
     * Clears the selection, sets the shown date to a new CalendarDateEntity and the selected day
     * to getCurrentMonthDay, then rebuilds the grid and notifies changeDate.
     */
    private void initDate() {
        mClickCell = null;
        mShowDate = new CalendarDateEntity();
        clickDay = CusCalendarViewUtil.getCurrentMonthDay();
        fillDate();
    }

    /**
     * Takes effect only at the next fillMonthDate, which clamps it to the month length, so 31
     * becomes 30 in a 30-day month.
     */
    public void setClickDay(int clickDay) {
        this.clickDay = clickDay;
    }

    public int getClickDay() {
        return clickDay;
    }

    /**
     * heightDist is reset so that the next draw of the last row recomputes it for the new size.
     * For a width of 1080, the cell is 154 px, the day text 154/5 = 30 px in integer division, and
     * the event text 154/6.5 ≈ 23.7 px.
     */
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        heightDist = -1;
        mViewWidth = w;
        mViewHeight = h;
        mCellSpcace = mViewWidth / TOTAL_COL;
        if (!this.callBackCellSpace && mCallBack != null) {
            mCallBack.onMesureCellHeight(mCellSpcace);
            callBackCellSpace = true;
        }
        mTextPaint.setTextSize(mCellSpcace / 5);
        mEventTextPaint.setTextSize((float) (mCellSpcace/6.5));
    }

    @SuppressLint("NewApi")
    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            this.mDownX = event.getX();
            this.mDownY = event.getY();
            this.mMoveY = mDownY;
        }
            break;
        // A release counts as a tap when it moved less than touchSlop on both axes and no scroll
        // step occurred. The row uses y plus the scroll offset, since cells sit in content
        // coordinates: with 154 px cells, a tap at y 400 and offset 100 gives row 500/154 = 3.
        case MotionEvent.ACTION_UP:
            float disX = event.getX() - mDownX;
            float disY = event.getY() - mDownY;
            if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop && !isScroll) {
                int col = (int) (mDownX / mCellSpcace);
                int row = (int) ((mDownY + curCanvasY) / mCellSpcace);
                measureClickCell(col, row);
            }
        // The up case above has no break, so a release also runs this move step.
        case MotionEvent.ACTION_MOVE:
        {
            // 处理滚动条
            isScroll = false;
             // Measures against the previous event rather than the down point, so each step is
             // judged alone; dragging up gives a negative delta, which raises the offset, for
             // example from 500 to 480 adds 20.
             float temp = event.getY() - mMoveY;
             mMoveY = event.getY();
             if(Math.abs(temp) > 10) {
                 isScroll = true;
                 curCanvasY -= temp;
                 // While heightDist is still -1, the upper clamp gives -1 and the lower clamp then
                 // gives 0, so no scrolling happens before the last row has been measured.
                 if (curCanvasY > heightDist) curCanvasY = heightDist;
                 if (curCanvasY < 0) curCanvasY = 0;
                 scrollTo(0, (int) curCanvasY);
             }
        }
            break;
        default:
            break;
        }

        return true;
    }

    /**
     * Ignores columns or rows past the grid. It first restores the previous selection to TODAY if
     * that was its saved state and otherwise to CURRENT_MONTH_DAY, then saves the new cell with
     * its pre-tap state, marks it CLICK_DAY, writes the column into date.week and reports it.
     * Cells of the neighbouring months can be selected too.
     */
    private void measureClickCell(int col, int row) {
        if (col >= TOTAL_COL || row >= TOTAL_ROW) return;
        if (mClickCell != null) {
            CusCalendarViewUtil.getCurrentMonthDay();
            if (CusCalendarViewUtil.isCurrentMonth(mShowDate))
                ;
            if (mClickCell.state == State.TODAY) {
                rows[mClickCell.j].cells[mClickCell.i].state = State.TODAY;
            }
            else {
                rows[mClickCell.j].cells[mClickCell.i].state = State.CURRENT_MONTH_DAY;
            }
        }
        if (rows[row] != null) {
            mClickCell = new Cell(rows[row].cells[col].date, rows[row].cells[col].state,
                    rows[row].cells[col].i, rows[row].cells[col].j);
            rows[row].cells[col].state = State.CLICK_DAY;
            CalendarDateEntity date = rows[row].cells[col].date;
            date.week = col;
            clickDay = date.getDay();
            if (mCallBack != null) {
                mCallBack.clickDate(mShowDate, date);
            }
            invalidate();
        }
    }

    /**
     * Matches the title against the localized outpatient and operation strings; any other title
     * gets the guard-room colour. The title must not be null, since equals is called on it.
     */
    private int getEventColor(String eventText) {
        int color = 0;
        if (eventText.equals(getResources().getString(R.string.outpatient))) {
            color = getResources().getColor(R.color.outpatient_event_color);
        }
        else if (eventText.equals(getResources().getString(R.string.operation))) {
            color = getResources().getColor(R.color.operation_event_color);
        }
        else {
            color = getResources().getColor(R.color.guard_room_event_color);
        }
        return color;
    }

    /**
     * Boxes are 96% of the cell width, centred in the column, and three text heights tall, doubled
     * when either duration is 3. With a text height of 16, a box is 48 px and the gap 8 px.
     */
    private void drawEvent(Canvas canvas, float eventTextHeight, float firstEventBgY,
            String event1Text,int firstEventDuration, String event2Text, int secondEventDuration, int column, int row) {
        double space = 0.96;
        // 通过文字高度确定事件背景高
        float bgWidth = (float) (mCellSpcace * space);
        float bgHeight = eventTextHeight * 3;
        if(firstEventDuration == 3 || secondEventDuration == 3) {
            bgHeight = eventTextHeight * 3 * 2;
        }
        // 设置事件背景间隔
        float eventBgSpace = eventTextHeight / 2;

        // 确定背景的左边位置
        float firstLeft = (float) ((column + 0.5 * (1 - space)) * mCellSpcace);
        // 确定背景的上边位置
        float firstTop = firstEventBgY + eventBgSpace;
        // 确定背景的右边位置
        float firstRight = 0;
        // The last column stretches to the view edge, which takes in the remainder of the integer
        // cell width, for example 1080 − 7×154 = 2 px.
        if (column == 6) {
            firstRight = (float) (mViewWidth - 0.5 * (1 - space) * mCellSpcace);
        }
        else {
            firstRight = firstLeft + bgWidth;
        }
        // 确定背景的底边位置
        float firstBottom = firstTop + bgHeight + bgHeight + eventBgSpace + eventBgSpace;
        // Runs before the early return, so heightDist is set even on days without events. It is
        // how far the last row's full event block, plus one text height, reaches below the view,
        // and it is recomputed on each draw while it is not positive.
        if(heightDist <= 0 && row+1 == 6) {
          heightDist = (int) (firstBottom + eventTextHeight - mViewHeight);  
        }
        if (event1Text == null && event2Text == null)
            return;
        // Two events stack two boxes; the second starts one gap below the first and takes
        // firstLeft plus bgWidth as its right edge, even in the last column.
        if (event2Text != null && event1Text != null) {
            firstBottom = firstTop + bgHeight;
            RectF uterRect = new RectF(firstLeft, firstTop, firstRight, firstBottom);
            canvas.drawRoundRect(uterRect, 2, 2, mEventBgPaint); // 最后两个参数表示圆角x,y轴半径
            // ...第二个事件...
            float secondLeft = firstLeft;
            float secondTop = firstTop + bgHeight + eventBgSpace;
            float secondRight = secondLeft + bgWidth;
            float secondBottom = secondTop + bgHeight;
            RectF secondRect = new RectF(secondLeft, secondTop, secondRight, secondBottom);
            canvas.drawRoundRect(secondRect, 2, 2, mEventBgPaint); // 最后两个参数表示圆角x,y轴半径

            // 确定文字的y值,即文字垂直居中
            float event1Y = (float) ((firstTop + firstBottom + eventTextHeight) * 0.5);
            float eventX = (float) ((column + 0.5) * mCellSpcace - mEventTextPaint
                    .measureText(event1Text) / 2);
            // 绘制文字
            canvas.drawText(event1Text, eventX, event1Y, mEventTextPaint);
            float event2Y = (float) ((secondTop + secondBottom + eventTextHeight) * 0.5);
            canvas.drawText(event2Text, eventX, event2Y, mEventTextPaint);
            // A 3 px left bar in the event colour comes first, then hairline top and bottom edges;
            // the paint goes back to stroke 0 and LINE_COLOR because drawSelf draws the grid lines
            // with it.
            mLinePaint.setStrokeWidth(3.0f);
            mLinePaint.setColor(getEventColor(event1Text));
            canvas.drawLine(firstLeft, firstTop, firstLeft, firstBottom, mLinePaint);
            mLinePaint.setColor(getEventColor(event2Text));
            canvas.drawLine(secondLeft, secondTop, secondLeft, secondBottom, mLinePaint);
            mLinePaint.setStrokeWidth(0);
            mLinePaint.setColor(LINE_COLOR);
            canvas.drawLine(firstLeft, firstTop, firstRight, firstTop, mLinePaint);
            canvas.drawLine(firstLeft, firstBottom, firstRight, firstBottom, mLinePaint);
            canvas.drawLine(secondLeft, secondTop, secondRight, secondTop, mLinePaint);
            canvas.drawLine(secondLeft, secondBottom, secondRight, secondBottom, mLinePaint);
            
        }
        else {
            // 事件背景+极细实线
            String eventText = (event1Text == null) ? event2Text : event1Text;
            // One event: a duration of 3 keeps the full two-box height set above, and any other
            // duration shrinks it to one box.
            if(firstEventDuration != 3) {
                firstBottom = firstTop + bgHeight;
            }
            RectF uterRect = new RectF(firstLeft, firstTop, firstRight, firstBottom);
            canvas.drawRoundRect(uterRect, 2, 2, mEventBgPaint); // 最后两个参数表示圆角x,y轴半径

            // 确定文字的y值,即文字垂直居中
            float eventY = (float) ((firstTop + firstBottom + eventTextHeight) * 0.5);
            float eventX = (float) ((column + 0.5) * mCellSpcace - mEventTextPaint
                    .measureText(eventText) / 2);
            // 绘制文字
            canvas.drawText(eventText, eventX, eventY, mEventTextPaint);

            mLinePaint.setStrokeWidth(3.0f);
            mLinePaint.setColor(getEventColor(eventText));
            canvas.drawLine(firstLeft, firstTop, firstLeft, firstBottom, mLinePaint);
            mLinePaint.setStrokeWidth(0);
            mLinePaint.setColor(LINE_COLOR);
            canvas.drawLine(firstLeft, firstTop, firstRight, firstTop, mLinePaint);
            canvas.drawLine(firstLeft, firstBottom, firstRight, firstBottom, mLinePaint);
        }
        
    }
    
    /**
     * Column i and row j fix the cell's position; state decides its colour and whether the
     * selection band is drawn.
     */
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
        /**
         * Decodes the resource again on each call; drawSelf calls it only when the cell-derived
         * radius changes.
         */
        public Bitmap getClickBmp(float CircleRadius, int resource){
            Bitmap bitmap = BitmapFactory
                    .decodeResource(getResources(), resource);
            Matrix matrix = new Matrix();
            // Scales the drawable to a square of CircleRadius on each side, e.g. 154 px cells give
            // a 51 px icon. The source bitmap is recycled unless it is itself the result.
            float scaleWidth = CircleRadius / bitmap.getWidth();
            float scaleHeight = CircleRadius / bitmap.getHeight();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (resizeBitmap != bitmap) bitmap.recycle();
            return resizeBitmap;

        }
        /**
         * The two clock bitmaps live in outer fields that every cell shares, so they are rescaled
         * once per change in cell size and not once per cell.
         */
        public void drawSelf(Canvas canvas) {
            
            //格子左上角坐标
            float x = mCellSpcace * i;
            float y = j * mCellSpcace;
            //圆半径
            float mCircleRadius = mCellSpcace / 3;
            //圆形时针的绘制位置初始x
            float circleCenterX = (float) (mCellSpcace * (i + 0.5));
            //圆形时针的绘制位置初始y
            float circleCenterY = (float) ((j * 1.5 + 0.5) * mCellSpcace);
            // 加载图片资源并完成缩放
            if(mCircleRadius != lastCircleRadius) {
                clickClockImage = getClickBmp(mCircleRadius, R.drawable.ic_clock_white);
                defaultClockImage = getClickBmp(mCircleRadius, R.drawable.ic_clock_gray);
                lastCircleRadius = mCircleRadius;
            }
            
            switch (state) {
            case CURRENT_MONTH_DAY:
                mTextPaint.setColor(TEXT_COLOR);
                break;
            case PAST_MONTH_DAY:
            case NEXT_MONTH_DAY:
                mTextPaint.setColor(Color.parseColor("#40000000"));
                break;
            case TODAY:
                mTextPaint.setColor(Color.parseColor("#F24949"));
                break;
            case CLICK_DAY:
                mTextPaint.setColor(Color.parseColor("#fffffe"));
                // The selection band runs from the cell's top down to the icon height, which is a
                // third of the cell; the bitmap is already loaded at this point because of the
                // check above.
                canvas.drawRect(x, y, (i==6)?mViewWidth:(x+mCellSpcace), y+defaultClockImage.getHeight(), mCirclePaint);
                break;
            }

            mLinePaint.setStrokeWidth(0);
            mLinePaint.setColor(LINE_COLOR);
            // Each line is drawn once: cells in row 0 draw their column's right border through all
            // six rows, and cells in column 0 draw their row's bottom border across the full
            // width.
            if (j == 0) {
                float stopX = (i == 6) ? mViewWidth : (mCellSpcace * (i + 1));
                float startY = mCellSpcace * j;
                float stopY = mCellSpcace * TOTAL_ROW;
                canvas.drawLine(stopX, startY, stopX, stopY, mLinePaint);
            }
            if (i == 0) {
                float startX = mCellSpcace * i;
                float startY = mCellSpcace * (j + 1);
                float stopX = mViewWidth;
                float stopY = startY;
                canvas.drawLine(startX, startY, stopX, stopY, mLinePaint);
            }
            
	    	//绘制圆形时钟
	        if((date.month == mShowDate.month) 
	        		&& (mReminderMap != null) 
	        		&& (mReminderMap.size() > 0) 
	        		&& (mReminderMap.containsKey(date.day))) {
	        	//距离..
	        	float clockInset = (float)(mCellSpcace  / 12);
                if (state == State.CLICK_DAY) {
                    
                    canvas.drawBitmap(clickClockImage, x, y, mLinePaint);
                }
                else {
                    
                    canvas.drawBitmap(defaultClockImage, x, y, mLinePaint);
                }
	        }
            // Right-aligns the day number one and a half text widths in from the cell's right
            // edge, for example x 154 − 51 = 103 for a 34 px wide "12" in the first column. The
            // width of the first digit serves as the height measure.
            String content = String.valueOf(date.day);
            float textWidth = mTextPaint.measureText(content);
            float textHeight = mTextPaint.measureText(content,0,1);
            float dayX = (float) (mCellSpcace + x - 1.5 * textWidth);
            float dayY = y + 2.0f * textHeight;
            canvas.drawText(content, dayX, dayY, mTextPaint);
            float eventHeight = mEventTextPaint.measureText(content, 0, 1);
            // Event boxes start just below the clock-icon band.
            float firstEventBgY = y + defaultClockImage.getHeight();
            String firstEventText = null;
            String secondEventText = null;
            int firstEventDuration = 0;
            int secondEventDuration = 0;
            // Duration 1 fills the first slot and any other non-zero duration fills the second; a
            // later entry for the same slot overwrites an earlier one, so at most one of each is
            // drawn, and duration 0 is skipped.
            if ((date.month == mShowDate.month) 
                    && (mEventMap != null) 
                    && (mEventMap.size() > 0)
                    && (mEventMap.containsKey(date.day))) {
                List<DoctorEventEntity> listEvent = mEventMap.get(date.day);
                // This loop index hides the cell's column field only inside the loop; the
                // drawEvent call below uses the field again.
                for (int i = 0; i < listEvent.size(); i++) {
                    DoctorEventEntity entity = listEvent.get(i);
                    if(entity.getEventDuration() != 0) {
                        if(entity.getEventDuration() == 1) {
                            firstEventText = entity.getEventTitle();
                            firstEventDuration = entity.getEventDuration();
                        }
                        else {
                            secondEventText = entity.getEventTitle();
                            secondEventDuration = entity.getEventDuration();
                        }
                    }
                }
            }
            drawEvent(canvas, eventHeight, firstEventBgY,firstEventText,firstEventDuration, secondEventText, secondEventDuration, i, j);
        }
    }

    class Row {
        public Cell[] cells = new Cell[TOTAL_COL];
        public int j;

        Row(int j) {
            super();
            this.j = j;
        }

        /**
         * Skips empty slots, although fillMonthDate fills all seven cells of each row.
         */
        public void drawCells(Canvas canvas) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    cells[i].drawSelf(canvas);
                }
            }
        }
    }

    /**
     * Rebuilds the rows, then tells the callback which month is shown.
     */
    private void fillDate() {
        fillMonthDate();
        if (mCallBack != null) {
            mCallBack.changeDate(mShowDate);
        }
    }

    /**
     * A cell's position is i + 7j. Positions from firstDayWeek onward hold the month's days,
     * earlier ones count back from the previous month's last day, and later ones count up from 1.
     * With firstDayWeek 3, 30 days and a 31-day previous month, positions 0–2 are 29–31, 3–32 are
     * 1–30 and 33–41 are 1–9.
     */
    private void fillMonthDate() {
        int monthDay = CusCalendarViewUtil.getCurrentMonthDay();
        int lastMonthDays = CusCalendarViewUtil.getMonthDays(mShowDate.year, mShowDate.month - 1);
        int currentMonthDays = CusCalendarViewUtil.getMonthDays(mShowDate.year, mShowDate.month);
        int firstDayWeek = CusCalendarViewUtil.getWeekDayFromDate(mShowDate.year, mShowDate.month);
        boolean isCurrentMonth = false;
        if (CusCalendarViewUtil.isCurrentMonth(mShowDate)) {
            isCurrentMonth = true;
        }
        this.clickDay = Math.min(clickDay, currentMonthDays);
        int day = 0;
        for (int j = 0; j < TOTAL_ROW; j++) {
            rows[j] = new Row(j);
            for (int i = 0; i < TOTAL_COL; i++) {
                int postion = i + j * TOTAL_COL;
                if (postion >= firstDayWeek && postion < firstDayWeek + currentMonthDays) {
                    day++;
                    // 当年当日或者为点击日期...
                    if (day == this.clickDay) {
                        // When the selected day is also today, the cell shows CLICK_DAY but
                        // mClickCell saves TODAY, so deselecting it turns the cell back to today's
                        // red.
                        if (isCurrentMonth && day == monthDay) {
                            CalendarDateEntity date = CalendarDateEntity.modifiDayForObject(
                                    mShowDate, day);
                            mClickCell = new Cell(date, State.TODAY, i, j);
                            date.week = i;
                            rows[j].cells[i] = new Cell(date, State.CLICK_DAY, i, j);
                        }
                        else {
                            CalendarDateEntity date = CalendarDateEntity.modifiDayForObject(
                                    mShowDate, day);
                            //上一次点击格子
                            mClickCell = new Cell(date, State.CLICK_DAY, i, j);
                            date.week = i;
                            //当前格子
                            rows[j].cells[i] = new Cell(date, State.CLICK_DAY, i, j);
                        }
                    }
                    else if (isCurrentMonth && day == monthDay) {
                        CalendarDateEntity date = CalendarDateEntity.modifiDayForObject(mShowDate,
                                day);
                        date.week = i;
                        rows[j].cells[i] = new Cell(date, State.TODAY, i, j);
                    }
                    else {
                        rows[j].cells[i] = new Cell(CalendarDateEntity.modifiDayForObject(mShowDate,
                                day), State.CURRENT_MONTH_DAY, i, j);
                    }
                }
                // 计算上个月...
                else if (postion < firstDayWeek) {
                    rows[j].cells[i] = new Cell(new CalendarDateEntity(mShowDate.year,
                            mShowDate.month - 1, lastMonthDays - (firstDayWeek - postion - 1)),
                            State.PAST_MONTH_DAY, i, j);
                }
                // 计算下个月
                else if (postion >= firstDayWeek + currentMonthDays) {
                    rows[j].cells[i] = new Cell(new CalendarDateEntity(mShowDate.year,
                            mShowDate.month + 1, postion - firstDayWeek - currentMonthDays + 1),
                            State.NEXT_MONTH_DAY, i, j);
                }
            }
        }
    }


    /**
     * Call this after leftSilde or rightSilde, which change only mShowDate.
     */
    public void update() {
        fillDate();
        invalidate();
    }

    public void backToday() {
        initDate();
        invalidate();
    }

    /**
     * Moves to the next month, wrapping December to January of the next year, and returns the year
     * and month as "year/month" with no zero padding; it does not rebuild the grid.
     */
    public String rightSilde() {
        if (mShowDate.month == 12) {
            mShowDate.month = 1;
            mShowDate.year += 1;
        }
        else {
            mShowDate.month += 1;
        }
        return String.format("%s/%s", mShowDate.year, mShowDate.month);

    }

	/**
	 * Clears both maps, then groups the entries by day of month in the default time zone,
	 * appending same-day entries in list order. Keys carry no month, so entries from different
	 * months with the same day number share a key. isRefreshAll rebuilds the grid and calls
	 * changeDate; otherwise the existing cells are only repainted.
	 */
	public void updateUI(List<DoctorEventEntity> monthList,
			List<CalendarRemindEntity> reminderList, boolean isRefreshAll) {
		// 存储临时的Map..
		mEventMap.clear();
		mReminderMap.clear();
		// 显示提醒事件..
		if ((reminderList != null)
				&& (reminderList.size() > 0)) {
			// 合并map
			for (CalendarRemindEntity entity : reminderList) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(entity.getDateTime());
				int key = cal.get(Calendar.DAY_OF_MONTH);
				List<CalendarRemindEntity> reminders;
				// 没有则新建..
				if (mReminderMap.containsKey(key))
					reminders = mReminderMap.get(key);
				else
					reminders = new ArrayList<CalendarRemindEntity>();
				// 根据日期存入对应的集合
				reminders.add(entity);
				// 更新map..
				mReminderMap.put(key, reminders);
			}
		}
		// 显示事件...
		if ((monthList != null)
				&& (monthList.size() > 0)) {
			// 合并map
			for (DoctorEventEntity entity : monthList) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(entity.getDate());
				int key = cal.get(Calendar.DATE);
				List<DoctorEventEntity> events;
				// 没有则新建..
				if (mEventMap.containsKey(key))
					events = mEventMap.get(key);
				else
					events = new ArrayList<DoctorEventEntity>();
				// 根据日期存入对应的集合
				events.add(entity);
				// 更新map..
				mEventMap.put(key, events);

			}
		}
		if(isRefreshAll) {
			update();
		}
		else {
			invalidate();
		}
		
	}


    /**
     * Moves to the previous month, wrapping January to December of the year before; like
     * rightSilde it returns "year/month" and leaves the grid unchanged until update.
     */
    public String leftSilde() {
        if (mShowDate.month == 1) {
            mShowDate.month = 12;
            mShowDate.year -= 1;
        }
        else {
            mShowDate.month -= 1;
        }
        return String.format("%s/%s", mShowDate.year, mShowDate.month);
    }

}
