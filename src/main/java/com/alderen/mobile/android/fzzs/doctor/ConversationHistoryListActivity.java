/*
 * Lists a user's past conversation topics, 20 per page, and opens a topic's messages when one is
 * tapped. The topic passed in by the caller supplies the user id for each paged HTTP request. A
 * successful response is handed to AsynHelper, and the resulting list either replaces the rows
 * (page 1) or is appended to them, which advances nextPage and isHasLoadedAll. Pull-down restarts
 * at page 1 and pull-up requests nextPage. Network-type failures swap the list for a hint with a
 * reload button, and the next success swaps them back. Both callbacks stop whichever indicator
 * matches the page: the refresh spinner for page 1, the load spinner for later pages.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.ConversationTopicEntity;
import com.alderen.mobile.android.base.lib.util.AsynHelper;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.adapter.ConversationHistoryAdapter;
import com.alderen.mobile.android.lib.view.CusSwipeRefreshLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class ConversationHistoryListActivity extends AppCompatActivity
{
    private ConversationHistoryAdapter adapter;

    private RecyclerView recyclerView;

    private CusSwipeRefreshLayout swipeRefreshLayout;
    private View llNetworkHintLayout;

    private CusLoadingProgress mProgress;

    private View tvNoData;

    /**
     * Topic received in extra_data; getData reads its creator's id without a null check, so the
     * screen needs this extra to be present.
     */
    private ConversationTopicEntity entity;

    private boolean isLoading = false;
    /**
     * Set when a page returns fewer than 20 items, which stops further pull-up loads until the
     * next refresh.
     */
    private boolean isHasLoadedAll = false;

    /**
     * Stays 0 until the first page succeeds, then holds the page after the last one loaded; a
     * failed request leaves it unchanged.
     */
    private int nextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_history_list_layout);
        initViews();
        initData();

        // The first page is requested immediately. The progress dialog shown after the call is
        // dismissed by whichever callback runs.
        getData(1);
        if(mProgress != null && !mProgress.isShowing())
        {
            mProgress.show();
        }
    }

    private void initViews()
    {
        mProgress = new CusLoadingProgress(this);
        tvNoData = findViewById(R.id.conversation_history_list_layout_tv_nodata);
        llNetworkHintLayout = findViewById(R.id.conversation_history_list_layout_ll_network_hint);
        swipeRefreshLayout = (CusSwipeRefreshLayout) findViewById(R.id.conversation_history_list_layout_swipe_refresh);
        swipeRefreshLayout.setColor(R.color.doctor_primary_theme_color, R.color.patient_primary_theme_color, R.color.common_swipelayout_red_color, R.color.common_swipelayout_orange_color);
        recyclerView = (RecyclerView) findViewById(R.id.conversation_history_list_layout_lv_list);

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setOnLoadListener(onLoadListener);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);

        // Draws a grey divider of the list-item margin height under every row, including the last
        // one.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .color(getResources().getColor(R.color.common_grey_bg_color))
                .sizeResId(R.dimen.common_list_item_bottom_margin)
                .build());

    }

    private void initData()
    {
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("extra_data"))
        {
            entity = (ConversationTopicEntity) intent.getSerializableExtra("extra_data");
        }
        adapter = new ConversationHistoryAdapter(this);
        adapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void getData(final int page)
    {
        isLoading = true;
        // 20 items per page
        AsyncHttpClientUtil.get(this, String.format("%s/GetList?userId=%s&$filter=(ConsultingStatus eq '4' or ConsultingStatus eq '8' or ConsultingStatus eq '16')&$skip=%s&$top=%s&$orderby=LastReply/CreateTime desc",
                "http://service.example:8866/api/Consulting",entity.getCreateUser().getId(), (page-1)*20, 20),
                new NormalHttpResponseHandler(this)
        {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args)
            {
                // The raw body is handed to AsynHelper, whose finished callback receives it as a
                // list of topic entities.
                AsynHelper asynHelper = new AsynHelper(ConversationHistoryListActivity.this, 277);
                asynHelper.setOnTaskFinishedListener(new AsynHelper.TaskFinishedListener()
                {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void back(Object object)
                    {
                        List<ConversationTopicEntity> lstDatas = (List<ConversationTopicEntity>) object;

                        // Page 1 comes from the first load, a refresh or a reload, so it replaces
                        // the rows; later pages are appended.
                        if(page == 1)
                        {
                            adapter.clear();
                        }
                        adapter.update(lstDatas);
                        // A short page marks the end: 45 topics load as 20, 20 and 5, and only the
                        // third page sets this flag. With exactly 40 topics, one more pull-up
                        // returns 0 items before the flag is set.
                        isHasLoadedAll = 20 != lstDatas.size();
                        isLoading = false;
                        nextPage = page + 1;

                        // With no rows at all, the no-data view replaces the list.
                        if(adapter.getItemCount() == 0)
                        {
                            tvNoData.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            tvNoData.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                        }

                        // After a network failure the hint was showing and swiping was disabled; a
                        // success restores the list and re-enables both pull directions.
                        if(llNetworkHintLayout.isShown())
                        {
                            llNetworkHintLayout.setVisibility(View.GONE);
                            swipeRefreshLayout.setMode(CusSwipeRefreshLayout.Mode.BOTH);
                        }

                        if(mProgress != null && mProgress.isShowing())
                        {
                            mProgress.dismiss();
                        }

                        // Page 1 was started by a refresh, and any later page by a load, so only
                        // the matching indicator is cleared.
                        if(page == 1)
                        {
                            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                            {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                        else
                        {
                            if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading())
                            {
                                swipeRefreshLayout.setLoading(false);
                            }
                        }
                    }
                });
                // On API 11 and above the task runs on a new cached thread pool created for each
                // response; on older systems it uses the default execute.
                if(Build.VERSION.SDK_INT >= 11)
                {
                    asynHelper.executeOnExecutor(Executors.newCachedThreadPool(), responseBody);
                }
                else
                {
                    asynHelper.execute(responseBody);
                }
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args)
            {
                // A 408 timeout retries the same page at once through a new getData call, leaving
                // indicators running.
                if(statusCode == HttpStatus.SC_REQUEST_TIMEOUT)
                {
                    getData(page);
                }
                else
                {
                    // Status 0 (no response), 502 and 504 count as network problems: the hint with
                    // its reload button replaces the list, and swiping is disabled until a later
                    // success.
                    if(statusCode == 0 || statusCode == HttpStatus.SC_BAD_GATEWAY || statusCode == HttpStatus.SC_GATEWAY_TIMEOUT)
                    {
                        if (!llNetworkHintLayout.isShown())
                        {
                            llNetworkHintLayout.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                            swipeRefreshLayout.setMode(CusSwipeRefreshLayout.Mode.DISABLED);
                        }
                    }

                    if(mProgress != null && mProgress.isShowing())
                    {
                        mProgress.dismiss();
                    }

                    // As on success, the indicator that matches the requested page is stopped so
                    // the user can pull again.
                    if(page == 1)
                    {
                        if(mProgress != null && mProgress.isShowing())
                        {
                            mProgress.dismiss();
                        }
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                        {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    else
                    {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading())
                        {
                            swipeRefreshLayout.setLoading(false);
                        }
                    }
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public void onClickListener(View v)
    {
        switch (v.getId())
        {
            case R.id.common_head_layout_iv_left:
                finish();
                break;
            case R.id.common_network_issue_hint_layout_btn_reload:
                // The reload button retries nextPage, or page 1 when no page has loaded yet
                // (nextPage still 0).
                getData(nextPage == 0 ? 1 : nextPage);
                break;
        }
    }

    private ConversationHistoryAdapter.OnItemClickListener onItemClickListener = new ConversationHistoryAdapter.OnItemClickListener()
    {
        @Override
        public void onClick(View view, int position)
        {
            try
            {
                // Any exception while reading the tapped item or starting the screen is printed
                // instead of crashing.
                ConversationTopicEntity entity = adapter.getItem(position);

                Intent intentPub = new Intent(ConversationHistoryListActivity.this, ConversationContentListActivity.class);
                // Opens the conversation content screen with the tapped topic and an extra_from
                // value of 1.
                intentPub.putExtra("extra_from", 1);
                intentPub.putExtra("extra_data", entity);

                startActivity(intentPub);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    private CusSwipeRefreshLayout.OnRefreshListener onRefreshListener = new CusSwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // A refresh clears the end marker and starts again from page 1, whose success clears
            // the old rows.
            isHasLoadedAll = false;
            nextPage = 1;
            getData(nextPage);
        }
    };

    private CusSwipeRefreshLayout.OnLoadListener onLoadListener = new CusSwipeRefreshLayout.OnLoadListener()
    {
        @Override
        public void onLoad()
        {
            // Loads more only when at least one page has succeeded (nextPage > 1) and the last
            // page was full. Otherwise it just ends the pull-up spinner.
            if(!isHasLoadedAll && nextPage > 1)
            {
                getData(nextPage);
            }else{
                if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading())
                {
                    swipeRefreshLayout.setLoading(false);
                }
            }
        }
    };
}
