/*
 * Daily check-in screen. init decorates the rewards text with a coin image and a coloured tail.
 * The sign-in button posts a JSON coin request for the stored user through AsyncHttpClientUtil. A
 * loading dialog is shown after the request is queued and dismissed from the response handler.
 * Success shows a toast and closes the screen, a timeout sends the request again, and other
 * failures only hide the dialog.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.lib.util.ConvertUtil;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/** 
 * 每日签到页面
 *
 */
public class DoctorDailySignInActivity extends BaseActivity {
	
	private CusLoadingProgress mProgress;
	private TextView tvSignCoins;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_sign_in_layout);
		init();
	}
	
	/**
	 * button点击事件
	 * 
	 * @return void
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.common_head_layout_iv_left:
			finish();
			break;
		case R.id.daily_sign_in_layout_btn_sign_in:
			dailySignIn();
			break;
		
		}
	}
	
	/**
	 * 初始view和data
	 * 
	 * @return void
	 */
	public void init() {
		try {
			mProgress = new CusLoadingProgress(this);
			tvSignCoins = (TextView) findViewById(R.id.daily_sign_in_layout__tv_rewards);
			addImgToTextView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 动态个textview中添加图片
	 * @return void
	 */
	public void addImgToTextView(){
		// Spans use fixed offsets, so the rewards text needs at least 7 characters: character 5 is
		// drawn as the coin image at 55 by 65 pixels, and everything from index 7 to the end is
		// red at 12dp.
		SpannableString spannable2 = new SpannableString(tvSignCoins.getText().toString());  
        Drawable drawable2 = getResources().getDrawable(R.drawable.coins);  
	    drawable2.setBounds(0, 0, 55, 65);  
	    ImageSpan span2 = new ImageSpan(drawable2);  
	    spannable2.setSpan(span2, 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	    spannable2.setSpan(new ForegroundColorSpan(Color.RED), 7, spannable2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	    spannable2.setSpan(new AbsoluteSizeSpan(12, true), 7, spannable2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
	    tvSignCoins.setText(spannable2);  
	}
	
	/**
	 * 每日签到
	 * @return void
	 */
	private void dailySignIn() {
		// 设置提交至服务器的参数
		JSONObject args = new JSONObject();
		
		try {
			// UserId is read from the session preferences, with "0" when none is stored, and
			// converted by ConvertUtil.strToInt.
			args.put("UserId", ConvertUtil.strToInt(getSharedPreferences("session_table", Context.MODE_PRIVATE).getString("user_id", "0")));
			args.put("CoinsTypeName", "SignIn");
			args.put("Description", getString(R.string.daily_sign_in));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		StringEntity params = null;
		
		try {
			params = new StringEntity(args.toString(), "utf-8");
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// post returns before any response arrives, which is why the dialog is shown after this
		// call and closed in the callbacks.
		AsyncHttpClientUtil.post(DoctorDailySignInActivity.this, "http://coins.example:8866/api/Coins", params, new NormalHttpResponseHandler(DoctorDailySignInActivity.this) {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				// 设置返回信息
				Toast.makeText(DoctorDailySignInActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
				// A 408 status calls dailySignIn again, which builds and sends a fresh request;
				// the dialog stays up because it is already showing.
				if(statusCode == HttpStatus.SC_REQUEST_TIMEOUT){//表示网络超时 重新签到
					dailySignIn();
				}else{
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
				}
			}
		});

		
		// The isShowing check keeps a timeout retry from showing the dialog a second time.
		if (mProgress != null && !mProgress.isShowing()) {
			mProgress.show();
		}
	}
}
