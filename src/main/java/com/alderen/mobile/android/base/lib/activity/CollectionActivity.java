/*
 * Shows a paged list of one user's collection items fetched from a REST endpoint, with
 * pull-to-refresh and load-more. getCollections builds the request: a refresh asks for the newest
 * PAGENUM items, while a later load asks only for items whose Id is below minServerId, the id of
 * the last item already received, so pages chain by id instead of by skip count. Parsed
 * CollectionEntity rows are appended to the adapter, which a refresh clears first. Tapping an
 * image of category 1 or 3 opens PhotoViewActivity, and a long press offers a delete that calls
 * DELETE and removes the row on status 200. Requests that fail with status 408 are reissued with
 * the same arguments.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.adapter.CollectionAdapter;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;
import com.alderen.mobile.android.base.lib.entity.CollectionEntity;
import com.alderen.mobile.android.base.lib.view.CommonDialog;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.view.CusSwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActivity extends BaseActivity implements CusSwipeRefreshLayout.OnRefreshListener, CusSwipeRefreshLayout.OnLoadListener{

    private CusSwipeRefreshLayout swipeRefreshLayout;
    private ListView lvCollections;
    /**
     * Set only when the intent carries "extra_data"; if it stays null, String.format writes "null"
     * into the request URLs.
     */
    private String userId;
    /**
     * Page size, sent as the $top query parameter.
     */
    private final int PAGENUM = 10;
    /**
     * Id of the last item of the most recent non-empty page; null makes the next fetch start from
     * the newest items.
     */
    private String minServerId = null;
    public static final int MSG_CODE_NOTIFICATION = 0x101;
    private CollectionAdapter adapter;
    private CommonDialog deleteCollection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout);
        try {
            // Without this extra, init still runs and requests the list with a null userId.
            if (getIntent().hasExtra("extra_data")) {
                userId = getIntent().getStringExtra("extra_data");
            }
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        swipeRefreshLayout = (CusSwipeRefreshLayout) findViewById(R.id.collection_layout_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnLoadListener(this);
        // Four color resources for the refresh indicator's animation.
        swipeRefreshLayout.setColor(R.color.doctor_primary_theme_color, R.color.patient_primary_theme_color, R.color.common_swipelayout_red_color, R.color.common_swipelayout_orange_color);
        lvCollections = (ListView)findViewById(R.id.collection_layout_listview);
        getCollections(true);
        adapter = new CollectionAdapter(this, lvCollections, null);
        adapter.setImageOnClickListener(onImageClickListener);
        lvCollections.setAdapter(adapter);
        lvCollections.setOnItemLongClickListener(onItemLongClickListener);

    }

    @Override
    public void onRefresh() {
        // A pull-down refresh resets paging and replaces the whole list.
        getCollections(true);
    }

    @Override
    public void onLoad() {
        getCollections(false);
        // The load-more indicator is cleared as soon as the request is issued; the refresh spinner
        // that getCollections turns on is what stays visible until the response arrives.
        swipeRefreshLayout.setLoading(false);
    }

    public void onClickListener(View v) {
        if (v.getId() == R.id.common_head_layout_iv_left) {
            finish();
        }
    }

    private void getCollections(final boolean isRefreshData) {

        // Turns the spinner on only if it is not already spinning, so a pull-down refresh that
        // already shows it is left alone.
        if (swipeRefreshLayout != null) {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);

            }
        }

        String url;
        // A later page filters by id instead of skipping: if the last page ended at id 57, the
        // query carries "Id lt 57", $skip=0 and $top=10.
        if (!isRefreshData && minServerId != null) {
            url = String.format("%s/GetList?userId=%s&$filter=Id lt %s &$orderby=CreateTime desc &$skip=%s&$top=%s", "http://api.server.example:8866/api/Collection", userId, minServerId, 0, PAGENUM);
        } else {
            // A refresh, or a load before any page has set minServerId, takes this branch and
            // clears the paging bound.
            minServerId = null;
            url = String.format("%s/GetList?userId=%s &$orderby=CreateTime desc &$skip=%s&$top=%s", "http://api.server.example:8866/api/Collection", userId, 0, PAGENUM);
        }

        AsyncHttpClientUtil.get(this, url, new NormalHttpResponseHandler() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                // Only 200 and 201 are parsed; other codes reaching this handler just stop the
                // spinner.
                if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED){
                    try {
                        // Clearing happens before parsing, so a refresh that returns an empty
                        // array also empties the list.
                        if (isRefreshData) {
                            adapter.clear();
                        }
                        JSONArray collectionArray = JSONUtil.getJSONArray(new String(responseBody));
                        if(collectionArray != null && collectionArray.length() > 0){
                            List<CollectionEntity> list = new ArrayList<CollectionEntity>();
                            for(int i = 0; i < collectionArray.length(); i++){
                                JSONObject collectionObj = JSONUtil.getJSONObjectByIndex(collectionArray, i);
                                CollectionEntity collectionEntity = CollectionEntity.jsonToEntity(collectionObj);
                                list.add(collectionEntity);
                            }
                            // The last row of this page becomes the lower bound for the next load;
                            // an empty page leaves the previous bound in place.
                            minServerId = list.get(list.size() -1).getId();
                            adapter.loadItems(list);
                        }
                        if (swipeRefreshLayout != null) {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    } catch (Exception e) {

                    }

                }else {
                    if (swipeRefreshLayout != null) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }

            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                // A 408 timeout reissues the same fetch, keeping refresh or load-more; any other
                // failure only stops the spinner.
                if (statusCode == 408) {
                    getCollections(isRefreshData);
                } else {
                    if (swipeRefreshLayout != null) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
        });


    }

    private View.OnClickListener onImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is parsed as the row's index into the adapter; a non-numeric tag throws and
            // is logged by the outer catch.
            if (v.getTag() != null) {
                try {
                    int pos = Integer.valueOf(v.getTag()
                            .toString());
                    CollectionEntity collectionEntity = adapter.getItem(pos);

                    // Only categories 1 and 3 open the image viewer; taps on images of other
                    // categories do nothing.
                    if (collectionEntity.getCategory() == 1 || collectionEntity.getCategory() == 3) {

                        try {
                            // The viewer takes a list under "imagelist", so the single image URL
                            // is wrapped in a one-element ArrayList, which is Serializable.
                            List<AttachEntity> lstImageItems = new ArrayList<AttachEntity>();
                            AttachEntity composeMessageImageItem = new AttachEntity();
                            composeMessageImageItem.setAttachUrl(collectionEntity.getImageUrl());
                            lstImageItems.add(composeMessageImageItem);
                            Intent intent = new Intent();
                            intent.setClass(CollectionActivity.this,
                                    PhotoViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(
                                    "imagelist", (Serializable) lstImageItems);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } catch (Exception ex) {
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {
            // One-item dialog whose only entry is the delete action.
            deleteCollection = new CommonDialog(CollectionActivity.this, -1,
                    new String[]{getString(R.string.delete)});
            deleteCollection
                    .setCommonDialogItemListener(new CommonDialog.CommonDialogItemListener() {

                        @Override
                        public void back(int positon) {
                            // The ListView position less its header rows is the adapter index.
                            // The dialog's own index, positon, is not used.
                            deleteCollection(position - lvCollections.getHeaderViewsCount());
                        }
                    });

            deleteCollection.show();

            // The title is hidden after show(), once the dialog is on screen.
            deleteCollection.hideTitle();
            // Returning true consumes the long press so no ordinary item click follows it.
            return true;
        }
    };

    /**
     * Looks up the entity at position when the call is made and sends DELETE with its id and
     * userId. The spinner stops on any success callback, but the row is removed only on status
     * 200. A 408 timeout calls this method again with the same position, which looks the entity up
     * afresh.
     */
    private void deleteCollection(final int position) {
        if (swipeRefreshLayout != null) {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
        CollectionEntity entity = adapter.getItem(position);
        AsyncHttpClientUtil.delete(this, String.format("%s/%s?userId=%s", "http://api.server.example:8866/api/Collection", entity.getId(), userId),
                new NormalHttpResponseHandler(this) {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                        if (swipeRefreshLayout != null) {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                        if (statusCode == 200) {

                            adapter.remove(position);
                        }
                    }

                    @Override
                    public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                        if (statusCode == 408) {
                            deleteCollection(position);
                        } else {
                            if (swipeRefreshLayout != null) {
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        }
                    }
                });

    }
}
