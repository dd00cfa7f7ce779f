/*
 * A screen for publishing a common question together with an answer given either as text or as
 * audio. It holds a question field and a two-page ViewPager under tabs, with the text page first
 * and the audio page second. On publish the question is trimmed and must be non-empty. The work
 * then goes to the fragment that matches currentTab, which onPageSelected keeps in step with the
 * visible page. A false result from that fragment shows a hint asking for a reply.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.alderen.mobile.android.fzzs.doctor.adapter.PagerTabAdapter;
import com.alderen.mobile.android.fzzs.doctor.fragment.ProblemAudioFragment;
import com.alderen.mobile.android.fzzs.doctor.fragment.ProblemTextFragment;
import com.alderen.mobile.android.lib.util.CommonHelper;

import java.util.ArrayList;
import java.util.List;

public class PublishCommonProblemActivity extends FragmentActivity {

	private EditText etQuestion;
	
	private ProblemAudioFragment audioFragment;
	private ProblemTextFragment textFragment;
	
	private boolean isScrollerPage = false;
	/**
	 * These values match the positions in fragmentList and lstTitle.
	 */
	private final int TEXT_TAB = 0, AUDIO_TAB = 1;
	/**
	 * Starts at TEXT_TAB, matching the page the ViewPager shows first.
	 */
	private int currentTab = 0;
	private SmartTabLayout tabs;
	private ViewPager viewPager;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private List<String> lstTitle = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_common_problem_layout);
		initControls();
		init();
	}

	private void initControls() {
		// Titles are added in the same order as the fragments in init, so tab i labels page i.
		lstTitle.add(getString(R.string.text_title));
		lstTitle.add(getString(R.string.audio_title));
		etQuestion = (EditText) findViewById(R.id.publish_common_problem_layout_et_question);
		
		tabs = (SmartTabLayout) findViewById(R.id.publish_common_problem_layout_viewpagertab);
		viewPager = (ViewPager) findViewById(R.id.publish_common_problem_layout_viewpager);
	}

	private void init() {
		audioFragment = new ProblemAudioFragment();
		textFragment = new ProblemTextFragment();
		
		// The order of these adds fixes each fragment's page index.
		fragmentList.add(textFragment);
		fragmentList.add(audioFragment);
		
		viewPager.setAdapter(new PagerTabAdapter(getSupportFragmentManager(), 
				fragmentList, lstTitle));
		tabs.setViewPager(viewPager);
		// The listener is registered on the tab layout, which forwards the pager's page changes to
		// it.
		tabs.setOnPageChangeListener(onPageChangeListener);
	}
	
	public void onClickListener(View v) {
		switch (v.getId()) {
			
			case R.id.common_head_layout_iv_left:
				CommonHelper.clapseSoftInputMethod(this);
				finish();
				break;
			case R.id.common_head_layout_tv_right:				
				String question = etQuestion.getText().toString();
				if ( question == null ) {
					question = "";
				}
				question = question.trim();
				// An empty trimmed question skips this block and shows the description hint below;
				// the break inside the block keeps that hint from showing after a publish attempt.
				if( question.length() > 0 ) {
					CommonHelper.clapseSoftInputMethod(this);
					boolean isSuccess = false;
					if( currentTab == TEXT_TAB ) {
						isSuccess = textFragment.publish(question);
					} else {
						isSuccess = audioFragment.publish(question);
					}
					if( !isSuccess ) {
						Toast.makeText(this, R.string.please_fill_in_the_reply_text_or_speech_hint, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				Toast.makeText(this, R.string.please_filled_in_the_question_description_hint, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int position) {
			isScrollerPage = true;
			currentTab = position;
			switch (position) {
				case 0: 
					tabs.getTabAt(position).findViewById(R.id.conversation_topic_list_tab_layout_tv_title).requestFocus();
					tabs.getTabAt(1).clearFocus();
					viewPager.setCurrentItem(TEXT_TAB, false);
					break;
				case 1:
					tabs.getTabAt(position).findViewById(R.id.conversation_topic_list_tab_layout_tv_title).requestFocus();
					tabs.getTabAt(0).clearFocus();
					viewPager.setCurrentItem(AUDIO_TAB, false);
					break;
			}
			isScrollerPage = false;
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
