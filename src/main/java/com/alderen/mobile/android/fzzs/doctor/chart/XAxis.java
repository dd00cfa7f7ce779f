package com.alderen.mobile.android.fzzs.doctor.chart;

import com.alderen.mobile.android.base.lib.calendar.CalendarDateEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Class representing the x-axis labels settings.
 * 
 */
public class XAxis extends AxisBase {

	/**
	 * the dates shown on the x-axis
	 */
	protected List<CalendarDateEntity> mValues = new ArrayList<>();

	/** width of the x-label in pixels */
	public int mLabelWidth = 1;

	/** height of the x-label in pixels */
	public int mLabelHeight = 1;

	/**
	 * space between the labels, in characters
	 */
	private int mSpaceBetweenLabels = 4;

	/**
	 * step between the indices of the drawn x-labels and grid lines
	 */
	public int mAxisLabelModulus = 1;

	public int mYAxisLabelModulus = 1;

	/**
	 * if set to true, the chart will avoid that the first and last label entry
	 * in the chart "clip" off the edge of the chart
	 */
	private boolean mAvoidFirstLastClipping = false;

	/**
	 * if set to true, the labels of the axis will dynamically be adjusted to
	 * fit into the actual bounds of the chart.
	 */
	protected boolean mAdjustXAxisLabels = true;

	/**
	 * if set to true, the chart will automatically adjust the x-axis-labels to fit into the actual bounds or visible area of the chart. This is enabled by default
	 * 
	 * @param enabled
	 */
	public void setAdjustXLabels(boolean enabled) {
		mAdjustXAxisLabels = enabled;
	}

	public boolean isAdjustXLabelsEnabled() {
		return mAdjustXAxisLabels;
	}

	public void setSpaceBetweenLabels(int space) {
		mSpaceBetweenLabels = space;
	}

	public int getSpaceBetweenLabels() {
		return mSpaceBetweenLabels;
	}

	public void setAvoidFirstLastClipping(boolean enabled){
		this.mAvoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return mAvoidFirstLastClipping;
	}

	/**
	 * Stores the given list itself. addValues later inserts into it, so the list passed here must
	 * be modifiable.
	 */
	public void setValues(List<CalendarDateEntity> values) {
		this.mValues = values;
	}

	/**
	 * Inserts at the front, so an earlier month added after later days keeps the list in ascending
	 * date order.
	 */
	public void addValues(List<CalendarDateEntity> values){
		mValues.addAll(0, values);
	}

	public List<CalendarDateEntity> getValues() {
		return mValues;
	}

	/**
	 * Calendar.MONTH is zero-based, so it gets +1 to match the 1-based entity month. The index
	 * must be within the value list.
	 */
	public boolean isToday(int index) {
		boolean result = false;
		CalendarDateEntity entity = mValues.get(index);
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH) +1;
		int currentDay = cal.get(Calendar.DATE);
		if(currentYear == entity.year && currentMonth == entity.month && currentDay == entity.day) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns the longest formatted label (in terms of characters), this axis contains.
	 *
	 * @return
	 */
	@Override
	public String getLongestLabel() {
		return null;
	}

}
