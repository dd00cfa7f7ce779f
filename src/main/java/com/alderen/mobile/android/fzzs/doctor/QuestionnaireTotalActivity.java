/*
 * Shows answer statistics for a single questionnaire. getQuestionnairesTotal reads the
 * questionnaire id and title from a bundle in the intent, shows a progress dialog and requests the
 * dashboard. The response handler dismisses that dialog and reads SendCount, CompleteCount and the
 * OptionCount object from the JSON. From these it builds the list adapter.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.QuestionnaireItemEntity;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.adapter.NQuestionTotalAdapter;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class QuestionnaireTotalActivity extends BaseActivity {
    private CusHeadView chHead;
    private ListView lvList;

    private CusLoadingProgress mProgress;

    private List<QuestionnaireItemEntity> list = new ArrayList<>();
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_questionnaire_total_layout);
        initControls();
        getQuestionnairesTotal();
    }

    private void initControls() {
        chHead = (CusHeadView) findViewById(R.id.n_questionnaire_total_layout_ch_head);
        lvList = (ListView) findViewById(R.id.n_questionnaire_total_layout_lv_list);

    }

    /**
     * 按钮单击事件
     *
     * @param view
     */
    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.common_head_layout_iv_left:
                finish();
                break;
        }
    }

    private void getQuestionnairesTotal() {
        // A 408 retry calls this method again, so any dialog that is still showing is dismissed
        // before a new one replaces it.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        mProgress = new CusLoadingProgress(this);

        // The id is read under "extra_current_position" and the title under "extra_data", both
        // inside the "extra_entity" bundle. If that bundle is missing, no request is sent.
        if (getIntent() != null && getIntent().hasExtra("extra_entity")) {
            Bundle data = getIntent().getBundleExtra("extra_entity");
            String questionnaireId = data.getString("extra_current_position");
            title = data.getString("extra_data");
            String url = String.format("%s/QuestionnaireDashboard/%s",
                    "http://office.questionnaire.example:8866/api/Questionnaire", questionnaireId);
            AsyncHttpClientUtil.get(this, url, getQuestionnairesTotalResponseHandler);
        }

        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    private NormalHttpResponseHandler getQuestionnairesTotalResponseHandler = new NormalHttpResponseHandler() {
        @Override
        public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable, Object extra) {
            // A 408 reruns the whole method, so the intent is read again and a fresh dialog is
            // shown.
            if (HttpStatus.SC_REQUEST_TIMEOUT == statusCode) {
                getQuestionnairesTotal();
            } else {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                Toast.makeText(QuestionnaireTotalActivity.this, "获取问卷统计失败，状态码:"
                        + statusCode + ",原因:" + throwable.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object extra) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }

            // Only 200 and 201 build the list. Other success codes leave the screen without an
            // adapter.
            if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_CREATED == statusCode) {
                try {
                    JSONObject results = JSONUtil.getJSONObject(new String(responseBody));
                    // Both counts stay "0" when their keys are missing from the response.
                    String SendCount = "0";
                    String CompleteCount = "0";
                    if (results != null && results.has("SendCount")) {
                        SendCount = JSONUtil.getJSONValue(results, "SendCount");
                    }
                    if (results != null && results.has("CompleteCount")) {
                        CompleteCount = JSONUtil.getJSONValue(results, "CompleteCount");
                    }
                    if (results != null && results.has("TextCountDic")) {
                        JSONUtil.getJSONValue(results, "TextCountDic");
                    }
                    if (results != null && results.has("OptionCount")) {
                        JSONObject optionCount = JSONUtil.getJSONObject(results, "OptionCount");
                        Log.d("json", optionCount.toString());
                        // Replaces the list with items parsed from the OptionCount object's JSON
                        // text. Without that key the list stays the empty one created at
                        // construction.
                        list = QuestionnaireItemEntity.parseDashBoard(optionCount.toString());
                    }

                    //设置适配器
                    NQuestionTotalAdapter adapter = new NQuestionTotalAdapter(QuestionnaireTotalActivity.this, list, lvList, title, SendCount, CompleteCount);
                    lvList.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
