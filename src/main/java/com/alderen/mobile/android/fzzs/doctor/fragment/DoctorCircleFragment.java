/*
 * Displays the doctor circle feed in a RecyclerView inside a swipe layout that supports
 * pull-to-refresh and load-more, serving as the ICircleView of a CirclePresenter.
 * onActivityCreated finds the views, builds the presenter and adapter, starts a first refresh,
 * then registers a broadcast receiver that onDestroy unregisters. With a connection, refresh and
 * load go to the presenter; offline, they fall back to the adapter's own updateItems and loadItems
 * and reset the indicators. The presenter calls back into startRefreshAnim, stopRefreshUI,
 * updateItems and loadItems. The indicator methods post their view changes through a Handler, and
 * lastCircleId tracks the paging cursor for the next load.
 */
package com.alderen.mobile.android.fzzs.doctor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.MainActivity;
import com.alderen.mobile.android.fzzs.doctor.PublishCircleActivity;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.adapter.CircleAdapter;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.presenter.CirclePresenter;
import com.alderen.mobile.android.fzzs.doctor.util.FZZSDUtil;
import com.alderen.mobile.android.fzzs.doctor.view.ICircleView;
import com.alderen.mobile.android.lib.view.CusHeadView;
import com.alderen.mobile.android.lib.view.CusSwipeRefreshLayout;

/**
 * 医生圈Fragment
 */
