package com.alderen.mobile.android.fzzs.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.IntegralEntity;
import com.alderen.mobile.android.base.lib.util.AsynHelper;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.adapter.IntegralDetailAdapter;
import com.alderen.mobile.android.lib.view.CusHeadView;
import com.alderen.mobile.android.lib.view.CusSwipeRefreshLayout;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.Header;

/**
 * The doctor's coin records, newest first, 20 per page (pull to refresh, load more at the end).
 * Opening it clears the unread income mark when IntegralListActivity passed a count
 * (extra_number).
 */
public class IntegralDetailActivity extends BaseActivity {
	private static final int PAGE_SIZE = 20;

	private CusSwipeRefreshLayout swipeRefreshLayout;
	private TextView tvNoData;
	private IntegralDetailAdapter adapter;
	private CusLoadingProgress mProgress;
	private int nextPage = 1;
	private boolean isHasLoadedAll = false;
	/** A timed-out page is asked for once more, and only while the screen is open. */
	private boolean isTimeoutRetried = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_detail_layout);
		((CusHeadView) findViewById(R.id.integral_detail_layout_ch_head)).getTvTitle().setText("收入明细");
		mProgress = new CusLoadingProgress(this);
		tvNoData = (TextView) findViewById(R.id.integral_detail_layout_tv_nodata);
		swipeRefreshLayout = (CusSwipeRefreshLayout) findViewById(R.id.integral_detail_layout_swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(new CusSwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isHasLoadedAll = false;
				getData(1);
			}
		});
		swipeRefreshLayout.setOnLoadListener(new CusSwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				if (!isHasLoadedAll) {
					getData(nextPage);
				} else if (swipeRefreshLayout.isLoading()) {
					swipeRefreshLayout.setLoading(false);
				}
			}
		});
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.integral_detail_layout_lv_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new IntegralDetailAdapter(this);
		recyclerView.setAdapter(adapter);

		if (getIntent().getIntExtra("extra_number", 0) > 0) {
			sendBroadcast(new Intent("clear_recharge_unread"));
		}
		getData(1);
		if (!mProgress.isShowing()) {
			mProgress.show();
		}
	}

	public void onClickListener(View v) {
		if (v.getId() == R.id.common_head_layout_iv_left) {
			finish();
		}
	}

	private void getData(final int page) {
		String url = String.format("%s?$skip=%s&$top=%s&$orderby=CreateTime desc", "http://api.example:8866/api/Coins",
				(page - 1) * PAGE_SIZE, PAGE_SIZE);
		AsyncHttpClientUtil.get(this, url, new NormalHttpResponseHandler(this) {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
				isTimeoutRetried = false;
				AsynHelper helper = new AsynHelper(IntegralDetailActivity.this, AsynHelper.REQUEST_INTEGRAL_DETAIL_LIST_TAG);
				helper.setOnTaskFinishedListener(new AsynHelper.TaskFinishedListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void back(Object result) {
						List<IntegralEntity> list = (List<IntegralEntity>) result;
						if (page == 1) {
							adapter.clear();
						}
						if (list != null) {
							adapter.update(list);
							isHasLoadedAll = list.size() < PAGE_SIZE;
							nextPage = page + 1;
						}
						finishLoading(page);
					}
				});
				helper.executeOnExecutor(Executors.newCachedThreadPool(), responseBody);
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
				if (statusCode == 408 && !isTimeoutRetried && !isFinishing()) {
					isTimeoutRetried = true;
					getData(page);
				} else {
					isTimeoutRetried = false;
					finishLoading(page);
				}
			}
		});
	}

	private void finishLoading(int page) {
		if (mProgress.isShowing()) {
			mProgress.dismiss();
		}
		if (page == 1 && swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		} else if (swipeRefreshLayout.isLoading()) {
			swipeRefreshLayout.setLoading(false);
		}
		boolean empty = adapter.getItemCount() == 0;
		tvNoData.setVisibility(empty ? View.VISIBLE : View.GONE);
		swipeRefreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
}
