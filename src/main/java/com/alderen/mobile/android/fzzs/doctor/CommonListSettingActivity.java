/*
 * Lists consulting types or quick replies from a web service and lets the user add, edit and
 * delete them. The mode read from the intent picks the title, the endpoint and the JSON field name
 * used by every request below. Adding and editing go through CommonAddForSettingActivity, started
 * for a result. onActivityResult reads the action back from the returned intent and sends a POST
 * or a PUT, while a long press asks for confirmation and then sends a DELETE. Every request shows
 * the shared loading dialog, updates the adapter on success, dismisses the dialog, and repeats
 * itself on a 408 timeout.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.CommonSettingItemEntity;
import com.alderen.mobile.android.base.lib.util.AsynHelper;
import com.alderen.mobile.android.base.lib.view.CommonActionDialog;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.adapter.CommonSettingAdapter;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;
import com.alderen.mobile.android.lib.view.FullyLinearLayoutManager;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 常用收集设置界面
 *
 */
public class CommonListSettingActivity extends BaseActivity {

    /**
     * These are the mode extra key and its two values. Because 0 is also an int field's default, a
     * missing extra means the consulting-type list.
     */
    public static final String COMMON_LIST_SETTING_ACTION = "common_list_setting_action";
    public static final int COMMON_LIST_SETTING_ACTION_CHECK_PROJECT = 0x000;
    public static final int COMMON_LIST_SETTING_ACTION_QUICK_REPLY = 0x001;

    private RecyclerView recyclerView;
    private CommonSettingAdapter adapter;
    private CusHeadView chHead;
    private SharedPreferences preferences;
    private CusLoadingProgress mProgress;

