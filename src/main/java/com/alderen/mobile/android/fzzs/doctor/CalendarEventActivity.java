/*
 * Shows one day's schedule as two swipeable tabs: on-duty events and follow-up reminders. The two
 * lists come in as intent extras, and the header shows the formatted date, the weekday and the
 * lunar date. Page swipes and radio-button taps each drive the other. Every tab switch rebinds the
 * head bar's button listener to the visible fragment and tells that fragment whether the other one
 * has changed data. Pressing back finishes with RESULT_OK if either fragment reports updated data.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.adapter.ViewPagerAdapter;
import com.alderen.mobile.android.base.lib.entity.CalendarRemindEntity;
import com.alderen.mobile.android.base.lib.entity.DoctorEventEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.fragment.CalendarOnDutyFragment;
import com.alderen.mobile.android.fzzs.doctor.fragment.CalendarRemindFragment;
import com.alderen.mobile.android.fzzs.doctor.util.CalendarToLunar;
import com.alderen.mobile.android.lib.view.CusHeadView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * <p>标题: CalendarEventActivity.java </p>
 * <p>功能: 日程安排显示（应诊、复诊提醒）.</p>
 */
public class CalendarEventActivity extends FragmentActivity {

	private RadioGroup radioGroup; // ~ 顶部菜单组
	private RadioButton rbOnDuty; // §§应诊
	private RadioButton rbRemind; // ~~复诊提醒
	private ViewPager viewPager; // ~ ViewPagerAdapter
	private CusHeadView chHead; // = 顶部标题栏
	private TextView tvDate; // 时间
	private TextView tvLunarDate; // 阴历时间
	private List<Fragment> fragmentList = new ArrayList<Fragment>(); // # Fragment 列表
	/**
	 * Tab positions must match the order the fragments are added to fragmentList in init: on-duty
	 * first, reminders second.
	 */
	private final int ON_DUTY_TAB = 0; // §§应诊 position
	private final int REMIND_TAB = 1; // ~~复诊提醒 position
	private int currentTab = 0; // ~ 当前Tab，初始化第一个TAB的序号为 0
	/**
	 * True only while onPageSelected runs, so the setChecked calls made there do not re-enter the
	 * radio listener and move the pager again.
	 */
	private boolean isScrollerPage = false; // @ 是否通过滚动产生的页卡变化
	/**
	 * The first onPageScrolled callback is skipped. Later callbacks restore the on-duty head while
	 * tab 0 is current.
	 */
	private boolean isFirstScroll = true; // @ 是否第一次滚动
	/**
	 * Milliseconds read from "extra_data". If the extra is missing this is 0, so the header shows
	 * the epoch date.
	 */
	private long date; // Date
	private ArrayList<DoctorEventEntity> lstEvents; // @ 应诊日程表
	private ArrayList<CalendarRemindEntity> lstReminds; // @ 复诊提醒表
	private CalendarOnDutyFragment onDutyFragment; // § 应诊Fragment
	private CalendarRemindFragment remindFragment; // § 复诊提醒Fragment
	private CusLoadingProgress mProgress;// # 下载进度显示框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_event_layout);

