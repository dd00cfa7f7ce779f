/*
 * Shows a doctor's coin summary and a line chart of coin changes over the last week. The balances
 * come from a JSON string passed in extra_data and are written by initData. The chart data comes
 * from getIntegralList, which fetches entries for the user id stored in preferences, groups them
 * by day, picks a y-axis ceiling and hands both to initChart. A broadcast receiver keeps
 * unReadCount, which goes to IntegralDetailActivity from both the header button and any touch on
 * the chart.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.chart.ChartMarkerView;
import com.alderen.mobile.android.fzzs.doctor.chart.Entry;
import com.alderen.mobile.android.fzzs.doctor.chart.Highlight;
import com.alderen.mobile.android.fzzs.doctor.chart.Legend;
import com.alderen.mobile.android.fzzs.doctor.chart.LineChart;
import com.alderen.mobile.android.fzzs.doctor.chart.OnChartValueSelectedListener;
import com.alderen.mobile.android.fzzs.doctor.chart.XAxis;
import com.alderen.mobile.android.fzzs.doctor.chart.YAxis;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralListActivity extends BaseActivity implements OnChartValueSelectedListener {

    /**
     * Loading dialog shown while the weekly list request is pending.
     */
    private CusLoadingProgress mProgress;
    /**
     * Parsed extra_data. It stays null when the extra is absent.
     */
    private JSONObject integralInfoEntity;
    /**
     * Count handed to IntegralDetailActivity. It is seeded from extra_number, incremented by each
     * membership-expiry broadcast and reset to 0 by clear_recharge_unread.
     */
    private int unReadCount;

    private TextView tvRemain, tvAmount;
    private LineChart mChart;

    /**
     * Parses CreateDate values of this pattern in the device's default time zone, so the day keys
     * built from them are local days.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Registered in onStart and unregistered in onDestroy. Both actions touch only unReadCount.
     */
    private BroadcastReceiver rechargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("push_membership_expires_action".equals(intent.getAction())) {
                unReadCount++;
            }
            if ("clear_recharge_unread".equals(intent.getAction())) {
                unReadCount = 0;
            }
        }
    };

    private SharedPreferences preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_list_layout);
        // initControl must run before initData, which writes into the two text views it looks up.
        initControl();
        init();
        // The passed count replaces the current value rather than adding to it. The receiver is
        // not registered yet, because onStart runs after onCreate.
        if( getIntent().hasExtra("extra_number")){
            unReadCount = getIntent().getIntExtra("extra_number", 0);
        }
        if(getIntent().hasExtra("extra_data")){
            integralInfoEntity = JSONUtil.getJSONObject(getIntent().getStringExtra("extra_data"));
        }
        // The preference must be loaded before the user id is read. A missing id falls back to
        // "0".
        preference = getSharedPreferences("session_table", Context.MODE_PRIVATE);
        initData();
        String userId = preference.getString("user_id", "0");
        getIntegralList(userId);
    }

    private void initControl(){
        mProgress = new CusLoadingProgress(this);
        tvRemain = (TextView) findViewById(R.id.i_integral_detail_layout_tv_remain);
        tvAmount = (TextView) findViewById(R.id.i_integral_detail_layout_tv_exchanged);
    }

    private void initData(){
        try{
            // The first label shows Coins and the second shows Coins minus FreezeCoins, both to
            // two decimals. Coins 80 with FreezeCoins 30 gives "80.00元" and "50.00元".
            tvRemain.setText(String.format("%s元", String.format("%.2f", Double.valueOf(JSONUtil.getJSONValue(integralInfoEntity, "Coins")) )));
            Double exchangedValue = Double.valueOf(JSONUtil.getJSONValue(integralInfoEntity, "Coins"))-Double.valueOf(JSONUtil.getJSONValue(integralInfoEntity, "FreezeCoins"));
            tvAmount.setText(String.format("%s元", String.format("%.2f", exchangedValue)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("push_membership_expires_action");
        filter.addAction("clear_recharge_unread");
        registerReceiver(rechargeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(rechargeReceiver);
    }

    private void init() {
        Intent intent = getIntent();
        if (intent.hasExtra("extra_data")) {
            integralInfoEntity = JSONUtil.getJSONObject(getIntent().getStringExtra("extra_data"));
        }
    }

    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.common_head_layout_iv_left:
                finish();
                break;
            case R.id.common_head_layout_tv_right:
                Intent intent = new Intent(IntegralListActivity.this, IntegralDetailActivity.class);
                // The count is attached only when positive, so at zero the detail screen gets no
                // extra_number.
                if (unReadCount > 0) {
                    intent.putExtra("extra_number", unReadCount);
                }
                startActivity(intent);
                break;
        }
    }

    private void initChart(float maxValue, Map<String, Float> values) {
        // A non-positive ceiling falls back to 100, so the y axis always has some height.
        float yMax = maxValue <= 0 ? 100f : maxValue;

        // With no data, seven zero points keep the chart drawable, keyed year-month-day for today
        // and the six days before. These keys use the same unpadded format that getIntegralList
        // builds.
        if( values == null || values.size() == 0){
            values =  new HashMap<>();
            Calendar cal = Calendar.getInstance();

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH)+ 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            values.put(String.format("%s-%s-%s",year, month, day),0f);
            values.put(String.format("%s-%s-%s",year, month, day-1),0f);
            values.put(String.format("%s-%s-%s",year, month, day-2),0f);
            values.put(String.format("%s-%s-%s",year, month, day-3),0f);
            values.put(String.format("%s-%s-%s",year, month, day-4),0f);
            values.put(String.format("%s-%s-%s",year, month, day-5),0f);
            values.put(String.format("%s-%s-%s",year, month, day-6),0f);
        }

        mChart = (LineChart) findViewById(R.id.integral_list_lc_chart);

        // Any touch on the chart opens the detail screen on ACTION_DOWN. Returning true consumes
        // every event, so the chart's own onTouchEvent never runs.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(IntegralListActivity.this, IntegralDetailActivity.class);
                    if (unReadCount > 0) {
                        intent.putExtra("extra_number", unReadCount);
                    }
                    startActivity(intent);
                }
                return true;
            }
        });

        mChart.setCurrentYear(Calendar.getInstance().get(Calendar.YEAR));

        mChart.setDescriptionTextSize(12);
        mChart.setNoDataTextDescription(getString(R.string.please_waiting));
        mChart.setHighlightEnabled(true);
        mChart.setTouchEnabled(true);
        // Dragging, scaling and pinch zoom are all off, so the chart is a fixed view of the week.
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);

        mChart.setGridBackgroundColor(getResources().getColor(android.R.color.white));
        mChart.setDrawGridBackground(true);

        ChartMarkerView mv = new ChartMarkerView(this, R.layout.custom_marker_view);

        mChart.setMarkerView(mv);
        mChart.setHighlightIndicatorEnabled(false);

        // The left axis runs from 0 to the ceiling chosen by the caller. The right axis is hidden
        // below.
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setAxisMaxValue(yMax);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setStartAtZero(true);
        leftAxis.setGridColor(getResources().getColor(R.color.linen));
        leftAxis.setAxisLineWidth(1.5f);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setGridColor(getResources().getColor(R.color.linen));

        mChart.getAxisRight().setEnabled(false);

        // 初始化数据
        mChart.initData();
        mChart.animateX(2500);

        mChart.getRendererLeftYAxis().setYDescription(getResources().getString(R.string.integral_unit));
        mChart.getRendererLeftYAxis().setYDescriptionTextSize(12);
        Legend legend = mChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setXOffset(50f);
        // The values are handed over last, after the axes, legend and y-axis description are
        // configured.
        mChart.showYValues(values);
    }

    /**
     * Selecting a point does nothing here.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    private void getIntegralList(final String userId) {
        RequestParams params = new RequestParams("userId",userId);
        // Sends the user id as a query parameter and expects a JSON array of coin changes.
        AsyncHttpClientUtil.get(this, "http://api.example:8866/api/Coins/DoctorLastWeekCoins", params ,new NormalHttpResponseHandler(this) {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] bytes, Object data) {
                String result = new String(bytes);

                JSONArray doctorCoinsJSONArray = JSONUtil.getJSONArray(result);
                JSONObject doctorCoinJSON;

                Map<String , Float> values = new HashMap<String, Float>();
                // Starts at Float.MIN_VALUE, the smallest positive float. An empty array leaves it
                // there, which selects the 10 ceiling below.
                float maxCoin = Float.MIN_VALUE;
                for(int i = 0; i < doctorCoinsJSONArray.length(); i++) {
                    try {
                        doctorCoinJSON = JSONUtil.getJSONObjectByIndex(doctorCoinsJSONArray, i);
                        String dateString = JSONUtil.getJSONValue(doctorCoinJSON, "CreateDate");
                        // Only a ParseException skips an entry. The key is built from the local
                        // year, the month (getMonth is 0-based, hence +1) and the day of month.
                        Date date = dateFormat.parse(dateString);
                        Float coin = Float.valueOf(JSONUtil.getJSONValue(doctorCoinJSON, "ChangeCoins"));
                        if( coin > maxCoin){
                            maxCoin = coin;
                        }
                        // Entries on the same day share a key, so a later one overwrites an
                        // earlier one instead of adding to it.
                        values.put(String.format("%s-%s-%s",date.getYear() + 1900, date.getMonth()+1, date.getDate()),coin);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                float maxValue;

                // Rounds the largest change up to the next ceiling step: 10, 50, 100, 500, 1000,
                // 5000, 10000, 50000 or 100000. Each test is strict, so 730 gives 1000 and exactly
                // 500 gives 500. Anything over 50000 gives 100000, even when it is larger.
                if( maxCoin > 50000 ){
                    maxValue = 100000;
                }else if( maxCoin > 10000 ){
                    maxValue = 50000;
                }else if( maxCoin > 5000 ){
                    maxValue = 10000;
                }else if( maxCoin > 1000 ){
                    maxValue = 5000;
                }else if( maxCoin > 500 ){
                    maxValue = 1000;
                }else if( maxCoin > 100 ){
                    maxValue = 500;
                }else if( maxCoin > 50 ){
                    maxValue = 100;
                }else if( maxCoin > 10 ){
                    maxValue = 50;
                }else{
                    maxValue = 10;
                }

                initChart(maxValue, values);

                // The dialog is dismissed only after the chart has been built.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable, Object data) {
                // A 408 re-sends the request with the same user id and keeps the dialog up. Other
                // failures dismiss it and leave the chart unbuilt.
                if (statusCode == 408) {
                    getIntegralList(userId);
                } else if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
            }
        });
        // The dialog is shown after the request is issued. It is dismissed by the success path and
        // by non-408 failures.
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }

    }
}
