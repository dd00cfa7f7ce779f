/*
 * Shows the doctor's questionnaires as a paged list with pull-to-refresh, fetching 20 at a time
 * with the newest first. initViews connects the swipe layout's refresh and load-more listeners and
 * the adapter, then initLoad asks for page 1. Each successful response is handed to an AsynHelper,
 * whose callback fills the adapter and updates nextPage and isHasLoadedAll, the two fields the
 * load-more listener reads. Tapping a row opens the edit screen and the header button opens the
 * add screen; a RESULT_OK from either reloads page 1. Failures stop the spinners, and gateway
 * errors or no response show a network-issue view with a reload button.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.QuestionnaireEntity;
import com.alderen.mobile.android.base.lib.util.AsynHelper;
import com.alderen.mobile.android.base.lib.view.CusListLoadingResultView;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.adapter.QuestionnaireAdapter;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.lib.view.CusSwipeRefreshLayout;
import com.alderen.mobile.android.lib.view.FullyLinearLayoutManager;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * 问卷列表。
 */
public class QuestionnaireListActivity extends BaseActivity {
    // 首页页码
    private static final int INITIAL_PAGE = 1;
    // 每页条数
    private static final int LIMIT_PAGE = 20;

    private CusSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CusListLoadingResultView loadingResultView;

    // 下一页页码
    private int nextPage;
    /**
     * Set after every successful page and cleared by pull-to-refresh; while true, load-more only
     * stops its indicator and sends no request.
     */
    private boolean isHasLoadedAll = false;

    // 适配器
    private QuestionnaireAdapter adapter;

    private CusLoadingProgress mProgress;

