/*
 * Hosts two fragment pages, visit/consulting and feedback/check results, in a ViewPager bound to a
 * SmartTabLayout. onCreate reads the optional VisitEntity extra and then calls initViews.
 * initViews builds both fragments and wires the adapter, the tabs and the page listener. It hands
 * each fragment the one shared progress dialog and the tab layout, then calls initData, which
 * picks the header title and service type from the intent action and marks unread tabs. Each page
 * change or resume asks only the visible fragment to refresh.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.alderen.mobile.android.base.lib.entity.VisitEntity;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.adapter.PagerTabAdapter;
import com.alderen.mobile.android.fzzs.doctor.fragment.FeedbackCheckResultFragment;
import com.alderen.mobile.android.fzzs.doctor.fragment.VisitAndConversationFragment;
import com.alderen.mobile.android.lib.view.CusHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊主题列表 更多主题Tab
 *
 */
public class ConversationTopicListActivity extends FragmentActivity {

	/**
	 * Fragments and titles are added in the same order, so index 0 is the visit page and index 1
	 * the feedback page; the switches below rely on this.
	 */
	private List<Fragment> lstFragments = new ArrayList<Fragment>();
	private List<String> lstTitle = new ArrayList<String>();
	private CusHeadView cusHeadView;
	private ViewPager viewPager;
	private SmartTabLayout tabs;
	private CusLoadingProgress mProgress;
	private FeedbackCheckResultFragment feedbackCheckResultFragment;
	private VisitAndConversationFragment visitAndConversationFragment;
	private VisitEntity entity;
	/**
	 * Set by initData from the intent action; it stays 0 when the action matches none of the four
	 * known values.
	 */
	private int serviceType;

	/**
	 * change viewpager tab focus color
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float offset, int position1) {
        }

        // Moves focus to the selected tab's title view, clears focus from the other tab, and
        // reloads only the fragment that became visible; other positions do nothing, which fits
        // the two-page adapter.
        @Override
        public void onPageSelected(int position) {
			switch (position) {
			case 0:
				tabs.getTabAt(position).findViewById(R.id.conversation_topic_list_tab_layout_tv_title).requestFocus();
				tabs.getTabAt(1).clearFocus();
				visitAndConversationFragment.refreshData();
				break;
			case 1:
				tabs.getTabAt(position).findViewById(R.id.conversation_topic_list_tab_layout_tv_title).requestFocus();
				tabs.getTabAt(0).clearFocus();
				feedbackCheckResultFragment.refreshData();
				break;
			}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_topic_list_layout);
		// 接收消息实体
		Intent intent = this.getIntent();
		// entity is set only when the extra is present; otherwise it stays null, and initData's
		// read of its counts ends in that method's catch block.
		if(intent != null){
			if(intent.hasExtra("extra_entity")){
				entity = (VisitEntity) getIntent().getSerializableExtra("extra_entity");
			}
		}
		initViews();
	}
	
	/**
	 * Fragments and titles are filled before the adapter is built, and each fragment gets the
	 * progress dialog and tabs before initData gives it a service type; any exception skips the
	 * remaining steps and is only logged.
	 */
	private void initViews() {
		try {
			mProgress = new CusLoadingProgress(this);
			lstTitle.add(getString(R.string.visit_and_consulting));
			lstTitle.add(getString(R.string.feedback_and_check));
			visitAndConversationFragment = new VisitAndConversationFragment();
			feedbackCheckResultFragment = new FeedbackCheckResultFragment();
			lstFragments.add(visitAndConversationFragment);
			lstFragments.add(feedbackCheckResultFragment);
			cusHeadView = (CusHeadView) findViewById(R.id.conversation_topic_list_layout_ch_head);
			tabs = (SmartTabLayout) findViewById(R.id.conversation_topic_list_layout_viewpagertab);
			viewPager = (ViewPager) findViewById(R.id.conversation_topic_list_layout_pager);
			viewPager.setAdapter(new PagerTabAdapter(getSupportFragmentManager(), lstFragments, lstTitle));
			tabs.setViewPager(viewPager);
			// change the tab's focus color
			tabs.setOnPageChangeListener(onPageChangeListener);
			// set the visit topic list refresh progressbar
			visitAndConversationFragment.setProgress(mProgress);
			// set the feedback topic list refresh progress bar
			feedbackCheckResultFragment.setProgress(mProgress);
			// Both fragments share this one tab layout instance, just as they share one progress
			// dialog.
			visitAndConversationFragment.setTabs(tabs);
			feedbackCheckResultFragment.setTabs(tabs);
			// Runs after the tabs are bound to the pager, so setTabUnreadTag can find the tab
			// views.
			initData();
			viewPager.setCurrentItem(0, true);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("com.alderen.fzzs", "ConversationTopicListActivity:initViews" + e.toString());
		}
	}