		initControls();
		init();
	}

	// 初始化控件
	private void initControls() {
		mProgress = new CusLoadingProgress(this);
		tvDate = (TextView) findViewById(R.id.calendar_event_layout_tv_date);
		tvLunarDate = (TextView) findViewById(R.id.calendar_event_layout_tv_lunar_date);
		radioGroup = (RadioGroup) findViewById(R.id.calendar_event_layout_radioGroup);
		rbOnDuty = (RadioButton) findViewById(R.id.calendar_event_layout_rb_on_duty);
		rbRemind = (RadioButton) findViewById(R.id.calendar_event_layout_rb_remind);
		viewPager = (ViewPager) findViewById(R.id.calendar_event_layout_viewpager);
		chHead = (CusHeadView) findViewById(R.id.calendar_event_layout_ch_head);
		chHead.getLeftTv().setTextColor(
				getResources().getColor(R.color.doctor_primary_title_bar_bg));
	}

	// 初始化资源
	private void init() {
		// Without extras, or without a key, the lists stay null and are passed to the fragments'
		// setData as null.
		if (getIntent().getExtras() != null) {
			Bundle data = getIntent().getExtras();
			if (data.containsKey("Events"))
				lstEvents = data.getParcelableArrayList("Events");
			if (data.containsKey("Reminds"))
				lstReminds = data.getParcelableArrayList("Reminds");
		}

		date = getIntent().getLongExtra("extra_data", 0);
		tvDate.setText(String.format("%s %s",
				Utils.getLongDateWithYear(date, this), getWeek(date)));
		Calendar changeDate = Calendar.getInstance();
		changeDate.setTimeInMillis(date);
		// The lunar date is computed from a Calendar in the device's default time zone, the same
		// one the weekday uses.
		CalendarToLunar lunarDate = new CalendarToLunar(changeDate);
		tvLunarDate.setText(String.format("%s %s", getResources().getString(
				R.string.remind_date_lunar_title), lunarDate.toString()));
		onDutyFragment = new CalendarOnDutyFragment();
		onDutyFragment.setProgress(mProgress);
		onDutyFragment.setData(lstEvents);
		remindFragment = new CalendarRemindFragment();
		remindFragment.setProgress(mProgress);
		remindFragment.setData(lstReminds);

		// This add order defines the page indices ON_DUTY_TAB and REMIND_TAB.
		fragmentList.add(onDutyFragment);
		fragmentList.add(remindFragment);

		viewPager.setAdapter(new ViewPagerAdapter(this,
				getSupportFragmentManager(), fragmentList));
		viewPager.setOnPageChangeListener(onPageChangeListener);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

		// 默认TAB为应诊
		chHead.setBtnClickListener(onDutyFragment.getHeadClickListener());
	}

	// getter 方法
	public CusHeadView getChHead() {
		return chHead;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only returns RESULT_OK when a fragment has updated data. Otherwise the default
		// handling finishes without setting a result.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (onDutyFragment.isUpdateData() || remindFragment
						.isUpdateData())) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * ViewPager 滑动事件
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int selectPage) {
			// The radio group's listener fires synchronously inside setChecked below. This flag
			// makes that call a no-op.
			isScrollerPage = true;
			currentTab = selectPage;
			switch (selectPage) {
			case ON_DUTY_TAB:
				chHead.setBtnClickListener(onDutyFragment.getHeadClickListener());
				rbOnDuty.setChecked(true);
				// The on-duty tab shows the head's right text. The reminder tab shows the right
				// image button with an add icon instead.
				chHead.getRightTv().setVisibility(View.VISIBLE);
				chHead.getRightBtn().setVisibility(View.GONE);
				// Tells the shown on-duty fragment whether reminders changed, so its back reports
				// the other tab's edits; the REMIND_TAB branch does the reverse.
				onDutyFragment.setIsRemindChange(remindFragment.isUpdateData());
				break;
			case REMIND_TAB:
				chHead.setBtnClickListener(remindFragment.getHeadClickListener());
				rbRemind.setChecked(true);
				chHead.getRightTv().setVisibility(View.GONE);
				chHead.getRightBtn().setVisibility(View.VISIBLE);
				chHead.getRightBtn().setImageResource(
						R.drawable.ic_head_add_small_green);
				remindFragment.setIsOnDutyChanged(onDutyFragment.isUpdateData());
				break;
			default:
				break;
			}
			isScrollerPage = false;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Leaving or scrolling away from tab 0 undoes any on-duty changes to the head bar.
			if (!isFirstScroll && currentTab == 0)
				onDutyFragment.recoveryHeadView();
			isFirstScroll = false;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/*
	 * RadioGroup 点击事件
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Taps also reach onPageSelected through setCurrentItem when the page actually
			// changes, which rebinds the head bar.
			if (!isScrollerPage) {
				switch (checkedId) {
				case R.id.calendar_event_layout_rb_on_duty:
					if (rbOnDuty.isChecked()) {
						currentTab = ON_DUTY_TAB;
						// Switching without smooth scrolling jumps straight to the page.
						viewPager.setCurrentItem(currentTab, false);
						onDutyFragment
								.setIsRemindChange(remindFragment
										.isUpdateData());
					}
					break;
				case R.id.calendar_event_layout_rb_remind:
					if (rbRemind.isChecked()) {
						// The on-duty head is restored before currentTab moves away from tab 0.
						if (currentTab == ON_DUTY_TAB)
							onDutyFragment.recoveryHeadView();
						currentTab = REMIND_TAB;
						viewPager.setCurrentItem(currentTab, false);
						remindFragment.setIsOnDutyChanged(onDutyFragment
								.isUpdateData());
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 获取星期
	 * 
	 * @param date
	 *            时间
	 * @return 星期
	 */
	public String getWeek(long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);

		// DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY). Every value is matched, so the default
		// branch leaves an empty suffix.
		int week = cal.get(Calendar.DAY_OF_WEEK);
		String weekStr = "";
		switch (week) {
		case Calendar.SUNDAY:
			weekStr = getString(R.string.week_ch_sun);
			break;
		case Calendar.MONDAY:
			weekStr = getString(R.string.week_ch_mon);
			break;
		case Calendar.TUESDAY:
			weekStr = getString(R.string.week_ch_tue);
			break;
		case Calendar.WEDNESDAY:
			weekStr = getString(R.string.week_ch_wed);
			break;
		case Calendar.THURSDAY:
			weekStr = getString(R.string.week_ch_thu);
			break;
		case Calendar.FRIDAY:
			weekStr = getString(R.string.week_ch_fri);
			break;
		case Calendar.SATURDAY:
			weekStr = getString(R.string.week_ch_sat);
			break;
		default:
			break;
		}
		// For a Wednesday timestamp, the result is the week string followed directly by
		// week_ch_wed, with no space.
		return String.format("%s%s", getString(R.string.week), weekStr);
	}
}