    /**
     * Set once in onCreate and read by every request to pick the endpoint and the JSON field.
     */
    private int currentAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_setting_layout);
        Intent intent = this.getIntent();
        if (intent.hasExtra(COMMON_LIST_SETTING_ACTION)) {
            currentAction = intent.getIntExtra(COMMON_LIST_SETTING_ACTION, COMMON_LIST_SETTING_ACTION_CHECK_PROJECT);
        }
        initViews();
    }


    private void initViews() {
        mProgress = new CusLoadingProgress(CommonListSettingActivity.this);
        chHead = (CusHeadView) this.findViewById(R.id.common_list_setting_layout_ch_head);
        // The user id stored in these preferences is sent as doctorId when loading consulting
        // types.
        preferences = getSharedPreferences("session_table", Context.MODE_PRIVATE);
        recyclerView = (RecyclerView) this.findViewById(R.id.common_list_setting_layout_recyclerview);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new CommonSettingAdapter(this);
        // The listener fields are set by field initialisers, which run before onCreate, so they
        // are already non-null here.
        adapter.setOnItemClickListener(onItemClickListener);
        adapter.setOnItemLongClickListener(onItemLongClickListener);
        recyclerView.setAdapter(adapter);
        if (currentAction == COMMON_LIST_SETTING_ACTION_QUICK_REPLY) {
            chHead.getTvTitle().setText(R.string.setting_quick_reply_setting);
        }
        // Loading starts only once the adapter is attached, because the success callback writes
        // into it.
        initData();
    }


    /**
     * 添加条目
     */
    public void onClickListener(View v) {
        try {
            // The left header icon closes the screen. The right header text opens the edit screen
            // in add mode, with a title that matches the current list.
            if (v.getId() == R.id.common_head_layout_iv_left) {
                finish();
            } else if (v.getId() == R.id.common_head_layout_tv_right) {
                Intent intent = new Intent();
                intent.setClass(CommonListSettingActivity.this, CommonAddForSettingActivity.class);
                if (currentAction == COMMON_LIST_SETTING_ACTION_QUICK_REPLY) {
                    intent.putExtra(CommonAddForSettingActivity.TITLE, CommonListSettingActivity.this.getString(R.string.setting_quick_reply_setting));
                } else {
                    intent.putExtra(CommonAddForSettingActivity.TITLE, CommonListSettingActivity.this.getString(R.string.setting_check_item_setting));
                }
                intent.putExtra(CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_ACTION, CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_ACTION_ADD);
                CommonListSettingActivity.this.startActivityForResult(intent, CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_REQUEST_CODE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void initData() {
        // Consulting types are filtered by the stored user id, falling back to "0" when none is
        // saved. The quick-reply list is fetched without an id.
        String url = String.format("%s/GetList?doctorId=%s", "http://service.example:8866/api/ConsultingType", preferences.getString("user_id", "0"));
        if (currentAction == COMMON_LIST_SETTING_ACTION_QUICK_REPLY) {
            url = String.format("%s/GetList", "http://service.example:8866/api/QuickReply");
        }
        AsyncHttpClientUtil.get(CommonListSettingActivity.this, url, new NormalHttpResponseHandler(this) {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                // Only 200 and 201 count as success. The body is parsed on a background task, and
                // the callback below fills the adapter and closes the loading dialog.
                if (statusCode == 200 || statusCode == 201) {
                    AsynHelper helper = new AsynHelper(CommonListSettingActivity.this, 290);
                    helper.setOnTaskFinishedListener(new AsynHelper.TaskFinishedListener() {
                        @Override
                        public void back(Object object) {
                            adapter.update((List<CommonSettingItemEntity>) object);
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    // executeOnExecutor is only called on API level 11 and above; older devices
                    // take the plain execute path.
                    if (Build.VERSION.SDK_INT < 11) {
                        helper.execute(responseBody);
                    } else {
                        helper.executeOnExecutor(Executors.newCachedThreadPool(), responseBody);
                    }
                }
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                // A 408 timeout issues the same request again, and any other failure just closes
                // the loading dialog.
                if (statusCode == 408) {
                    initData();
                } else {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                }
            }
        });
        // The dialog is shown after the request is queued, and the isShowing check keeps a retry
        // from showing it a second time.
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }


    private CommonSettingAdapter.OnItemClickListener onItemClickListener = new CommonSettingAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            CommonSettingItemEntity itemEntity = adapter.getItem(position);
            // Only items with a creator open for editing; a tap on an item without one is ignored.
            // The row position travels with the intent so the result can replace the same row.
            if (itemEntity.getCreator() != null) {
                Intent intent = new Intent();
                intent.setClass(CommonListSettingActivity.this, CommonAddForSettingActivity.class);
                if (currentAction == COMMON_LIST_SETTING_ACTION_QUICK_REPLY) {
                    intent.putExtra(CommonAddForSettingActivity.TITLE, CommonListSettingActivity.this.getString(R.string.setting_quick_reply_setting));
                } else {
                    intent.putExtra(CommonAddForSettingActivity.TITLE, CommonListSettingActivity.this.getString(R.string.setting_check_item_setting));
                }
                intent.putExtra(CommonAddForSettingActivity.EXTRAS, itemEntity);
                intent.putExtra(CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_ACTION, CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_ACTION_MODIFY);
                intent.putExtra(CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_POSITION, position);
                CommonListSettingActivity.this.startActivityForResult(intent, CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_REQUEST_CODE);
            }
        }
    };


    private CommonSettingAdapter.OnItemLongClickListener onItemLongClickListener = new CommonSettingAdapter.OnItemLongClickListener() {
        @Override
        public void onLongClickListener(View view, int position) {
            CommonActionDialog dialog = new CommonActionDialog(CommonListSettingActivity.this);
            // The position is stored in the dialog as its callback argument and comes back to the
            // confirm and cancel listeners as an Object.
            dialog.setCallbackArgs(position);
            dialog.show();
            dialog.setContent(CommonListSettingActivity.this.getString(R.string.delete_hint));
            dialog.setOnSureActionExecuteDialogUpdateClickListener(onDeleteRequestListener);
            dialog.setOnCancelClickListener(onCancelDeleteRequestListener);
        }
    };


    private CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener onDeleteRequestListener = new CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener() {
        @Override
        public void onClick(Object args) {
            // The argument is the Integer position that the long-click listener set on the dialog.
            delete((Integer) args);
        }
    };

    private CommonActionDialog.OnCancelClickListener onCancelDeleteRequestListener = new CommonActionDialog.OnCancelClickListener() {
        @Override
        public void onClick(Object args) {
            // Cancelling deletes nothing and only redraws the rows.
            adapter.notifyDataSetChanged();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned intent is the one this screen sent, so its action extra says whether the
        // entry is new or edited. A missing action counts as an edit.
        if (requestCode == CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            int action = data.getIntExtra(CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_ACTION, CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_ACTION_MODIFY);
            switch (action) {
                case CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_ACTION_ADD:
                    add(data);
                    break;
                case CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_ACTION_MODIFY:
                    update(data);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Posts a new entry built from the result intent. The adapter changes only after the server
     * answers with an id.
     */
    private void add(final Intent intent) {
        StringEntity params = null;
        try {
            CommonSettingItemEntity checkItemEntity = (CommonSettingItemEntity) intent.getSerializableExtra(CommonAddForSettingActivity.EXTRAS);
            // Quick replies send their text as "Content", and consulting types send it as "Name".
            JSONObject args = new JSONObject();
            if (currentAction == COMMON_LIST_SETTING_ACTION_QUICK_REPLY) {
                args.put("Content", checkItemEntity.getName());
            } else {
                args.put("Name", checkItemEntity.getName());
            }
            params = new StringEntity(args.toString(), "utf-8");
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://service.example:8866/api/ConsultingType";
        if (currentAction == COMMON_LIST_SETTING_ACTION_QUICK_REPLY) {
            url = "http://service.example:8866/api/QuickReply";
        }

        // The intent is passed to the handler as its argument, so a timeout retry can call add
        // with it again.
        AsyncHttpClientUtil.post(this, url, params, new NormalHttpResponseHandler(this, CommonListSettingActivity.this.getMainLooper(), intent) {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                if (statusCode == 200 || statusCode == 201) {
                    CommonSettingItemEntity checkItemEntity = (CommonSettingItemEntity) intent.getSerializableExtra(CommonAddForSettingActivity.EXTRAS);
                    // The new row takes its id from the "Id" field of the response JSON, so a body
                    // of {"Id":12} gives the entity id 12. The entity is then inserted at the top
                    // and the list scrolls there.
                    checkItemEntity.setId(Integer.valueOf(JSONUtil.getJSONValue(JSONUtil.getJSONObject(new String(responseBody)), "Id")));
                    adapter.add(checkItemEntity, 0);
                    adapter.notifyItemInserted(0);
                    recyclerView.smoothScrollToPosition(0);
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                }
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                if (statusCode == 408) {
                    add((Intent) args);
                } else {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                }
            }
        });
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }


    /**
     * 修改
     *
     * @param intent
     */
    private void update(final Intent intent) {
        StringEntity params = null;
        // The entity is read outside the try block because the URL and the success callback both
        // need its id.
        final CommonSettingItemEntity checkItemEntity = (CommonSettingItemEntity) intent.getSerializableExtra(CommonAddForSettingActivity.EXTRAS);
        try {
            JSONObject args = new JSONObject();
            args.put("Id", checkItemEntity.getId());
            if (currentAction == COMMON_LIST_SETTING_ACTION_QUICK_REPLY) {
                args.put("Content", checkItemEntity.getName());
            } else {
                args.put("Name", checkItemEntity.getName());
            }
            params = new StringEntity(args.toString(), "utf-8");
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The id goes both in the JSON body and at the end of the path, so id 12 gives
        // QuickReply/12 or ConsultingType/12.
        String url = String.format("%s/%s", "http://service.example:8866/api/ConsultingType", checkItemEntity.getId());
        if (currentAction == COMMON_LIST_SETTING_ACTION_QUICK_REPLY) {
            url = String.format("%s/%s", "http://service.example:8866/api/QuickReply", checkItemEntity.getId());
        }

        AsyncHttpClientUtil.put(CommonListSettingActivity.this, url, params, new NormalHttpResponseHandler(this, CommonListSettingActivity.this.getMainLooper(), intent) {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                // The position is the one the list put into the edit intent. Every success
                // callback replaces that row, whatever its status code.
                int position = intent.getIntExtra(CommonAddForSettingActivity.COMMON_ADD_FOR_SETTING_POSITION, 0);
                adapter.update(position, checkItemEntity);
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                if (statusCode == 408) {
                    update((Intent) args);
                } else {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                }
            }
        });
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }


    private void delete(final int position) {
        // The item is read from the adapter before the request so its id can build the path. The
        // row is removed only once the server answers.
        final CommonSettingItemEntity checkItemEntity = adapter.getItem(position);
        String url = String.format("%s/%s", "http://service.example:8866/api/ConsultingType", checkItemEntity.getId());
        if (currentAction == COMMON_LIST_SETTING_ACTION_QUICK_REPLY) {
            url = String.format("%s/%s", "http://service.example:8866/api/QuickReply", checkItemEntity.getId());
        }
        // The position is the handler argument, so a 408 retry deletes the same row index again.
        AsyncHttpClientUtil.delete(CommonListSettingActivity.this, url, new NormalHttpResponseHandler(this, CommonListSettingActivity.this.getMainLooper(), position) {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                adapter.delete(position);
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                if (statusCode == 408) {
                    delete((Integer) args);
                } else {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                }
            }
        });
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

}
