/*
 * Shows the doctor's spendable and frozen coin balances from the account API and lets the user
 * choose an amount to exchange. onCreate binds the views, then getMyCoins fills enableCount and
 * freezeCount from the response. The exchange click checks the typed amount against enableCount
 * and forwards it to IntegralToAlipayActivity. The left header button hides the keyboard and
 * closes the screen, and the right one opens CoinExchangeRecordActivity.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.lib.util.JSONUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class IntegralExchangeActivity extends BaseActivity {

    /**
     * Spendable balance, Coins minus FreezeCoins. It stays 0 until the request succeeds, so every
     * exchange is refused before then.
     */
    private double enableCount;
    private TextView tvEndableCount;

    private EditText etCount;

    /**
     * Frozen balance as reported. It is only displayed and never enters the exchange check.
     */
    private double freezeCount;
    private TextView tvFreezeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_exchange_layout);
        init();
        getMyCoins();
    }

    private void init() {
        tvEndableCount = (TextView) findViewById(R.id.integral_exchange_layout_tv_number);
        tvFreezeCount = (TextView) findViewById(R.id.integral_exchange_layout_tv_freeze_count);
        etCount = (EditText) findViewById(R.id.integral_exchange_layout_et_exchange_count);
    }

    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.integral_exchange_layout_tv_exchange:
                String exchangeCoinString = etCount.getText().toString();
                double exchangeCoin;
                try {
                    // Blank input becomes "0.00" and unparseable input falls into the catch. Both
                    // end as 0 and are rejected below.
                    exchangeCoin = Double.valueOf(exchangeCoinString.trim().length()>0? exchangeCoinString.trim() : "0.00");
                } catch (NumberFormatException e) {
                    exchangeCoin = 0.00;
                }
                // Accepts only 0 < amount <= enableCount. With enableCount 100.50, "100.5" passes,
                // while "0", "-3" and "150" show the toast.
                if( !(exchangeCoin <= enableCount && exchangeCoin > 0.00)){
                    Toast.makeText(IntegralExchangeActivity.this, R.string.exchange_condition_unvaliable,Toast.LENGTH_LONG).show();
                    return;
                }
                // Reuses the incoming intent, so any extras it already carried travel on with the
                // amount, which goes in extra_number as a double.
                Intent intent = getIntent();
                intent.setClass(IntegralExchangeActivity.this, IntegralToAlipayActivity.class);
                intent.putExtra("extra_number", exchangeCoin);
                startActivity(intent);
                break;
            case R.id.common_head_layout_iv_left:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Uses the amount field's window token to hide the keyboard before the activity
                // finishes.
                imm.hideSoftInputFromWindow(etCount.getWindowToken(), 0);
                finish();
                break;
            case R.id.common_head_layout_tv_right:
                startActivity(new Intent(this, CoinExchangeRecordActivity.class));
                break;
        }
    }

    private void getMyCoins() {
        // Requests the Doctor entity expanded, with only Coins and FreezeCoins selected.
        String apiUrl = String.format("%s?$expand=Doctor&$select=Doctor/Coins,Doctor/FreezeCoins", "http://api.example:8866/api/Account/Doctor");
        AsyncHttpClientUtil.get(IntegralExchangeActivity.this, apiUrl, new NormalHttpResponseHandler(IntegralExchangeActivity.this) {
            @Override
            public void onRequestSuccess(int i, Header[] headers, byte[] bytes, Object obj) {
                String string = new String(bytes);
                JSONObject resultObj = JSONUtil.getJSONObject(string);
                if (resultObj != null) {
                    JSONObject doctorObj = JSONUtil.getJSONObject(resultObj ,"Doctor");
                    String total = JSONUtil.getJSONValue(doctorObj, "Coins");
                    String freezeCoins = JSONUtil.getJSONValue(doctorObj, "FreezeCoins");
                    try {
                        // Coins "120.50" and FreezeCoins "20.00" give enableCount 100.50, shown as
                        // "100.50元". A non-numeric field lands in the catch, which zeroes the
                        // spendable balance and its label but leaves freezeCount and its label as
                        // they were.
                        enableCount = Double.valueOf(total) - Double.valueOf(freezeCoins);
                        freezeCount = Double.valueOf(freezeCoins);

                        tvEndableCount.setText(String.format("%.2f元",enableCount));
                        tvFreezeCount.setText(String.format("%.2f元",freezeCount));
                    } catch (Exception ex) {
                        enableCount = 0.00;
                        tvEndableCount.setText(String.format("0.00元"));
                    }
                }
            }

            @Override
            public void onRequestFailure(int i, Header[] headers, byte[] bytes, Throwable throwable, Object obj) {
                // A 408 status re-issues the same request. Other failures leave the balances at
                // their previous values.
                if (i == 408) {
                    getMyCoins();
                }
            }
        });
    }
}
