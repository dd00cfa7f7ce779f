/*
 * Feeds a calendar grid of 42 day cells, six weeks of seven, built from the month held by the
 * Calendar given to the constructor. The constructor moves that Calendar back to the grid's first
 * day and then forward 42 days while collecting dates. getView later compares each cell's month
 * against the Calendar's final position to grey out days outside the displayed month. Each cell
 * shows its day number and full date, and today's cell gets a coloured header and a white clock
 * icon.
 */
package com.alderen.mobile.android.base.lib.view.calendarschedule;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class CalendarGridViewAdapter extends BaseAdapter {

	/**
	 * Measured once from the first inflated cell's type area and reused as the minimum height for
	 * later cells; 0 means not yet measured.
	 */
	int height_type = 0;
	private ArrayList<Date> titles;
	private static final int DEFAULT_ID = 0xff0000;

	/**
	 * The three-argument constructor stores the caller's Calendar here by reference, so the
	 * caller's instance is moved along with it.
	 */
	private Calendar calStartDate = Calendar.getInstance();// 当前显示的日历
	private Calendar calSelected = Calendar.getInstance(); // 选择的日历
	private Calendar calToday = Calendar.getInstance(); // 今日
	private Context mContext;
	private List<Date> markDates;

	public CalendarGridViewAdapter(Context context) {
		mContext = context;
	}

	public CalendarGridViewAdapter(Context context, Calendar cal, List<Date> dates) {
		calStartDate = cal;
		mContext = context;
		titles = getDates();
		markDates = dates;
	}

	/**
	 * 取得日期:上一个月的日期表,当前显示月的日期表,下一个月的日期表
	 */
	private ArrayList<Date> getDates() {

		// 移到网格的起始日期
		UpdateStartDateForMonth();
		// 取当前显示月的日期表
		ArrayList<Date> alArrayList = new ArrayList<Date>();
		// After this loop calStartDate sits 42 days past the grid start, which the month check in
		// getView relies on.
		for (int i = 1; i <= 42; i++) // 最多六行七列
		{
			alArrayList.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}

		return alArrayList;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * create a new view for each item referenced by the Adapter
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, null);

			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);

			holder.ll_panel = (LinearLayout) convertView.findViewById(R.id.ll_panel);

			holder.iv_clock = (ImageView) convertView.findViewById(R.id.iv_clock);

			holder.ll_type = (LinearLayout) convertView.findViewById(R.id.ll_type);
			holder.ll_type1 = (LinearLayout) convertView.findViewById(R.id.ll_type1);
			holder.ll_type2 = (LinearLayout) convertView.findViewById(R.id.ll_type2);

			holder.rl_top = (RelativeLayout) convertView.findViewById(R.id.rl_top);

			holder.textDay = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

			if (height_type == 0) {
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				holder.ll_type.measure(w, h);
				height_type = holder.ll_type.getMeasuredHeight();
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position % 2 == 0) {
			holder.ll_type1.setMinimumHeight(height_type);
			holder.ll_type2.setVisibility(View.GONE);
		}

		// Gives each cell a distinct id, e.g. position 5 gets 0xff0005.
		holder.itemLayout.setId(DEFAULT_ID + position);

		Date myDate = (Date) getItem(position);
		Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(myDate);

		Calendar calendar2 = Calendar.getInstance();// 日期往后推一个月
		calendar2.setTime(myDate);
		calendar2.add(Calendar.MONTH, 1);
		SimpleDateFormat sdf = new SimpleDateFormat("MM");

		// A cell is in the displayed month exactly when its date plus one month lands in the month
		// calStartDate reached after getDates. For March the grid starts in the last week of
		// February, so calStartDate ends in early April; a March 10 cell gives April and stays
		// black, while a Feb 28 or April 2 cell gives March or May and turns grey.
		int selectDate = calendar2.getTime().getMonth();

		int calDate = calStartDate.getTime().getMonth();
		Log.i("SHEN", selectDate + "--->" + calDate);

		int day = myDate.getDate();
		holder.textDay.setText(String.valueOf(day)); // 设置日历上面的日期
		holder.tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(myDate).toString());

		if (selectDate != calDate) {
			holder.textDay.setTextColor(Color.argb(0xff, 0xc0, 0xc0, 0xc0));// 非当前月显示为灰色
		} else {
			holder.textDay.setTextColor(Color.BLACK);
		}

		// 显示当前日期
		if (equalsDate(calToday.getTime(), myDate)) {
			// Compares only year, month and day, so the time of day is ignored; it runs after the
			// month colour, so today's number always ends up white.
			holder.rl_top.setBackgroundColor(Color.rgb(0x18, 0xc5, 0x99));
			holder.textDay.setTextColor(Color.WHITE);
			holder.iv_clock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock_white));
		}

		if (markDates != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			for (Date date : markDates) {
				if (format.format(myDate).equals(format.format(date))) {
					break;
				}
			}
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 比较日期是否相等
	 * 
	 * @param dtDate1要日期1
	 * @param dtDate2要日期2
	 * 
	 * @return 如果dtDate1==dtDate2，返回true，否则为false
	 * 
	 */
	private Boolean equalsDate(Date dtDate1, Date dtDate2) {
		// Uses the Date getters, so both dates are read in the device's default time zone.
		return (dtDate1.getYear() == dtDate2.getYear() && dtDate1.getMonth() == dtDate2.getMonth() && dtDate1.getDate() == dtDate2.getDate()) ? true : false;
	}

	/**
	 * 更新起始日期为当月的
	 */
	private void UpdateStartDateForMonth() {

		calStartDate.set(Calendar.DATE, 1); // 当前月的第一天

		int iDay = 0;
		// 以周一为第一天,(默认以星期日为第一天)
		int iFirstDayOfWeek = Calendar.MONDAY;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			// 一号距周一的天数(周一是0，周日是6)
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		// 以星期日为第一天
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}

		// 开始日期往前推几天
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);

		// Steps one more day back, so the grid opens on the Sunday before the Monday of the 1st's
		// week. If the 1st is a Wednesday (DAY_OF_WEEK 4), iDay is 2, giving Monday, then Sunday.
		// A 1st on a Sunday (DAY_OF_WEEK 1) gives -1, forced to 6, so the whole first row belongs
		// to the previous month.
		calStartDate.add(Calendar.DATE, -1);
	}

	public void setSelectedDate(Calendar cal) {
		this.calSelected = cal;
	}

	public final class ViewHolder {
		public LinearLayout itemLayout;
		public LinearLayout ll_panel;

		public LinearLayout ll_type;
		public LinearLayout ll_type1;
		public LinearLayout ll_type2;
		public ImageView iv_clock;

		public RelativeLayout rl_top;
		public TextView textDay;
		public TextView tv_date;
		public TextView tv_am;
		public TextView tv_pm;
	}
}
