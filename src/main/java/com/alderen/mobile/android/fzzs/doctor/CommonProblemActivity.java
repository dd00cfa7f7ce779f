/*
 * Shows a pull-to-refresh list of common problems, loads more at the bottom, and opens a screen to
 * publish a new one. The activity acts as the view for CommonProblemPresenter: it asks the
 * presenter for data when online, or asks the adapter for local items when offline. The
 * presenter's callbacks, startRefreshAnim, stopRefreshUI, loadItems and updateItems, switch
 * between a full-screen loading animation, the list and a no-data hint. lastOrderNum, taken from
 * the adapter after each non-empty fetch, is the paging cursor passed back to the presenter. Voice
 * playback in the adapter is stopped before every refresh, every load and when the screen pauses
 * or is destroyed.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alderen.mobile.android.fzzs.doctor.adapter.CommonProblemAdapter;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.presenter.CommonProblemPresenter;
import com.alderen.mobile.android.fzzs.doctor.util.FZZSDUtil;
import com.alderen.mobile.android.fzzs.doctor.view.ICommonProblemView;
import com.alderen.mobile.android.lib.view.CusProgress;
import com.alderen.mobile.android.lib.view.CusSwipeRefreshLayout;

public class CommonProblemActivity extends Activity implements
		CusSwipeRefreshLayout.OnRefreshListener,
		CusSwipeRefreshLayout.OnLoadListener, ICommonProblemView {
	private final int PAGENUM = 10;
	private CusSwipeRefreshLayout mSwipeRefresh;
	private RecyclerView mRecyclerView;
	private CommonProblemAdapter adapter;
	private CusProgress mProgress;
	private Handler handler;
	private View vFirstLoadAnim, vNoDataHint;
	private CommonProblemPresenter mPresenter;
	private int minOrderNum = -1;
	private boolean hasNewMessage = false;

	/**
	 * Order number of the last item in the list; it starts at 0 and is sent to the presenter when
	 * loading more. It is updated only when a load or update actually added items, so an empty
	 * result keeps the old cursor.
	 */
	private int lastOrderNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_problem_layout);
		// initControls must run first because init configures the swipe layout and list views it
		// looks up.
		initControls();
		init();
	}

	private void initControls() {
		vNoDataHint = findViewById(R.id.common_no_data_layout_tv_hint);
		vFirstLoadAnim = findViewById(R.id.common_problem_layout_iv_loading_anim);
		mSwipeRefresh = (CusSwipeRefreshLayout) findViewById(R.id.common_problem_layout_swipeRefresh);
		mRecyclerView = (RecyclerView) findViewById(R.id.common_problem_layout_rv_list);
		vFirstLoadAnim = findViewById(R.id.common_problem_layout_iv_loading_anim);
		// The loading image's drawable has to be an AnimationDrawable or this cast throws; it is
		// started once here and afterwards only shown or hidden.
		AnimationDrawable drawable = (AnimationDrawable) ((ImageView) vFirstLoadAnim)
				.getDrawable();
		drawable.start();
	}

	/**
	 * 初始化全局变量
	 */
	private void init() {
		mPresenter = new CommonProblemPresenter(this);
		hasNewMessage = getIntent().getBooleanExtra(
				"extra_has_newmessage", false);
		mProgress = new CusProgress(this);
		// The handler is built in onCreate on the main thread, so the Runnables posted by
		// startRefreshAnim and stopRefreshUI also run there, whichever thread calls those methods.
		// The adapter receives this handler and uses message 2 to end an item's voice animation.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 2: stop the voice play animation of the item with this uuid
				if (msg.what == 2) {
					String uuID = (String) msg.obj;
					adapter.stopVoicePlayAnim(uuID);
				}
			}
		};
		mSwipeRefresh.setOnRefreshListener(this);
		mSwipeRefresh.setOnLoadListener(this);
		mSwipeRefresh.setColor(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		// BOTH enables pull-down, which calls onRefresh, and pull-up, which calls onLoad.
		mSwipeRefresh.setMode(CusSwipeRefreshLayout.Mode.BOTH);
		mSwipeRefresh.setLoadNoFull(false);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		this.adapter = new CommonProblemAdapter(this, handler);
		mRecyclerView.setAdapter(adapter);

	}

	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.common_head_layout_iv_left:
			finish();
			break;
		case R.id.common_head_layout_tv_right: {
			Intent intent = new Intent(this, PublishCommonProblemActivity.class);
			// The new problem gets an order one above the current first item, so it sorts to the
			// top: if the first item has order 7, the publish screen receives 8.
			int maxOrder = adapter.getFirstItemOrderNum() + 1;
			intent.putExtra("extra_data", maxOrder);
			startActivityForResult(intent, Constants.ADD_COMMON_PROBLEM_CODE);
			break;
		}
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case Constants.ADD_COMMON_PROBLEM_CODE: {
				// Only a RESULT_OK return triggers this; the adapter brings in the added item and
				// the list scrolls to position 0, where the new item sorts.
				adapter.updateItemsForAdd();
				mRecyclerView.smoothScrollToPosition(0);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void startRefreshAnim() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// An empty list shows the full-screen animation in place of both the list and the
				// no-data hint; a non-empty list keeps its rows and shows only the swipe spinner.
				if (adapter == null || 0 == adapter.getItemCount()) {
					if (vNoDataHint != null && vNoDataHint.isShown()) {
						vNoDataHint.setVisibility(View.GONE);
					}
					if (!vFirstLoadAnim.isShown()) {
						vFirstLoadAnim.setVisibility(View.VISIBLE);
					}
					if (mSwipeRefresh.isShown()) {
						mSwipeRefresh.setVisibility(View.GONE);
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
				// Undoes startRefreshAnim and ends any pull-down or pull-up indicator, then shows
				// the no-data hint only if the list is still empty.
				if (vFirstLoadAnim.isShown()) {
					vFirstLoadAnim.setVisibility(View.GONE);
				}
				if (!mSwipeRefresh.isShown()) {
					mSwipeRefresh.setVisibility(View.VISIBLE);
				}
				if (mSwipeRefresh.isRefreshing()) {
					mSwipeRefresh.setRefreshing(false);
				}
				if (mSwipeRefresh.isLoading()) {
					mSwipeRefresh.setLoading(false);
				}
				if (adapter == null || adapter.getItemCount() == 0) {
					if (!vNoDataHint.isShown()) {
						vNoDataHint.setVisibility(View.VISIBLE);
					}
				} else {
					if (vNoDataHint.isShown()) {
						vNoDataHint.setVisibility(View.GONE);
					}
				}

			}
		});
	}

	@Override
	public void loadItems() {
		// The adapter returns how many items it appended; 0 means nothing more to show, so a toast
		// appears and the cursor stays where it was.
		int loadSize = this.adapter.loadItems();
		if (loadSize > 0) {
			this.lastOrderNum = adapter.getLastItemOrderNum();
		} else {
			Toast.makeText(
					FZZSDApplication.getInstance().getApplicationContext(),
					R.string.no_more_data, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void updateItems() {
		int updateSize = this.adapter.updateItems(true);
		if (updateSize > 0) {
			this.lastOrderNum = adapter.getLastItemOrderNum();
		}
	}

	protected BroadcastReceiver refreshMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			try {
				String action = intent.getAction();
				// Only this action is acted on; the adapter reloads its items and the UI is reset
				// without going through the presenter.
				if (action.equals("refresh_publish_common_problem_state_action")) {
					adapter.updateItems(false);
					stopRefreshUI();
				}
			} catch (Exception exception) {
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("refresh_publish_common_problem_state_action");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(refreshMessageReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		if (adapter != null) {
			this.adapter.stopPlayer();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			this.adapter.stopPlayer();
			// The adapter and presenter are released before super.onDestroy.
			this.adapter.onDestory();
		}
		this.mPresenter.onDestory();
		super.onDestroy();
		unregisterReceiver(refreshMessageReceiver);
	}

	@Override
	public void onLoad() {
		// 停止播放
		if (adapter != null) {
			this.adapter.stopPlayer();
		}
		// When online, the presenter fetches items after lastOrderNum and later calls back. When
		// offline, no request is made, so local items are loaded and the UI is reset right away.
		if (FZZSDUtil.isConnected()) {
			this.mPresenter.onLoad(this.lastOrderNum);
		} else {
			// 加载本地数据，没有更多数据时提示
			loadItems();
			stopRefreshUI();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A screen with no items starts a refresh on each resume. Otherwise only the UI is reset,
		// which hides a leftover animation or spinner.
		if (adapter.getItemCount() == 0) {
			onRefresh();
		} else {
			stopRefreshUI();
		}
	}

	@Override
	public void onRefresh() {
		// 停止播放
		if (adapter != null) {
			this.adapter.stopPlayer();
		}
		if (FZZSDUtil.isConnected()) {
			// When offline, a toast reports there is no network, local items are shown and the
			// indicators are cleared.
			this.mPresenter.onRefresh();
		} else {
			// 无网络时提示，并加载本地数据
			Toast.makeText(getApplicationContext(), R.string.not_available_network_hint,
					Toast.LENGTH_SHORT).show();
			this.updateItems();
			this.stopRefreshUI();
		}
	}

}
