/*
 * Shows a friend list in a ListView, with a letter side bar that jumps to the first entry for a
 * touched letter and a label panel that opens LabelsActivity. onCreateView keeps the inflated
 * view, wires the controls on first inflation, and reads the current user id from the
 * session_table preferences. requestList, called from outside, fetches the member list and hands
 * the bytes and user id to an AsynHelper task through startAsyncTask. That task's callback fills
 * the adapter or shows the empty view. requestList relies on the activity, adapter and loading
 * view set up in onCreateView, so it must come after it.
 */
package com.alderen.mobile.android.fzzs.doctor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.activity.LabelsActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.util.AsynHelper;
import com.alderen.mobile.android.base.lib.view.CusListLoadingResultView;
import com.alderen.mobile.android.base.lib.view.SideBar;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.adapter.FriendsAdapter;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class FriendsFragment extends Fragment implements View.OnClickListener {

	private View parentView;
	private Activity activity;
	private CusListLoadingResultView loadingResultView;
	private ListView mListView;
	private FriendsAdapter adapter;
	private SideBar sideBar;		
	private String currentUserId;	
	/**
	 * Holds the latest parse task so that startAsyncTask can cancel it before starting another.
	 */
	private AsynHelper asynHelper = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		activity = getActivity();
		
		// Views are found and the adapter built only on first inflation. init runs every time,
		// re-reading the user id and resetting the side bar listener.
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.friends_layout, container,false);
			initControls();
		} 
		init();
		return parentView;
	}
	
	private void initControls() {
		try {
			loadingResultView = (CusListLoadingResultView) parentView.findViewById(R.id.friends_layout_cus_loading_result_panel);
			View rlLabelPanel = parentView.findViewById(R.id.friends_layout_rl_label);//标签
            TextView overlay = (TextView) parentView.findViewById(R.id.friends_layout_tv_dialog);
			sideBar = (SideBar) parentView.findViewById(R.id.friends_layout_bar_side);
			mListView = (ListView) parentView.findViewById(R.id.friends_layout_lv_list);
			
			sideBar.setTextView(overlay);			
			rlLabelPanel.setOnClickListener(this);
				
			adapter = new FriendsAdapter(activity,mListView);
			mListView.setAdapter(adapter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void init() {
		SharedPreferences preferences = activity.getSharedPreferences("session_table",Context.MODE_PRIVATE);
		currentUserId = preferences.getString("user_id", "");
		
      //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				if(adapter != null){
					// The letter's first position in the adapter. A value of -1 means no entry
					// starts with that letter, and the list stays where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if(position != -1){
						mListView.setSelection(position);
					}
				}
			}
		});
		
	}
	
	@Override
	public void onDestroyView() {
		// Detaches the kept view from its old container, because a view that still has a parent
		// cannot be added again when onCreateView returns it. A null parent throws here, and the
		// exception is only printed.
		try {	
			if(loadingResultView != null && loadingResultView.isLoading()) loadingResultView.stopLoading();
			((ViewGroup)parentView.getParent()).removeView(parentView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.friends_layout_rl_label:
	        	// The labels screen opens only when the list has at least one entry; otherwise a
	        	// toast explains why.
	        	if(adapter == null || adapter.getCount() <= 0) {
	        		Toast.makeText(activity, getString(R.string.tip_for_none_patient), Toast.LENGTH_SHORT).show();
	        		return;
	        	}				
				Intent intent = new Intent();
				intent.setClass(activity, LabelsActivity.class);
				activity.startActivity(intent);
				break;			
		}
	}	

	public void requestList() {

		// Starts the loading animation unless it is already running, so a 408 retry does not
		// restart it.
		if(loadingResultView != null && !loadingResultView.isLoading()) loadingResultView.startLoading();
		
		AsyncHttpClientUtil.get(activity, 
				  		String.format("%s/List?userId=0", "http://office.example:8866/api/Member"), 
			    				new NormalHttpResponseHandler(activity) {

								@Override
								public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object extra) {
									try {
										// The response body and the current user id are passed to
										// the parse task in that order.
										startAsyncTask(274, new AsynHelper.TaskFinishedListener() {
											@SuppressWarnings("unchecked")
											@Override
											public void back(Object result) {
												List<FriendEntity> lstFriends = (List<FriendEntity>)result;
												// A non-empty result replaces the whole list. An
												// empty one shows the empty view and leaves any old
												// items in the adapter.
												if(lstFriends.size() > 0) {
													adapter.clear();
													adapter.loadItems(lstFriends);
													loadingResultView.stopLoading();
												}
												else{
													loadingResultView.showEmptyView();
												}
											}
										}, responseBody,currentUserId);
									} catch (Exception e) {
										if(loadingResultView != null && loadingResultView.isLoading()) loadingResultView.stopLoading();
										e.printStackTrace();
									}
								}
								
								@Override
								public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody,
										Throwable error, Object extra) {
									// Each 408 repeats the whole request; other failures just stop
									// the loading view.
									if (statusCode == 408) {
										requestList();
									} else {
										if(loadingResultView != null && loadingResultView.isLoading()) loadingResultView.stopLoading();
									}
								}
					
				});
	}
	
	private void startAsyncTask(int tag, AsynHelper.TaskFinishedListener taskFinishedListener, Object... params) {
		try {
			// A task that is still running is cancelled, with interruption allowed, and dropped
			// before a new one takes its place.
			if (asynHelper != null) {
				if (asynHelper.getStatus() == AsyncTask.Status.RUNNING) {
					asynHelper.cancel(true);
				}
				asynHelper = null;
			}

			asynHelper = new AsynHelper(activity, tag);
			asynHelper.setOnTaskFinishedListener(taskFinishedListener);
			// API 11 and later run each task on a freshly created cached pool; older releases use
			// execute.
			if (Build.VERSION.SDK_INT >= 11) {
				asynHelper.executeOnExecutor(Executors.newCachedThreadPool(),
						params);
			} else {
				asynHelper.execute(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
