/*
 * Shows one doctor's profile: portrait, nickname, hospital and department. init reads the doctor
 * id string from "extra_current_position" and, when that extra exists, getDoctorInfo GETs the
 * record, shows a progress dialog and fills the views from the parsed FriendEntity. The calendar
 * item opens the doctor calendar screen through the application's toOtherActivity, passing the
 * same id as an int. showData is a second path that fills the same views straight from the
 * record's JSON keys.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.base.lib.view.CusTextItem;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorInforActivity extends BaseActivity {

    private CircleImageView ivPortrait;
    private TextView tvNickname;
    private CusTextItem ctHospital;
    private CusTextItem ctDepartment;
    private CusLoadingProgress mProgress;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_infor_layout);

        initControls();
        init();
    }

    private void initControls() {

        ivPortrait = (CircleImageView) findViewById(R.id.doctor_infor_layout_iv_portrait);
        tvNickname = (TextView) findViewById(R.id.doctor_infor_layout_tv_nickname);
        ctHospital = (CusTextItem) findViewById(R.id.doctor_infor_layout_ct_hospital);
        ctDepartment = (CusTextItem) findViewById(R.id.doctor_infor_layout_ct_department);
        // The calendar item gets the field listener declared below, which is separate from the
        // public onClickListener method that handles the head's back button.
        findViewById(R.id.doctor_infor_layout_ct_calendar_arragement)
                .setOnClickListener(onClickListener);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.doctor_infor_layout_ct_calendar_arragement) {
                ((FZZSApplication) getApplication())
                        .toOtherActivity(DoctorInforActivity.this,
                                Constants.TO_DOCTOR_CALENDAR,
                                ConvertUtil.strToInt(userId));
            }
        }
    };

    private void init() {

        mProgress = new CusLoadingProgress(this);

        if (getIntent() != null) {
            // Without this extra, no request is made and the views keep their layout content.
            if (getIntent().hasExtra("extra_current_position")) {
                userId = getIntent().getStringExtra("extra_current_position");
                // A non-empty id clears the calendar item's content text before the data loads.
                if (userId != null && !"".equals(userId)) {
                    ((CusTextItem) findViewById(R.id.doctor_infor_layout_ct_calendar_arragement))
                            .setContent("");
                }
                getDoctorInfo();
            }
        }

        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }


    }

    private void getDoctorInfo() {
        // The id goes through int conversion and back into the query, so the URL ends in "?id="
        // followed by the numeric form.
        int id = ConvertUtil.strToInt(userId);
        String url = String.format("%s?id" + "=%s",
                "http://api.server.example:8866/api/Account/Doctor", id);
        AsyncHttpClientUtil.get(this, url, new NormalHttpResponseHandler(this) {
            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                // A 408 timeout re-requests; each call reaches the show() at the end of this
                // method again. Other failures only dismiss the progress.
                if (statusCode == 408) {
                    getDoctorInfo();
                } else {
                    if (mProgress != null
                            && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                }


            }

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                JSONObject response = null;
                if (mProgress != null
                        && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // Only 200 is parsed; any other code in this handler, including 201, ends in the
                // error toast.
                if (statusCode == HttpStatus.SC_OK) {
                    JSONObject jsonObject = JSONUtil.getJSONObject(new String(responseBody));
                    try {
                        FriendEntity friendEntity = FriendEntity.getInfoOfPatientEntity(jsonObject);
                        tvNickname.setText(friendEntity.getNickname());
                        // The portrait path from the record is appended to the image host's base
                        // URL.
                        String headUrl = String.format("%s%s", "http://api.server.example:8855/", friendEntity.getPortraitUrl());
                        Utils.loadPortrait(DoctorInforActivity.this, ivPortrait, "", headUrl);
                        ctDepartment.setContent(friendEntity.getDepartment());
                        ctHospital.setContent(friendEntity.getHospital());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // The message carries the status code; the views keep whatever they already
                    // showed.
                    Toast.makeText(DoctorInforActivity.this,
                            String.format("未能正确执行请求，状态码:%s,返回内容:%s", statusCode, response),
                            Toast.LENGTH_LONG).show();

                }

            }
        });
        // The progress dialog is shown right after the request is handed off, and only if it is
        // not already visible.
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    public void onClickListener(View view) {
        if (view.getId() == R.id.common_head_layout_iv_left) {
            finish();
        }
    }

    /**
     * Every key is checked before it is read, so a missing key leaves that view unchanged. Any
     * exception while parsing is caught and logged, leaving the views as far as they were updated.
     */
    private void showData(JSONObject response) throws JSONException {
        String nickname;
        String portraitUrl;
        String title;
        try {
            if (response != null && response.has("DisplayName")) {
                nickname = JSONUtil.getJSONValue(response, "DisplayName");
                tvNickname.setText(nickname);
            }

            if (response != null && response.has("DisplayImage")) {
                portraitUrl = JSONUtil.getJSONValue(response, "DisplayImage");
                String headUrl = String.format("%s%s", "http://api.server.example:8855/", portraitUrl);
                Utils.loadPortrait(this, ivPortrait, "", headUrl);
            }

            if (response != null && response.has("Title")) {
                title = JSONUtil.getJSONValue(response, "Title");
            }

            if (response != null && response.has("DoctorHospitalDepartments")) {
                // The literal text "null" is what gets displayed when the hospital or department
                // name is absent.
                String hospital = "null";
                String departmentStr = "null";
                JSONArray hospitalDepartmentsJSONArray = JSONUtil.getJSONArray(response, "DoctorHospitalDepartments");
                // Only the first entry of DoctorHospitalDepartments is read; any further entries
                // are ignored.
                JSONObject hospitalDepartmentsByIndex = JSONUtil.getJSONObjectByIndex(hospitalDepartmentsJSONArray, 0);
                if (hospitalDepartmentsByIndex != null && hospitalDepartmentsByIndex.has("HospitalDepartment")) {
                    JSONObject hospitalDepartment = JSONUtil.getJSONObject(hospitalDepartmentsByIndex, "HospitalDepartment");
                    if (hospitalDepartment != null && hospitalDepartment.has("Hospital")) {
                        JSONObject hospitalObject = JSONUtil.getJSONObject(hospitalDepartment, "Hospital");
                        if (hospitalObject != null && hospitalObject.has("Name")) {
                            hospital = JSONUtil.getJSONValue(hospitalObject, "Name");
                        }
                    }

                    if (hospitalDepartment != null && hospitalDepartment.has("Department")) {
                        JSONObject department = JSONUtil.getJSONObject(hospitalDepartment, "Department");
                        if (department != null && department.has("Name")) {
                            departmentStr = JSONUtil.getJSONValue(department, "Name");
                        }
                        // Both items are updated only when the entry has a "Department" key; a
                        // hospital name alone never reaches the view.
                        ctDepartment.setContent(departmentStr);
                        ctHospital.setContent(hospital);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
