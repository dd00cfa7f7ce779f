/*
 * Shows a swipeable month calendar built from CalendarViewBuilder pages and a
 * CalendarViewPagerAdapter. A CalendarViewPagerLisenter follows page changes and loads events and
 * reminders from the app's GenericDao. The activity is the month views' CallBack: changeDate keeps
 * the header's year and month title in step. clickDate either flips the pager when a date from a
 * neighbouring month is tapped, or opens CalendarEventActivity with that day's events and
 * reminders. When that screen returns RESULT_OK, the listener reloads both data sets.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.calendar.CalendarDateEntity;
import com.alderen.mobile.android.base.lib.calendar.CalendarMonthView;
import com.alderen.mobile.android.base.lib.calendar.CalendarViewBuilder;
import com.alderen.mobile.android.base.lib.calendar.CalendarViewPagerAdapter;
import com.alderen.mobile.android.base.lib.entity.CalendarRemindEntity;
import com.alderen.mobile.android.base.lib.entity.DoctorEventEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.customview.CalendarViewPager;
import com.alderen.mobile.android.fzzs.doctor.listener.CalendarViewPagerLisenter;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.view.CusHeadView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * 日历活动主页面
 * 
 */
public class DoctorCalendarActivity extends Activity implements CalendarMonthView.CallBack {

