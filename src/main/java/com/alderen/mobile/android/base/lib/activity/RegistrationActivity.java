/*
 * Runs the phone-registration screen: it collects phone number, password and SMS code, asks a
 * server to send a code, and counts down before another send is allowed. A successful send starts
 * a Timer whose background ticks post messages to a Handler, and the Handler updates the button
 * text on the UI thread. Typing a sixth code character triggers a server check that sets isVerify.
 * The next-step click validates the inputs and passes all three values to
 * RegistrationInfoActivity.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.util.LogUtil;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.lib.util.CommonHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity {
	/**
	 * Extra keys under which the phone number, password and code are put into the Intent for
	 * RegistrationInfoActivity.
	 */
	public static final String PHONE = "phone";
	public static final String PASSWORD = "password";
	public static final String VERIFYCODE = "verifyCode";
	private EditText etPhoneNumber;
	private EditText etPwd;
	private EditText etVerifyCode;
	private ImageView ivBack;
	private Button btnGetVerifyCode;
	private Button btnNextStep;
	/**
	 * Created anew for each successful send and cancelled by mHandleMessage when the countdown
	 * reaches zero.
	 */
	private Timer timer;
	/**
	 * Starts true; a successful code check sets it true, and any failed check other than a 408
	 * sets it false.
	 */
	private boolean isVerify = true;
	private CusLoadingProgress mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_layout);
		init();
	}

	private void init() {
		mProgress = new CusLoadingProgress(this);
		ivBack = (ImageView) findViewById(R.id.common_head_layout_iv_left);
		btnNextStep = (Button) findViewById(R.id.registration_layout_btn_next_step);
		btnGetVerifyCode = (Button) findViewById(R.id.registration_layout_btn_get_verify_code);
		etPhoneNumber = (EditText) findViewById(R.id.registration_layout_et_phonenum);
		etPwd = (EditText) findViewById(R.id.registration_layout_et_password);
		etVerifyCode = (EditText) findViewById(R.id.registration_layout_et_verify_code);
		etVerifyCode.addTextChangedListener(onVerifyCodeChangeWatcher);
		// When the fzzs_key string resource equals "0", ignoring case, the buttons and back arrow
		// use the green drawables; otherwise only the back arrow changes, to blue.
		if ("0".equalsIgnoreCase(getResources().getString(R.string.fzzs_key))) {
			btnNextStep.setBackgroundResource(R.drawable.common_green_btn_selector);
			btnGetVerifyCode.setBackgroundResource(R.drawable.get_verify_code_green_btn_bg_selecotr);
			btnGetVerifyCode.setTextColor(getResources().getColor(R.color.common_green_color));
			ivBack.setImageResource(R.drawable.ic_back_button_green);
		} else {
			ivBack.setImageResource(R.drawable.ic_back_button_blue);
		}
	}

	/**
	 * Reads and trims both fields before dispatching on the clicked view's id, so every branch
	 * sees the same values.
	 */
	public void onClickListener(View v) {
		String passWord = etPwd.getText().toString().trim();
		String phoneNum = etPhoneNumber.getText().toString().trim();
		if (v.getId() == R.id.common_head_layout_iv_left) {
			CommonHelper.clapseSoftInputMethod(this);
			RegistrationActivity.this.finish();
		} else if (v.getId() == R.id.registration_layout_btn_get_verify_code) {
			getVerifyCode();
		} else if (v.getId() == R.id.registration_layout_btn_next_step) {
			// Checks run in order: an untrimmed password of "   " passes the etPwd length check
			// but trims to empty and gets the six-character message, while "abc12" gives length 5
			// and gets the length-limit message.
			if (phoneNum.length() == 0) {
				Toast.makeText(this, R.string.please_fill_out_the_phone_num, Toast.LENGTH_SHORT).show();
				btnGetVerifyCode.setEnabled(true);
			} else if (etPwd.length() == 0) {
				Toast.makeText(this, R.string.please_fill_out_the_password, Toast.LENGTH_SHORT).show();
			} else if (passWord.length() == 0) {
				Toast.makeText(this, R.string.please_fill_out_the_six_character, Toast.LENGTH_SHORT).show();
			} else if (passWord.length() < 6) {
				Toast.makeText(this, R.string.set_new_password_length_limit, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, RegistrationInfoActivity.class);
				intent.putExtra(PHONE, phoneNum);
				intent.putExtra(PASSWORD, passWord);
				// The code is passed on as typed and is not checked against isVerify here.
				intent.putExtra(VERIFYCODE, etVerifyCode.getText().toString().trim());
				startActivity(intent);
			}
		}

	}

	private void getVerifyCode() {
		try {
			// Only an empty field is caught here; a non-empty number must also pass
			// Utils.isMobileNO before any request goes out.
			if (etPhoneNumber.length() == 0) {
				Toast.makeText(this, R.string.please_fill_out_the_phone_num, Toast.LENGTH_SHORT).show();
				btnGetVerifyCode.setEnabled(true);
			} else if (Utils.isMobileNO(etPhoneNumber.getText().toString().trim())) {
				// Disabling before the request keeps further taps from sending duplicate requests
				// while one is in flight.
				btnGetVerifyCode.setEnabled(false);
				requestVerifyCode();
			} else {
				btnGetVerifyCode.setEnabled(true);
				Toast.makeText(this, R.string.enter_your_phone_number_is_not_correct, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any exception re-enables the button so the user can try again.
			btnGetVerifyCode.setEnabled(true);
			LogUtil.log(this.getClass().getName(), "getVerifyCode error: " + e.toString());
		}
	}

	/**
	 * Posts a UTF-8 JSON body carrying the trimmed phone number and IsRegister=true to the
	 * SendCode endpoint.
	 */
	private void requestVerifyCode() {
		JSONObject json = new JSONObject();
		try {
			json.put("PhoneNumber", etPhoneNumber.getText().toString().trim());
			json.put("IsRegister", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringEntity jsonParams = null;
		try {
			jsonParams = new StringEntity(json.toString(), "utf-8");
			jsonParams.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = String.format("%s/SendCode", "http://verify.example:8866/api/SmsCode");
		// The main looper is passed to the response handler, so these callbacks can change views
		// directly.
		AsyncHttpClientUtil.post(this, url, jsonParams, new NormalHttpResponseHandler(this,  getMainLooper(), jsonParams) {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers,
					byte[] responseBody, Object obj) {
				if (statusCode == 200) {
					btnGetVerifyCode.setEnabled(false);
					// 1分钟后重新获取验证码
					timer = new Timer();
					// With no delay and a one-second period, the first tick sends 59, so the
					// button shows 59 down to 1 and is reset when the sixtieth tick sends 0.
					timer.schedule(new TimerTask() {
						int seconds = 60;

						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.what = 6;
							msg.obj = --seconds;
							handler.sendMessage(msg);
						}
					}, 0, 1000);
				} else {
					btnGetVerifyCode.setEnabled(true);
				}
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error, Object obj) {
				// On a 408 the whole send request is issued again and the button stays disabled;
				// any other failure re-enables it.
				if (statusCode == 408) {
					requestVerifyCode();
				} else {
					btnGetVerifyCode.setEnabled(true);
				}
			}
		});
	}

	/**
	 * 处理消息
	 * 
	 * @param msg
	 */
	private void mHandleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			// The tick count arrives boxed in msg.obj and is parsed back from its string form.
			int seconds = Integer.valueOf(msg.obj.toString());
			// At zero the timer is stopped, so no further ticks arrive, and the button gets back
			// its original label.
			if (seconds <= 0) {
				timer.cancel();
				btnGetVerifyCode.setEnabled(true);
				btnGetVerifyCode.setText(R.string.registration_get_verify_code);
			} else {
				btnGetVerifyCode.setText(String.format("%s%s", seconds, getString(R.string.litter_second_to_try_again)));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Created with no looper argument on the thread that builds the activity, this Handler
	 * receives the Timer thread's messages so button updates run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mHandleMessage(msg);
		}
	};

	private void checkVerifyCode() {
		// Runs only when the trimmed code has exactly 6 characters and the trimmed phone number
		// has exactly 11.
		if (etVerifyCode.getText().toString().trim().length() == 6 && etPhoneNumber.getText().toString().trim().length() == 11) {
			String url = String.format("%s?phonenumber=%s&code=%s", "http://verify.example:8866/api/SmsCode", etPhoneNumber.getText().toString().trim(), etVerifyCode.getText().toString().trim());
			AsyncHttpClientUtil.get(this, url, new NormalHttpResponseHandler(this) {

				@Override
				public void onRequestFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error, Object obj) {
					try {
						if (statusCode == 408) {
							// A 408 repeats the same check.
							checkVerifyCode();
						} else {
							isVerify = false;
						}
					} catch (Exception e) {

					}
				}

				@Override
				public void onRequestSuccess(int statusCode, Header[] headers,
						byte[] responseBody, Object obj) {
					if (statusCode == 200) {
						isVerify = true;
					}
				}
			});
		}
	}

	private TextWatcher onVerifyCodeChangeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fires the check each time the code field's length becomes 6, including after an edit
			// that brings it back to 6.
			if (s.length() == 6) {
				checkVerifyCode();
			}
		}
	};
}
