/*
 * Lists the user's coin exchange records in a paged RecyclerView with pull-to-refresh and pull-up
 * loading; tapping a row opens its status screen. getCoinExchangeRecord(page) requests 20 records
 * per page with OData-style $skip/$top/$orderby parameters. On success it replaces the list for
 * page 1, appends for later pages, and updates nextPage and isHasLoadedAll. On a connection-type
 * failure it swaps the list for a network hint with a reload button. The refresh listener, the
 * load listener and the reload button all share nextPage and isHasLoadedAll.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.CoinExchangeEntity;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.adapter.CoinExchangeRecordAdapter;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.view.CusSwipeRefreshLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>标题: CoinExchangeRecordActivity.java </p>
 * <p>功能: 金币兑换记录Activity.</p>
 */
public class CoinExchangeRecordActivity extends Activity {
	private RecyclerView recyclerView; // ~ 下拉刷新 -RecyclerView
	private View llNetworkHintLayout; // ~ 网络连接异常提示容器
	private TextView emptyView; // ~ 暂无数据
	private CoinExchangeRecordAdapter adapter; // # CoinExchangeRecordAdapter
	private CusLoadingProgress mProgress; // # 加载中提示框
	/**
	 * Stays 0 until the first successful response, then becomes the loaded page plus one. A failed
	 * request leaves it unchanged.
	 */
	private int nextPage; // # 加载下一页序号
	/**
	 * Set true when a response brings back fewer than 20 parsed records.
	 */
	private boolean isHasLoadedAll = false; // @ 是否加载全部
	private CusSwipeRefreshLayout swipeRefreshLayout; // ~ 上拉、下拉刷新Layout

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coin_exchange_record_layout);

		initView();
		getCoinExchangeRecord(1);

		// The progress dialog is shown after the request starts. The request runs asynchronously,
		// and its success or failure handler dismisses the dialog.
		if (mProgress != null && !mProgress.isShowing())
			mProgress.show();
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		mProgress = new CusLoadingProgress(this);
		llNetworkHintLayout = findViewById(R.id.coin_exchange_record_layout_ll_network_hint);
		swipeRefreshLayout = (CusSwipeRefreshLayout) findViewById(R.id.coin_exchange_record_layout_swipe_refresh);
		swipeRefreshLayout.setColor(R.color.doctor_primary_theme_color,
				R.color.patient_primary_theme_color,
				R.color.common_swipelayout_red_color,
				R.color.common_swipelayout_orange_color);
		recyclerView = (RecyclerView) findViewById(R.id.coin_exchange_record_layout_lv_list);
		emptyView = (TextView) findViewById(R.id.coin_exchange_record_layout_lv_list_empty);
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
		swipeRefreshLayout.setOnLoadListener(onLoadListener);
		RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
				this).showLastDivider()
				.color(getResources().getColor(R.color.commen_line_grey_color))
				.sizeResId(R.dimen.common_recyclerview_divider_height)
				.marginResId(R.dimen.common_left_margin,
						R.dimen.common_right_right_zero).build());

		adapter = new CoinExchangeRecordAdapter(this);
		adapter.setOnItemClickListener(onItemClickListener);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * <p>标题: onClickListener </p>
	 * <p>功能: 控件点击事件.</p>
	 * <p>参数: @param view 控件View </p>
	 * <p>返回: void </p>
	 */
	public void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.common_head_layout_iv_left:
			finish();
			break;
		case R.id.common_network_issue_hint_layout_btn_reload:
			// Reload asks for the page that was due next. For example, a failed load of page 3
			// leaves nextPage at 3, so page 3 is requested again; 0 means nothing has loaded yet,
			// so page 1 is used.
			getCoinExchangeRecord(nextPage == 0 ? 1 : nextPage);
			break;
		}
	}

	/*
	 * 下拉刷新
	 */
	private CusSwipeRefreshLayout.OnRefreshListener onRefreshListener = new CusSwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			nextPage = 1;
			// Clearing isHasLoadedAll re-enables loading. The adapter is only cleared once the
			// page-1 response succeeds.
			isHasLoadedAll = false;
			getCoinExchangeRecord(1);
		}
	};

	/*
	 * 上拉加载
	 */
	private CusSwipeRefreshLayout.OnLoadListener onLoadListener = new CusSwipeRefreshLayout.OnLoadListener() {

		@Override
		public void onLoad() {
			// nextPage > 1 requires at least one successful load. Otherwise the loading spinner is
			// simply stopped.
			if (!isHasLoadedAll && nextPage > 1) {
				getCoinExchangeRecord(nextPage);
			} else {
				if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading())
					swipeRefreshLayout.setLoading(false);	
			}
		}
	};

	/*
	 * 使用OnItemClickListener来处理Item点击操作
	 */
	private CoinExchangeRecordAdapter.OnItemClickListener onItemClickListener = new CoinExchangeRecordAdapter.OnItemClickListener() {
		@Override
		public void onClick(View view, int position) {
			try {
				// Any exception from looking up or starting the entry is printed and the tap is
				// ignored.
				CoinExchangeEntity entity = adapter.getItem(position);
				Intent intent = new Intent(CoinExchangeRecordActivity.this,
						CoinExchangeStatusActivity.class);
				intent.putExtra("extra_entity", entity);
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/*
	 * 获取金币兑换记录
	 */
	private void getCoinExchangeRecord(final int page) {
		final int defaultPageSize = 20;
		// Page n skips (n-1)*20 records, sorted newest first by CreateTime. For example, page 3
		// gives $skip=40&$top=20.
		String url = String.format(
				"%s%s?$skip=%s&$top=%s&$orderby=CreateTime desc",
				"http://office.example:8866/",
				"api/exchanges/my",
				(page - 1) * defaultPageSize, defaultPageSize);
		AsyncHttpClientUtil.get(this, url, new NormalHttpResponseHandler(this) {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers,
					byte[] responseBody, Object extraData) {
				try {
					List<CoinExchangeEntity> lstEntities = new ArrayList<CoinExchangeEntity>();
					// The body is decoded with the platform default charset and must be a
					// top-level JSON array.
					JSONArray jsonArray = new JSONArray(new String(responseBody));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = JSONUtil
								.getJSONObjectByIndex(jsonArray, i);
						CoinExchangeEntity entity = CoinExchangeEntity
								.parse(jsonObject.toString());
						// Entries whose parse returns null are dropped, and only parsed entries
						// count toward the page size below.
						if (entity != null)
							lstEntities.add(entity);
					}
					if (page == 1)
						adapter.clear();
					adapter.update(lstEntities);

					// Exactly 20 means more may remain. For example, 20 records gives false and 7
					// gives true. A final page of exactly 20 costs one more request, which returns
					// 0 records and sets this flag.
					isHasLoadedAll = defaultPageSize == lstEntities.size() ? false
							: true;
					nextPage = page + 1;

					// An empty result hides the whole refresh layout behind the empty-view text.
					if (adapter.getItemCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						swipeRefreshLayout.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						swipeRefreshLayout.setVisibility(View.VISIBLE);
					}
					
					// After a recovered failure, hiding the hint and setting mode BOTH re-enables
					// both gestures.
					if (llNetworkHintLayout.isShown()) {
						llNetworkHintLayout.setVisibility(View.GONE);
						swipeRefreshLayout.setMode(CusSwipeRefreshLayout.Mode.BOTH);
					}
					if (mProgress != null && mProgress.isShowing())
						mProgress.dismiss();
					// Only the indicator that started this request is stopped: refresh for page 1,
					// loading for later pages.
					if (page == 1) {
						if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
							swipeRefreshLayout.setRefreshing(false);
					} else {
						if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading())
							swipeRefreshLayout.setLoading(false);
					}
				} catch (JSONException e) {
					// On a parse error, only the stack trace is printed. The progress dialog and
					// the refresh or loading indicator are left as they are.
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error, Object extraData) {
				// HTTP 408 (request timeout) immediately re-requests the same page.
				if (statusCode == 408) {
					getCoinExchangeRecord(page);
				} else {
					// Status 0, 502 or 504 shows the network hint and disables swipe gestures.
					// Other failures keep the current list visible.
					if (statusCode == 0 || statusCode == 502 || statusCode == 504) {
						if(!llNetworkHintLayout.isShown()) {
							llNetworkHintLayout.setVisibility(View.VISIBLE);
							swipeRefreshLayout.setVisibility(View.GONE);
							swipeRefreshLayout
									.setMode(CusSwipeRefreshLayout.Mode.DISABLED);
						}
					}
					if (mProgress != null && mProgress.isShowing())
						mProgress.dismiss();
					if (page == 1) {
						if (mProgress != null && mProgress.isShowing())
							mProgress.dismiss();
						if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
							swipeRefreshLayout.setRefreshing(false);
					} else {
						if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading())
							swipeRefreshLayout.setLoading(false);
					}
				}
			}
		});
	}
}