	private CalendarViewPager viewPager;
	private CalendarMonthView[] calenderViews;
	private CalendarViewBuilder builder = new CalendarViewBuilder();
	private CusHeadView chHead;//标题栏
	private SharedPreferences preferences;
	private CalendarViewPagerLisenter calendarViewPagerLisenter;
	private CalendarDateEntity mClickDate;
	// 消息处理Handler
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_calendar_layout);
		handler = new Handler();
		preferences = getSharedPreferences("session_table", Context.MODE_PRIVATE);
		initCalendar();
	}

	/**
	 * 初始化日历Layout
	 * 
	 * @return void
	 */
	private void initCalendar() {

		// The first title adds 1 to Calendar.MONTH because Calendar months start at 0; later
		// titles come from changeDate, whose entity months are used unchanged.
		Calendar cal = Calendar.getInstance();
		chHead = (CusHeadView) findViewById(R.id.doctor_calendar_layout_ch_head);
		chHead.getTvTitle().setText(cal.get(Calendar.YEAR) + getResources().getString(R.string.year) + (cal.get(Calendar.MONTH) + 1) + getResources().getString(R.string.month));
		viewPager = (CalendarViewPager) findViewById(R.id.doctor_calendar_layout_viewpager);
		// The activity is passed in as the CallBack for the created month views.
		this.calenderViews = builder.createMassCalendarViews(this, 5, this);
		GenericDao genericDao = ((FZZSApplication) getApplication()).getGenericDao();
		CalendarViewPagerAdapter<CalendarMonthView> viewPagerAdapter = new CalendarViewPagerAdapter<CalendarMonthView>(this, calenderViews);
		viewPager.setAdapter(viewPagerAdapter);
		// The page is selected before the listener is added, so this initial jump is not delivered
		// to it.
		viewPager.setCurrentItem(498);
		this.calendarViewPagerLisenter = new CalendarViewPagerLisenter(this, viewPagerAdapter, genericDao);
		this.viewPager.addOnPageChangeListener(calendarViewPagerLisenter);
	}

	/**
	 * 
	 * common_head_layout.xml button的点击事件
	 * 
	 * @return void
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.common_head_layout_iv_left:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
         
		super.onResume();
	}
	
	/**
	 * The month difference wraps across years. Showing month 3 and tapping a date in month 2 gives
	 * 3-2 = 1, and showing 1 while tapping 12 gives 1-12 = -11; both flip back one page. Showing
	 * 12 and tapping 1 gives 1-12 = -11 on the second test and flips forward. Only dates in the
	 * shown month open the event screen.
	 */
	@Override
	public void clickDate(CalendarDateEntity mShowDate,CalendarDateEntity date) {
		//判断是否在多日期上差1个月 如果差一个月翻页处理
		int showM = date.getMonth();//日期的月
		int currentM = mShowDate.getMonth();//当前显示的月
		if (currentM - showM == -11 || currentM - showM ==1) {//翻到上个月了
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
		} else if(showM - currentM == -11 || showM - currentM ==1){//翻到下个月了
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		}else {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, date.year);
			// Entity months are 1-based while Calendar.MONTH is 0-based, hence the minus one.
			cal.set(Calendar.MONTH, date.month - 1);
			cal.set(Calendar.DATE, date.day);
			
			if (calendarViewPagerLisenter != null) {
				// The tapped day is recorded on the listener before the event screen is opened.
				calendarViewPagerLisenter.setClickDay(date.day);
			}
			
			// 点击日期后重新加载
			Intent intent_event = new Intent(this, CalendarEventActivity.class);
			// Passes the start of the tapped day, as given by Utils.getMinTimeInDay, not the
			// current time of day.
			intent_event.putExtra("extra_data", Utils.getMinTimeInDay(cal.getTimeInMillis()));
			
			Bundle data = new Bundle();
			
			// The key is year and month joined by a slash with no zero padding, so month 3 gives
			// "<year>/3". The listener's lists are fetched per month with this key and then
			// narrowed to the tapped day.
			ArrayList<DoctorEventEntity> _lstEvents = getCurrentDateEvent(String.format("%s/%s", date.year,date.month),date.day);//获取当前日期的事件集合
			ArrayList<CalendarRemindEntity> _lstReminds = getCurrentDateRemind(String.format("%s/%s", date.year,date.month),date.day);//获取当前日期的提醒集合
			
			// Empty lists are left out of the bundle, so the event screen finds no key rather than
			// an empty list.
			if (_lstEvents != null && _lstEvents.size() > 0) {
				data.putParcelableArrayList("Events", _lstEvents);
			}
			if (_lstReminds != null && _lstReminds.size() > 0) {
				data.putParcelableArrayList("Reminds", _lstReminds);
			}

			intent_event.putExtras(data);
			startActivityForResult(intent_event, Constants.ADD_DOCTOR_CALENDAR_EVENT_CODE);
		}
	}
	
	/**
	 * 获取当前点击日期的提醒集合
	 * */
	private ArrayList<CalendarRemindEntity> getCurrentDateRemind(String key,int day) {
		
		ArrayList<CalendarRemindEntity> _lstReminds = new ArrayList<CalendarRemindEntity>();
		
		List<CalendarRemindEntity> _lstAllReminds = calendarViewPagerLisenter.getRemindDataByDate(key);
		
		// A null list from the listener ends the loop at once and yields an empty result; a
		// reminder is kept when its timestamp's day of month, in the device time zone, equals day.
		for (int i = 0; _lstAllReminds != null && i < _lstAllReminds.size(); i++) {
			CalendarRemindEntity entity = _lstAllReminds.get(i);
			Date date = new Date(entity.getDateTime());
			if (date.getDate() == day) {
				_lstReminds.add(entity);
			}
		}
		
		return _lstReminds;
		
	}
	
	/**
	 * 获取当前点击日期的事件集合
	 * */
	private ArrayList<DoctorEventEntity> getCurrentDateEvent(String key,int day) {
		ArrayList<DoctorEventEntity> _lstEvents = new ArrayList<DoctorEventEntity>();
 		List<DoctorEventEntity> _lstAllEvents = calendarViewPagerLisenter.getEventDataByDate(key);
		
		// Same day-of-month filter as for reminders, applied to each event's getDate timestamp.
		for (int i = 0; _lstAllEvents != null && i < _lstAllEvents.size(); i++) {
			DoctorEventEntity entity = _lstAllEvents.get(i);
			Date date = new Date(entity.getDate());
			if (date.getDate() == day) {
				_lstEvents.add(entity);
			}
		}
		return _lstEvents;
	}
	
	/**
	 * 根据新建页面回调 刷新数据
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the event screen started in clickDate triggers a reload of events
		// and reminders; other results change nothing.
		if (requestCode == Constants.ADD_DOCTOR_CALENDAR_EVENT_CODE){//是创建事件 提醒的回调 需要刷新
			if(resultCode == RESULT_OK){
				if (calendarViewPagerLisenter != null) {//从新数据库加载
					calendarViewPagerLisenter.loadEvent();
					calendarViewPagerLisenter.loadRemind();
				}
			}
		}
	}
	
	/**
	 * 测量CUSVIEW高度 
	 */
	@Override
	public void onMesureCellHeight(int cellSpace) {
	}

	@Override
	public void changeDate(CalendarDateEntity date) {
		// date.getMonth is used as is, matching the 1-based month that clickDate also works with.
		chHead.getTvTitle().setText(date.getYear() + getResources().getString(R.string.year) + date.getMonth() + getResources().getString(R.string.month));
	}
}
