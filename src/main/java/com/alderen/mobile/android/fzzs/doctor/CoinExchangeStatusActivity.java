/*
 * Shows the three-step progress of a coin exchange record passed in through the intent: started,
 * in processing and finished. Whether each step's timestamp on the entity is set decides three
 * things: the step icon, whether its time label shows, and whether the connecting bar before it is
 * filled. After the steps are drawn, only the furthest step reached has its texts drawn in the
 * highlight colour. onCreate must read the entity and look up all views before initView runs,
 * because initView reads both.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.entity.CoinExchangeEntity;

import java.text.SimpleDateFormat;

public class CoinExchangeStatusActivity extends Activity {

    private CoinExchangeEntity entity;

    private View vSuccess;
    private View vSolving;
    private View vStart;
    private View vProgress1;
    private View vProgress2;

    private TextView tvSuccess;
    private TextView tvSolving;
    private TextView tvStart;

    private TextView tvSuccessTime;
    private TextView tvSolvingTime;
    private TextView tvStartTime;


    /**
     * The quoted newline splits each time label over two lines, with the date on top and
     * hours:minutes below.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'\n'HH:mm");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coin_exchange_status_layout);
        // The entity arrives as a Serializable extra under "extra_entity", and initView reads it
        // straight away.
        if (getIntent().hasExtra("extra_entity")) {
            entity = (CoinExchangeEntity) getIntent().getSerializableExtra("extra_entity");
        }

        findView();
        initView();
    }

    private void findView() {

        tvSuccessTime = (TextView) findViewById(R.id.coin_exchange_status_layout_rl_status_tv_success_time);
        vSuccess = findViewById(R.id.coin_exchange_status_layout_rl_status_v_success);
        tvSuccess = (TextView) findViewById(R.id.coin_exchange_status_layout_rl_status_tv_success);


        // vProgress1 fills when the completion time is set, and vProgress2 fills when the
        // operation time is set.
        vProgress1 = findViewById(R.id.coin_exchange_status_layout_rl_status_v_progress1);


        tvSolvingTime = (TextView) findViewById(R.id.coin_exchange_status_layout_rl_status_tv_solving_time);
        vSolving = findViewById(R.id.coin_exchange_status_layout_rl_status_v_solving);
        tvSolving = (TextView) findViewById(R.id.coin_exchange_status_layout_rl_status_tv_solving);


        vProgress2 = findViewById(R.id.coin_exchange_status_layout_rl_status_v_progress2);

        tvStartTime = (TextView) findViewById(R.id.coin_exchange_status_layout_rl_status_tv_start_time);
        vStart = findViewById(R.id.coin_exchange_status_layout_rl_status_v_start);
        tvStart = (TextView) findViewById(R.id.coin_exchange_status_layout_rl_status_tv_start);


    }


    private void initView() {
        // Each step follows the same rule. A null time hides the label and shows the pending icon,
        // and a set time shows the formatted time and the complete icon.
        if (entity.getCreateTime() == null) {
            tvStartTime.setVisibility(View.GONE);
            vStart.setBackgroundResource(R.drawable.ic_status_solving);
        } else {
            tvStartTime.setVisibility(View.VISIBLE);
            tvStartTime.setText(dateFormat.format(entity.getCreateTime()));
            vStart.setBackgroundResource(R.drawable.ic_status_complete);
        }


        if (entity.getOperationTime() == null) {
            tvSolvingTime.setVisibility(View.GONE);
            vSolving.setBackgroundResource(R.drawable.ic_status_solving);
            // A step not yet reached keeps the drawable shape for its bar, and a reached step
            // replaces it with a flat colour.
            vProgress2.setBackgroundResource(R.drawable.coin_exchange_status_progress_shape);
        } else {
            tvSolvingTime.setVisibility(View.VISIBLE);
            tvSolvingTime.setText(dateFormat.format(entity.getOperationTime()));
            vSolving.setBackgroundResource(R.drawable.ic_status_complete);
            vProgress2.setBackgroundColor(Color.parseColor("#f5a623"));
        }


        if (entity.getCompleteTime() == null) {
            tvSuccessTime.setVisibility(View.GONE);
            vSuccess.setBackgroundResource(R.drawable.ic_status_solving);
            vProgress1.setBackgroundResource(R.drawable.coin_exchange_status_progress_shape);

        } else {
            tvSuccessTime.setVisibility(View.VISIBLE);
            tvSuccessTime.setText(dateFormat.format(entity.getCompleteTime()));
            vSuccess.setBackgroundResource(R.drawable.ic_status_complete);
            vProgress1.setBackgroundColor(Color.parseColor("#f5a623"));

            // When the record is finished, status "40" swaps the final label for the failure text;
            // any other status keeps the label from the layout.
            if ("40".equals(entity.getStatus())) {
                tvSuccess.setText("处理失败");
            }
        }


        // The chain checks the latest step first, so at most one step is highlighted. With both
        // operation and completion times set, only the success texts get the colour, and with all
        // three times null nothing is highlighted.
        if (entity.getCompleteTime() != null) {
            tvSuccess.setTextColor(Color.parseColor("#f5a623"));
            tvSuccessTime.setTextColor(Color.parseColor("#f5a623"));
        } else if (entity.getOperationTime() != null) {
            tvSolving.setTextColor(Color.parseColor("#f5a623"));
            tvSolvingTime.setTextColor(Color.parseColor("#f5a623"));
        } else if (entity.getCreateTime() != null) {
            tvStart.setTextColor(Color.parseColor("#f5a623"));
            tvStartTime.setTextColor(Color.parseColor("#f5a623"));
        }


    }


    /**
     * Only the header's left icon does anything here, and it closes the screen.
     */
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.common_head_layout_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

}