	/**
	 * init parameter
	 */
	private void initData() {

		try {
			String action = getIntent().getAction();

			// Matching ignores case; each branch sets the header title and passes the same service
			// type (8, 4, 2 or 1) to both fragments, so the two pages query one type.
			if ("conversation_urgent_visit_action".equalsIgnoreCase(action)) {
				cusHeadView.getTvTitle().setText(R.string.urgent_visit);
				serviceType = 8;
				visitAndConversationFragment.setServiceType(8);
				feedbackCheckResultFragment.setServiceType(8);
			}
			else if ("conversation_vip_visit_action".equalsIgnoreCase(action)) {
				cusHeadView.getTvTitle().setText(R.string.vip_visit);
				serviceType = 4;
				visitAndConversationFragment.setServiceType(4);
				feedbackCheckResultFragment.setServiceType(4);
			}
			else if ("conversation_normal_visit_action".equalsIgnoreCase(action)) {
				cusHeadView.getTvTitle().setText(R.string.normal_consulting);
				serviceType = 2;
				visitAndConversationFragment.setServiceType(2);
				feedbackCheckResultFragment.setServiceType(2);
			}
			else if ("conversation_new_account_visit_action".equalsIgnoreCase(action)) {
				cusHeadView.getTvTitle().setText(R.string.new_account_consulting);
				serviceType = 1;
				visitAndConversationFragment.setServiceType(1);
				feedbackCheckResultFragment.setServiceType(1);
			}
			// Runs whatever the action was; for example, a consulting count of 3 and a feedback
			// count of 0 shows the unread marker on tab 0 and hides it on tab 1.
			setTabUnreadTag(entity.getConsultingCount(),entity.getResultFeedbackCount());
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("com.alderen.fzzs", "ConversationTopicListActivity:initData" + e.toString());
		}
	}

	/**
	 * Shows each tab's unread marker when its count is above zero and sets it to GONE for zero or
	 * negative counts; a tab view that is not a ViewGroup is left as it is.
	 */
	public void setTabUnreadTag(int visitCount,int checkCount) {

		try {
			//update the unread count label
			View tab = tabs.getTabAt(0);
			if (tab instanceof ViewGroup) {
				View icOldMessage = ((ViewGroup) tab).findViewById(R.id.conversation_topic_list_tab_layout_v_unread);
				icOldMessage.setVisibility(visitCount > 0 ? View.VISIBLE:View.GONE);
			}
			
			tab = tabs.getTabAt(1);
			if (tab instanceof ViewGroup) {
				View icOldMessage = ((ViewGroup) tab).findViewById(R.id.conversation_topic_list_tab_layout_v_unread);
				icOldMessage.setVisibility(checkCount > 0 ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reloads only the page now shown; right after onCreate this is page 0, which
			// initViews selects.
			switch (viewPager.getCurrentItem()){
			case 0:
				visitAndConversationFragment.refreshData();
				break;
			case 1:
				feedbackCheckResultFragment.refreshData();
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Click handler for the header; only the left header button is handled, and it closes the
	 * activity.
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {

		case R.id.common_head_layout_iv_left:
			finish();
			break;
		}
	}
}
