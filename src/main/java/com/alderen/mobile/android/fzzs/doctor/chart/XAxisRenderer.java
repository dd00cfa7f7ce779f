/*
 * Draws a date-based x-axis: the constructor fills the XAxis with one CalendarDateEntity per day,
 * from the first day of the month ten months back through today, in order. computeAxis sizes
 * labels from the paint. renderAxisLabels, renderAxisLine and renderGridLines then draw on a
 * Canvas, mapping each day index to a pixel through the Transformer. updateCurrentZoomDate arms a
 * one-time scroll, which the next drawLabels pass applies to the ViewPortHandler's touch matrix.
 */
package com.alderen.mobile.android.fzzs.doctor.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.alderen.mobile.android.base.lib.calendar.CalendarDateEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class XAxisRenderer extends AxisRenderer {

	/**
	 * The day the chart scrolls to on the next label pass; drawCurrentMonth sets it to today and
	 * updateCurrentZoomDate replaces it.
	 */
	private int currentZoomYear;
	private int currentZoomMonth;
	private int currentZommDay;
	protected XAxis  mXAxis;

	/**
	 * Earliest year and 1-based month added so far; each drawOtherMonth call steps them back one
	 * month.
	 */
	private int drawMinYear;
	private int drawMinMonth;
	private OnFinishGetLabelWidthListener onFinishGetLabelWidthListener;
	/**
	 * Set once drawLabels has applied the scroll for the current zoom date, blocking further
	 * shifts until updateCurrentZoomDate clears it.
	 */
	private boolean hasTranslate = false;
	public boolean isEnableRightScrollX = true;
	
	public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
		super(viewPortHandler, trans);
		this.mXAxis = xAxis;

		mAxisPaint.setColor(Color.BLACK);
		mAxisPaint.setTextAlign(Paint.Align.CENTER);
		mAxisPaint.setTextSize(Utils.convertDpToPixel(10f));

		// Order matters: drawCurrentMonth sets drawMinYear and drawMinMonth to this month, and
		// drawOtherMonth steps back from there, giving ten full earlier months plus this month up
		// to today.
		drawCurrentMonth();
        drawMoreMonth();

	}

    public void drawMoreMonth(){
        for(int index = 0; index < 10; index++) {
            drawOtherMonth();
        }
    }
	
	public void computeAxis(float xValAverageLength) {
		
		mAxisPaint.setTypeface(mXAxis.getTypeface());
		mAxisPaint.setTextSize(mXAxis.getTextSize());
		
		StringBuffer labelBuilder = new StringBuffer();
		// Width is measured on a run of 'h' characters, one per expected character plus spacing;
		// e.g. spacing 4 and average length 3.4 round to 7 characters.
		int needSpaceCounts = Math.round(mXAxis.getSpaceBetweenLabels() + xValAverageLength);
		for(int index = 0; index < needSpaceCounts; index++) {
			labelBuilder.append("h");
		}
		String longest = labelBuilder.toString();
		
		mXAxis.mLabelWidth = Utils.calcTextWidth(mAxisPaint, longest);
		mXAxis.mLabelHeight = Utils.calcTextHeight(mAxisPaint, "Q");
	}

	/**
	 * Draws the XAxis labels to the screen. Will prevent labels from being drawn outside the content bounds if
	 * mAvoidFirstLastClippingEnabled is set to true.
	 *
	 * @param c
	 */
	 @Override
	public void renderAxisLabels(Canvas c) {
	       if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled())
	        return;	
	 	float yoffset = Utils.convertDpToPixel(4);
	 	mAxisPaint.setTypeface(mXAxis.getTypeface());
	 	mAxisPaint.setTextSize(mXAxis.getTextSize());
	 	mAxisPaint.setColor(mXAxis.getTextColor());
	 	
			// The baseline sits below the content area by one label height plus 1.5 times a 4dp
			// gap.
			drawLabels(c, mViewPortHandler.contentBottom() + mXAxis.mLabelHeight + 1.5f * yoffset);
	}

	/**
	 * draws the x-axis line to the screen
	 *
	 * @param c
	 */
	@Override
	public void renderAxisLine(Canvas c) {
	      if (mXAxis.isDrawAxisLineEnabled() && mXAxis.isEnabled()) {
				mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
				mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
			
				c.drawLine(mViewPortHandler.contentLeft() - 10,  mViewPortHandler.contentBottom(),
						mViewPortHandler.contentRight(),mViewPortHandler.contentBottom(),mAxisLinePaint);
		   }
	}	

	/**
	 * sets the axis values to the days of the current month up to today
	 */
	private void drawCurrentMonth(){
		List<CalendarDateEntity> XValues = new ArrayList<CalendarDateEntity>();
		Calendar cal = Calendar.getInstance();
		int maxDay = cal.get(Calendar.DATE);
		drawMinYear = cal.get(Calendar.YEAR);
		drawMinMonth = cal.get(Calendar.MONTH) + 1;
		currentZoomYear = drawMinYear;
		currentZoomMonth = drawMinMonth;
		currentZommDay = maxDay;
		for(int index = 1; index <= maxDay; index++){
			XValues.add(new CalendarDateEntity(drawMinYear,drawMinMonth,index));
		}
		mXAxis.setValues(XValues);
	}

    public boolean isMinDay(CalendarDateEntity day){
		boolean result = false;
		CalendarDateEntity min = mXAxis.getValues().get(0);
		if(day.getYear() == min.getYear() && day.getMonth() == min.getMonth() && day.getDay() == min.getDay()) {
			result = true;
		}
		return result;
    }
	
	public boolean isMaxDay(CalendarDateEntity day) {
		boolean result = false;
		CalendarDateEntity min = mXAxis.getValues().get(mXAxis.getValues().size()-1);
		if(day.getYear() == min.getYear() && day.getMonth() == min.getMonth() && day.getDay() == min.getDay()) {
			result = true;
		}
		return result;
	}
	
	private void drawOtherMonth() {
		List<CalendarDateEntity> XValues = new ArrayList<CalendarDateEntity>();
		Calendar cal = Calendar.getInstance();
		// Month is 1-based here: January wraps to December of the previous year, otherwise the
		// month drops by one.
		if(drawMinMonth == 1) {
			drawMinMonth = 12;
			drawMinYear--;
		}else{
			drawMinMonth--;
		}
		// avoid rolling over into the next month when today's day is past the end of the target month
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Calendar.MONTH is zero-based, so the 1-based month is shifted down by one.
		cal.set(Calendar.MONTH, drawMinMonth - 1);
		cal.set(Calendar.YEAR, drawMinYear);
		int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for(int index = 1; index <= maxDay; index++){
			XValues.add(new CalendarDateEntity(drawMinYear,drawMinMonth,index));
		}
		// addValues inserts at index 0, so the earlier month lands before the existing days and
		// the list stays in date order.
		mXAxis.addValues(XValues);
	}
	
	public void setOnFinishGetLabelWidthListener(OnFinishGetLabelWidthListener listener){
		onFinishGetLabelWidthListener = listener;
	}
	
	public void updateCurrentZoomDate(int currentYear, int currentMonth, int currentDay) {
		hasTranslate = false;
		currentZoomYear = currentYear;
		currentZommDay = currentDay;
		currentZoomMonth = currentMonth;
	}
	
	protected void drawLabels(Canvas c, float pos) {
		float[] position = new float[]{0, 0};
		// Each index i is the day's x value; mAxisLabelModulus must be positive or i never
		// advances.
		for(int i=0 ; i < mXAxis.getValues().size(); i+=mXAxis.mAxisLabelModulus){
		
			if(i < mXAxis.getValues().size()) {
				
				position[0] = i;
				CalendarDateEntity entity = mXAxis.getValues().get(i);
				
				mTrans.pointValuesToPixel(position);
				
				if(!hasTranslate){
					if(entity.isSameDay(currentZoomYear, currentZoomMonth, currentZommDay)) {
						Log.e("zoomday=" + entity.toString(), "chart_test");
					
							// scroll so that the zoom day ends at the right edge of the content area
							float width = mViewPortHandler.contentRight()  - mViewPortHandler.contentLeft();
							// Example: contentLeft 20 and contentRight 320 give width 300; a point
							// at 900 gives dx 580, and translating by -580 moves it to 320.
							float dx = position[0] - width - mViewPortHandler.contentLeft();
							mViewPortHandler.getMatrixTouch().postTranslate(-dx, 0);
							hasTranslate = true;
										
					}
				}
				
				if (mViewPortHandler.isInBoundsX(position[0])) {
					
					// Label is month/day, e.g. month 3 and day 7 give 3/7.
					String label = String.format("%s/%s", entity.getMonth(), entity.getDay());
				
					float width = 0;			
					if (mXAxis.isAvoidFirstLastClippingEnabled()) {
						if(i == mXAxis.getValues().size() - 1 && mXAxis.getValues().size() > 1) {
							width = Utils.calcTextWidth(mAxisPaint, label);
							// Text is centre-aligned, so the last label moves half its width left
							// only when it is wider than twice the right offset and would pass the
							// chart's right edge.
							if (width > mViewPortHandler.offsetRight() * 2
									&&  position[0] + width > mViewPortHandler.getChartWidth()) {
								position[0] -= width / 2;
							}

						} else if (i == 0) {
							width = Utils.calcTextWidth(mAxisPaint, label);
							// The first label moves half its width right so its left edge starts
							// at the tick.
							position[0] += width / 2;
						}
					}
					
					c.drawText(label, position[0], pos, mAxisPaint);
				}		
			}
		}	
	}
	
	@Override
	public void renderGridLines(Canvas c) {

		if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled())
			return;

		final float[] position = new float[2];

		mGridPaint.setColor(mXAxis.getGridColor());
		mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());

		for(int i=0 ; i < mXAxis.getValues().size(); i+=mXAxis.mAxisLabelModulus) {

			position[0] = i;		
			
			mTrans.pointValuesToPixel(position);

			// Lines are kept between the left offset and the full chart width, and run from the
			// top offset to the content bottom.
			if (position[0] >= mViewPortHandler.offsetLeft()
					&& position[0] <= mViewPortHandler.getChartWidth()) {
				c.drawLine(position[0], mViewPortHandler.offsetTop(), position[0], mViewPortHandler.contentBottom(), mGridPaint);
			}
		}
	}

	public interface OnFinishGetLabelWidthListener {
		public void finish();
	}
}
