/*
 * Shows a patient's case histories in a list that is filled in pages of 20, with pull-to-refresh
 * reloading from page 1 and scroll-to-end fetching the next page. onCreate reads the patient from
 * the intent, sets up the views, and asks for page 1. getCaseHistories is the only request path
 * for the initial load, refresh and load-more. Its callbacks update the shared fields isLoading,
 * isHasLoadedAll and nextPage, which the next load-more reads to decide whether to issue another
 * request. The adapter always keeps one blank item at index 0.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.CaseHistoryItemEntity;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.util.AsynHelper;
import com.alderen.mobile.android.base.lib.view.CusListLoadingResultView;
import com.alderen.mobile.android.fzzs.doctor.adapter.CaseHistoryAdapter;
import com.alderen.mobile.android.lib.view.CusSwipeRefreshLayout;
import com.alderen.mobile.android.lib.view.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class PersonCaseHistoryTreeActivity extends BaseActivity {
    private CusListLoadingResultView loadingResultView;
    private CusSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CaseHistoryAdapter adapter;
    private FriendEntity entity;
    /**
     * Set by onLoad before a next-page request and cleared when the response is handled, so
     * repeated scroll-to-end events can't start overlapping page requests; a 408 retry leaves it
     * set.
     */
    private boolean isLoading = false;
    /**
     * Becomes true once a page returns fewer or more than 20 rows. It blocks load-more until a
     * refresh resets it.
     */
    private boolean isHasLoadedAll = false;
    /**
     * Stays 0 until the first successful response, then holds page + 1. Because onLoad requires it
     * to be above 1, load-more does nothing before page 1 has arrived.
     */
    private int nextPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_case_history_tree_layout);

        // The entity's id becomes the patientId parameter of every request, and the same entity is
        // handed to the adapter.
        entity = (FriendEntity) getIntent().getExtras().getSerializable("extra_data");
        initViews();
        initData();
    }

    private void initViews() {
        try {
            loadingResultView = (CusListLoadingResultView) findViewById(R.id.person_case_history_tree_layout_cus_loading_result_panel);
            swipeRefreshLayout = (CusSwipeRefreshLayout) findViewById(R.id.person_case_history_tree_layout_swipe_refresh);
            swipeRefreshLayout.setColor(R.color.doctor_primary_theme_color, R.color.patient_primary_theme_color,
                                        R.color.common_swipelayout_red_color,
                R.color.common_swipelayout_orange_color);
            recyclerView = (RecyclerView) findViewById(R.id.person_case_history_tree_layout_list);

            swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
            swipeRefreshLayout.setOnLoadListener(onLoadListener);

            FullyLinearLayoutManager manager = new FullyLinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initData() {
        try {
            adapter = new CaseHistoryAdapter(this, entity);
            // Seeding one blank item means an item count of 1 later stands for "no real rows",
            // which is the test that shows the empty view.
            List<CaseHistoryItemEntity> lstDefault = new ArrayList<>();
            lstDefault.add(new CaseHistoryItemEntity());
            adapter.update(lstDefault);
            recyclerView.setAdapter(adapter);

            getCaseHistories(1);

            if (null != loadingResultView && !loadingResultView.isLoading()) {
                loadingResultView.startLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Event
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.common_head_layout_iv_left:
                finish();
                break;
        }
    }
    //endregion

    //region Event
    private CusSwipeRefreshLayout.OnRefreshListener onRefreshListener = new CusSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Hides an empty view left from a previous load so the list area is visible while page
            // 1 is fetched again.
            if (loadingResultView.isShowEmptyView()) {
                loadingResultView.hideEmptyView();
            }

            // Clearing the flag lets load-more work again if the refreshed page 1 comes back full.
            isHasLoadedAll = false;
            getCaseHistories(1);
        }
    };

    private CusSwipeRefreshLayout.OnLoadListener onLoadListener = new CusSwipeRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // Example: after page 2 returned 20 rows, nextPage is 3 and isHasLoadedAll is false,
            // so page 3 is requested.
            if (!isHasLoadedAll && !isLoading && nextPage > 1) {
                isLoading = true;
                getCaseHistories(nextPage);
            } else {
                // No request is made on this path, so the footer spinner is dismissed here;
                // nothing else would stop it.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading()) {
                    swipeRefreshLayout.setLoading(false);
                }
            }
        }
    };
    //endregion

    //region Private Methods
    private void getCaseHistories(int page) {
        try {
            // Paging is by offset: page 3 gives $skip=40 and $top=20, newest CreateTime first.
            AsyncHttpClientUtil.get(this, String.format("%s/GetListByDoctor?patientId=%s&$skip=%s&$top=%s&$orderby=CreateTime desc",
                "http://api.example:8866/api/CaseLibrary", entity.getId(), (page - 1) * 20, 20), new NormalHttpResponseHandler(this) {
                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                    // The raw body is converted into a list by this helper task, and the result
                    // arrives in back() below.
                    AsynHelper helper = new AsynHelper(PersonCaseHistoryTreeActivity.this, 295);
                    helper.setOnTaskFinishedListener(new AsynHelper.TaskFinishedListener() {
                        @Override
                        public void back(Object object) {
                            List<CaseHistoryItemEntity> lstDatas = (List<CaseHistoryItemEntity>) object;
                            // Only a page-1 load clears existing rows, keeping the blank item that
                            // row 0 (the header) stands on. When the adapter holds just that item,
                            // it is not cleared.
                            if (page == 1 && adapter.getItemCount() > 1) {
                                adapter.clear();
                                adapter.getData().add(new CaseHistoryItemEntity());
                            }
                            adapter.update(lstDatas);
                            // Example: a page with 13 rows sets this true and ends paging; a page
                            // with exactly 20 leaves it false, so one more request follows even if
                            // that page turns out empty.
                            isHasLoadedAll = 20 != lstDatas.size();
                            isLoading = false;
                            nextPage = page + 1;

                            // A count of 1 means only the blank seed item is present, so the empty
                            // view replaces the stopped loading view.
                            if (adapter.getItemCount() == 1) {
                                if (loadingResultView != null) {
                                    loadingResultView.showEmptyView();
                                }
                            } else {
                                if (loadingResultView != null && loadingResultView.isLoading()) {
                                    loadingResultView.stopLoading();
                                }
                            }

                            // Page 1 comes from the initial load or a pull-to-refresh, so it stops
                            // the refresh spinner; later pages stop the load-more footer.
                            if (page == 1) {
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

                    // On these versions the task runs on its own cached thread pool rather than
                    // the default executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        helper.executeOnExecutor(
                            Executors.newCachedThreadPool(), new Object[]{responseBody});
                    } else {
                        helper.execute(new Object[]{responseBody});
                    }
                }

                @Override
                public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                    // request timeout: retry the same page
                    if (statusCode == 408) {
                        getCaseHistories(page);
                    } else {
                        // Only non-timeout failures end the load; they reset isLoading so a later
                        // scroll-to-end can try again.
                        isLoading = false;
                        if (loadingResultView != null && loadingResultView.isLoading()) {
                            loadingResultView.stopLoading();
                        }
                        if (page == 1) {
                            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading()) {
                                swipeRefreshLayout.setLoading(false);
                            }
                        }

                        // The empty view appears only if no real rows were loaded before this
                        // failure.
                        if (adapter.getItemCount() == 1) {
                            if (loadingResultView != null) {
                                loadingResultView.showEmptyView();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion
}
