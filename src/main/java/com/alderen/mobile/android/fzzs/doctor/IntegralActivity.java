package com.alderen.mobile.android.fzzs.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The income screen: the doctor's coins (all, and frozen by withdrawals in progress), reloaded on
 * every return, and rows to last week's income, withdrawal, withdrawal records and the daily
 * sign-in.
 */
public class IntegralActivity extends BaseActivity {
	private TextView tvCoins;
	private TextView tvFreezeCoins;
	private JSONObject doctorCoins;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_layout);
		((CusHeadView) findViewById(R.id.integral_layout_ch_head)).getTvTitle().setText("我的收入");
		tvCoins = (TextView) findViewById(R.id.integral_layout_tv_coins);
		tvFreezeCoins = (TextView) findViewById(R.id.integral_layout_tv_freeze_coins);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMyCoins();
	}

	public void onClickListener(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.common_head_layout_iv_left:
			finish();
			return;
		case R.id.integral_layout_tv_last_week:
			intent.setClass(this, IntegralListActivity.class);
			if (doctorCoins != null) {
				intent.putExtra("extra_data", doctorCoins.toString());
			}
			break;
		case R.id.integral_layout_tv_exchange:
			intent.setClass(this, IntegralExchangeActivity.class);
			break;
		case R.id.integral_layout_tv_records:
			intent.setClass(this, CoinExchangeRecordActivity.class);
			break;
		case R.id.integral_layout_tv_sign_in:
			intent.setClass(this, DoctorDailySignInActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	private void getMyCoins() {
		String apiUrl = String.format("%s?$expand=Doctor&$select=Doctor/Coins,Doctor/FreezeCoins", "http://api.example:8866/api/Account/Doctor");
		AsyncHttpClientUtil.get(this, apiUrl, new NormalHttpResponseHandler(this) {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
				JSONObject doctor = JSONUtil.getJSONObject(JSONUtil.getJSONObject(new String(responseBody)), "Doctor");
				if (doctor == null) {
					return;
				}
				doctorCoins = doctor;
				double coins = doctor.optDouble("Coins", 0);
				double freeze = doctor.optDouble("FreezeCoins", 0);
				tvCoins.setText(String.format("%.2f元", coins));
				tvFreezeCoins.setText(String.format("提现中 %.2f元，可提现 %.2f元", freeze, coins - freeze));
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
				if (statusCode == 408) {
					getMyCoins();
				}
			}
		});
	}
}