    /**
     * RecyclerView item单击事件监听器
     */
    private QuestionnaireAdapter.OnItemClickListener onItemClickListener = new QuestionnaireAdapter.OnItemClickListener() {
        // Sends the tapped questionnaire's id under "extra_data". Any exception while building the
        // intent, for example a position the adapter cannot resolve, is only printed, so the tap
        // does nothing.
        @Override
        public void onClick(View v, int position) {
            try {
                QuestionnaireEntity entity = adapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(QuestionnaireListActivity.this, QuestionnaireEditActivity.class);
                intent.putExtra("extra_data", entity.getId());
                intent.setAction("question_action");
                startActivityForResult(intent, 24577);
            
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnaire_layout);

        initViews();
        initLoad();
    }

    /**
     * 问卷列表加载
     */
    private void initLoad() {
        // The request is asynchronous, so the progress dialog shown next is still up when the
        // callback arrives and dismisses it.
        requestQuestionnaire(INITIAL_PAGE);
        if(mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    private void initViews() {
        mProgress = new CusLoadingProgress(this);

        swipeRefreshLayout = (CusSwipeRefreshLayout) findViewById(R.id.questionnaire_layout_swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.questionnaire_layout_list);
        loadingResultView = (CusListLoadingResultView) findViewById(R.id
                .questionnaire_layout_cus_loading_result);

        swipeRefreshLayout.setColor(R.color.doctor_primary_theme_color,
                R.color.patient_primary_theme_color,
                R.color.common_swipelayout_red_color,
                R.color.common_swipelayout_orange_color);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setOnLoadListener(onLoadListener);

        // 自适应高度
        FullyLinearLayoutManager manager = new
                FullyLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);

        adapter = new QuestionnaireAdapter(this);
        adapter.setOnItemClickListener(onItemClickListener);

        recyclerView.setAdapter(adapter);
    }

    /**
     * page is 1-based and becomes an OData-style skip/top window: page 1 gives skip 0 and top 20,
     * and page 3 gives skip 40 and top 20.
     */
    private void requestQuestionnaire(final int page) {
        final String url = String.format("%s/DoctorQuestionnaires?$orderby=CreateTime desc &$skip=%s&$top=%s",
                "http://office.questionnaire.example:8866/api/Questionnaire",
                (page - 1) * LIMIT_PAGE,
                LIMIT_PAGE);
        AsyncHttpClientUtil.get(this, url, new NormalHttpResponseHandler(this) {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object data) {
                final AsynHelper helper = new AsynHelper(QuestionnaireListActivity.this, 260);
                helper.setOnTaskFinishedListener(new AsynHelper.TaskFinishedListener() {
                    @Override
                    public void back(Object object) {
                        @SuppressWarnings("unchecked")
                        List<QuestionnaireEntity> lstData = (List<QuestionnaireEntity>) object;

                        // Only a page-1 result replaces the rows; later pages are appended.
                        // Because the clear happens here, the old rows stay on screen until the
                        // new first page has arrived.
                        if (INITIAL_PAGE == page) {
                            adapter.clear();
                        }
                        adapter.update(lstData);

                        // A full page of 20 may have more behind it, so loading continues; 7 items
                        // mean the end was reached. If the last page is exactly 20 items long, the
                        // next request returns 0 items and only then is the flag set.
                        isHasLoadedAll = LIMIT_PAGE != lstData.size();
                        nextPage = page + 1;

                        // The empty view replaces the whole swipe layout only when the adapter
                        // holds no rows after the update.
                        if (adapter.getItemCount() == 0) {
                            loadingResultView.showEmptyView();
                            swipeRefreshLayout.setVisibility(View.GONE);
                        } else {
                            loadingResultView.hideEmptyView();
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                        }

                        if (loadingResultView.isShowNetworkIssueView()) {
                            loadingResultView.hideNetworkIssue();
                        }
                        if(mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        // Only the indicator that started this request is stopped: refresh for
                        // page 1, load-more for later pages.
                        if (INITIAL_PAGE == page) {
                            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading()) {
                                swipeRefreshLayout.setLoading(false);
                            }
                        }
                    }
                });

                // The raw response bytes are the helper's only input, and back() receives the
                // parsed list. From API 11 the helper is run on a cached thread pool.
                if (Build.VERSION.SDK_INT >= 11) {
                    helper.executeOnExecutor(Executors.newCachedThreadPool(), new Object[]{responseBody});
                } else {
                    helper.execute(new Object[]{responseBody});
                }
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable, Object data) {
                // On HTTP 408 the same page is requested again at once, and the indicators keep
                // running.
                if (HttpStatus.SC_REQUEST_TIMEOUT == statusCode) {
                    requestQuestionnaire(page);
                } else {
                    // A status of 0 means no HTTP response arrived. Together with 502 and 504 it
                    // shows the network-issue view, whose reload button leads to onClickListener.
                    // Other failures only stop the indicators.
                    if (HttpStatus.SC_GATEWAY_TIMEOUT == statusCode
                            || HttpStatus.SC_BAD_GATEWAY == statusCode
                            || statusCode == 0
                            ) {
                        if (!loadingResultView.isShowNetworkIssueView()) {
                            loadingResultView.showNetworkIssue();
                        }
                    }
                    if(mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    if (INITIAL_PAGE == page) {
                        if(mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading()) {
                            swipeRefreshLayout.setLoading(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * 刷新事件监听器
     */
    private CusSwipeRefreshLayout.OnRefreshListener onRefreshListener = new CusSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting nextPage to 1 also blocks load-more, which needs nextPage > 1, until the
            // refreshed first page has arrived.
            isHasLoadedAll = false;
            nextPage = INITIAL_PAGE;
            requestQuestionnaire(INITIAL_PAGE);
        }
    };

    /**
     * 加载更多事件监听器
     */
    private CusSwipeRefreshLayout.OnLoadListener onLoadListener = new CusSwipeRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // nextPage is 0 before any successful load and 1 during a refresh, so load-more only
            // runs after at least one page has been received.
            if (!isHasLoadedAll && nextPage > 1) {
                requestQuestionnaire(nextPage);
            } else {
                if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading()) {
                    swipeRefreshLayout.setLoading(false);
                }
            }
        }
    };

    /**
     * 按钮单击事件
     * @param view
     */
    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.common_head_layout_iv_left:
                finish();
                break;

            case R.id.common_head_layout_tv_right:
                Intent intent = new Intent();
                intent.setClass(this, QuestionnaireAddActivity.class);
                startActivityForResult(intent, Constants.ADD_QUESTIONNAIRE_CODE);
                break;

            case R.id.common_list_loading_result_hint_layout_btn_reload:
                // A nextPage of 0 means nothing has loaded yet, so page 1 is requested; otherwise
                // the request is for the page after the last one loaded.
                requestQuestionnaire(nextPage == 0 ? INITIAL_PAGE : nextPage);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen started from here that returns RESULT_OK
        // triggers a reload from page 1.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // 问卷添加或编辑回调
                requestQuestionnaire(INITIAL_PAGE);
                break;

            default:
                break;
        }
    }
}
