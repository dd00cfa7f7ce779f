/*
 * Creates a fixed number of month views that share one CallBack, and keeps the array so they can
 * all be reset together later.
 */
package com.alderen.mobile.android.base.lib.calendar;

import android.content.Context;

public class CalendarViewBuilder {

	private CalendarMonthView calendarViews[];
	
	/**
	 * 创建calendarView 集合
	 * @param context 上下文对象
	 * @param totalPage 滑动总数
	 * @param callBack 接口
	 * @return calendarView 集合对象
	 */
	public CalendarMonthView[] createMassCalendarViews(Context context, int totalPage, CalendarMonthView.CallBack callBack) {
		calendarViews = new CalendarMonthView[totalPage];
		for (int i = 0; i < totalPage; i++) {
			calendarViews[i] = new CalendarMonthView(context, callBack);
		}
		return calendarViews;
	}

	public void backTodayCalendarViews(){
		// Does nothing until createMassCalendarViews has built the array.
		if(calendarViews != null){
			for (int i=0;i<calendarViews.length;i++) {
				calendarViews[i].backToday();
			}
		}
	}


}