public class DoctorCircleFragment extends Fragment implements CusSwipeRefreshLayout.OnRefreshListener,
		CusSwipeRefreshLayout.OnLoadListener, ICircleView {
	private Activity activity;
	private View parentView;
	private View vFirstLoadAnim;
	private RecyclerView mRecyclerView;
	private CusSwipeRefreshLayout mSwipeRefresh;
	private CircleAdapter adapter;
	private CusHeadView chHead;
	protected Handler uiHandler = null;
	private CirclePresenter mPresenter;
	/**
	 * Bound to the looper of the thread that constructs the fragment; startRefreshAnim and
	 * stopRefreshUI post through it, so their view changes run there rather than on the caller's
	 * thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Id of the last feed item after the latest non-empty update or load, passed to the
	 * presenter's onLoad as the paging cursor; it stays null until the first such result.
	 */
	private String lastCircleId = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept here because onActivityCreated, the receiver registration and the click handlers
		// all need it before any other lifecycle step sets it.
		this.activity = activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.doctor_circle_layout, container, false);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be looked up before init wires listeners and calls onRefresh, which touches
		// mSwipeRefresh and the adapter.
		initControls();
		init();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_publish_circle_state_action");
		intentFilter.addAction("push_circle_remind_someone_action");
		intentFilter.addAction("edit_person_info_portrait_receiver");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the activity here and unregistered in onDestroy, so the receiver lives as
		// long as the fragment.
		activity.registerReceiver(refreshCircleReceiver, intentFilter);
	}

	private void initControls() {
		vFirstLoadAnim = parentView.findViewById(R.id.doctor_circle_layout_iv_loading_anim);
		mSwipeRefresh = (CusSwipeRefreshLayout) parentView.findViewById(R.id.doctor_circle_layout_swipeRefresh);
		mRecyclerView = (RecyclerView) parentView.findViewById(R.id.doctor_circle_layout_rv_list);
		chHead = (CusHeadView) parentView.findViewById(R.id.doctor_circle_layout_ch_head);

		vFirstLoadAnim = parentView.findViewById(R.id.doctor_circle_layout_iv_loading_anim);
		// The loading placeholder must be an ImageView holding an AnimationDrawable; it starts
		// animating at once and stopRefreshUI hides it.
		AnimationDrawable drawable = (AnimationDrawable) ((ImageView) vFirstLoadAnim).getDrawable();
		drawable.start();
	}

	private void init() {
		mPresenter = new CirclePresenter(this);
		uiHandler = new Handler();
		mSwipeRefresh.setOnRefreshListener(this);
		mSwipeRefresh.setOnLoadListener(this);
		mSwipeRefresh.setColor(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);
		mSwipeRefresh.setMode(CusSwipeRefreshLayout.Mode.BOTH);
		mSwipeRefresh.setLoadNoFull(false);

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new CircleAdapter(activity);
		mRecyclerView.setAdapter(adapter);
		chHead.setBtnClickListener(onClickListener);

		// The adapter is still empty here, so startRefreshAnim will show the full-screen loading
		// animation rather than the swipe spinner.
		onRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constants.PUBLISH_CIRCLE_CODE) {
				// After a successful publish, the adapter takes in the new post and the list
				// scrolls to the top so it is visible.
				adapter.updateItemsForAdd();
				mRecyclerView.smoothScrollToPosition(0);
			}
		}
	}

	@Override
	public void onDestroy() {
		adapter.onDestory();
		mPresenter.onDestory();
		if (activity != null) {
			activity.unregisterReceiver(refreshCircleReceiver);
		}
		super.onDestroy();
	}

	public void notifyDataSetChanged() {
		if (adapter != null) {
			// An empty adapter triggers a fetch; otherwise only the indicators are stopped before
			// the list is redrawn.
			if (adapter.getItemCount() == 0) {
				onRefresh();// 加载数据
			} else {
				stopRefreshUI();
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void onRefreshUnRead(int unReadCount) {
		if (adapter != null) {
			adapter.setUnReadCount(unReadCount);
			// The count is always stored, but only a positive count starts a refetch; zero just
			// updates the badge value.
			if (unReadCount > 0) {
				onRefresh();
			}
		}
	}

	@Override
	public void onRefresh() {
		if (FZZSDUtil.isConnected()) {
			mPresenter.onRefresh();
		} else {
			Toast.makeText(activity.getApplicationContext(), R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
			// Without a connection, the adapter updates from its own data without the presenter,
			// and the indicators are reset so the pull gesture does not stay stuck.
			updateItems();
			stopRefreshUI();
		}
	}

	@Override
	public void setCreateRefresh(boolean isCreateRefresh) {

	}

	@Override
	public void startRefreshAnim() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// An empty feed (e.g. first launch with 0 items) disables both gestures, hides the
				// swipe spinner and shows the full-screen animation instead; with data present,
				// only the swipe spinner is shown.
				if (adapter == null || adapter.getDataCount() == 0) {
					mSwipeRefresh.setMode(CusSwipeRefreshLayout.Mode.DISABLED);
					adapter.initHasData(true);
					if (mSwipeRefresh.isRefreshing()) {
						mSwipeRefresh.setRefreshing(false);
					}
					if (!vFirstLoadAnim.isShown()) {
						vFirstLoadAnim.setVisibility(View.VISIBLE);
					}
				} else {
					if (!mSwipeRefresh.isRefreshing()) {
						mSwipeRefresh.setRefreshing(true);
					}
				}
			}
		});
	}

	@Override
	public void stopRefreshUI() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Turns back on the gestures that startRefreshAnim disabled and hides every
				// loading indicator; an empty adapter is then marked as having no data.
				mSwipeRefresh.setMode(CusSwipeRefreshLayout.Mode.BOTH);
				if (vFirstLoadAnim.isShown()) {
					vFirstLoadAnim.setVisibility(View.GONE);
				}
				if (mSwipeRefresh.isRefreshing()) {
					mSwipeRefresh.setRefreshing(false);
				}
				if (mSwipeRefresh.isLoading()) {
					mSwipeRefresh.setLoading(false);
				}
				if (adapter == null || adapter.getDataCount() == 0) {
					adapter.initHasData(false);
				}
			}
		});
	}

	@Override
	public void loadItems() {
		// The adapter returns how many items were appended; 0 means nothing more came, so the
		// cursor is kept and a toast says so.
		int loadSize = adapter.loadItems();
		if (loadSize > 0) {
			lastCircleId = adapter.getLastItemId();
		} else {
			Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void updateItems() {
		// The cursor moves only when the update produced items.
		int updateSize = adapter.updateItems(true);
		if (updateSize > 0) {
			lastCircleId = adapter.getLastItemId();
		}
		try {
			// Lets the host clear its unread marker once new circle content has been pulled; the
			// cast assumes a MainActivity host, and any exception is printed and ignored.
			if (((MainActivity) activity).isCircleHasNew()) {
				((MainActivity) activity).onRefreshUnRead();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onLoad() {
		// The load uses lastCircleId as its cursor; offline it mirrors onRefresh, paging from the
		// adapter's own data and resetting the indicators.
		if (FZZSDUtil.isConnected()) {
			mPresenter.onLoad(lastCircleId);
		} else {
			loadItems();
			stopRefreshUI();
		}
	}

	// -------事件处理-------//
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_head_layout_tv_right:
					Intent intent = new Intent(activity, PublishCircleActivity.class);
					startActivityForResult(intent, Constants.PUBLISH_CIRCLE_CODE);
					break;
				default:
					break;
			}
		}
	};

	// 通知圈子数据更新的
	private BroadcastReceiver refreshCircleReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A publish-state broadcast updates the adapter with false and stops the
				// indicators; a portrait edit redraws only the first row, and other actions do
				// nothing.
				if (intent.getAction().equals("refresh_publish_circle_state_action")) {
					adapter.updateItems(false);
					stopRefreshUI();
				} else if (intent.getAction().equals("push_circle_remind_someone_action")) {
					// 推送提醒
				} else if ("edit_person_info_portrait_receiver".equals(intent.getAction())) {
					adapter.notifyItemChanged(0);
				}
			} catch (Exception e) {
			}
		}
	};
}
