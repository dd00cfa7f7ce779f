/*
 * First step of the password reset: the user enters a phone number, asks for an SMS code and types
 * it in. When the code request succeeds, a 60-second countdown starts on a Timer. The Timer posts
 * to a Handler, which updates and later re-enables the request button on the main thread. Typing a
 * six-character code triggers a server check, and a 200 reply sets isVerify. The next-step button
 * requires a non-empty code and isVerify before it starts ForgotPsdSetPsdActivity with the trimmed
 * phone number and code under the PHONENUM and VERIFYCODE keys.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.app.Activity;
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

public class ForgotPwdActivity extends Activity {

    private ImageView ivBack;
    private Button btnNextStep;
    private EditText etPhoneNumber;
    private EditText etVerifyCode;
    private Button btnGetVerifyCode;
    private CusLoadingProgress mProgress;
    /**
     * Intent extra keys shared with ForgotPsdSetPsdActivity, which reads its values with these
     * same names.
     */
    public static String PHONENUM = "phoneNum";
    public static String VERIFYCODE = "verifyCode";
    /**
     * A new Timer is created for each successful code request; mHandleMessage cancels it when the
     * countdown reaches zero.
     */
    private Timer timer;
    /**
     * Set to true only by checkVerifyCodeResponseHandler on a 200 reply, and the next-step button
     * is gated on it.
     */
    private boolean isVerify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_layout);
        initViews();
    }

    private void initViews() {
        mProgress = new CusLoadingProgress(ForgotPwdActivity.this);
        etPhoneNumber = (EditText) findViewById(R.id.forgot_password_layout_et_username);
        etVerifyCode = (EditText) findViewById(R.id.forgot_password_layout_et_verify_code);

        // Attached here so that typing the sixth character of the code triggers checkVerifyCode
        // without a button press.
        etVerifyCode.addTextChangedListener(onVerifyCodeChangeWatcher);
        btnGetVerifyCode = (Button) findViewById(R.id.forgot_password_layout_btn_get_verify_code);
        btnNextStep = (Button) findViewById(R.id.forgot_password_layout_btn_next_step);
        ivBack = (ImageView) findViewById(R.id.common_head_layout_iv_left);
        if("0".equalsIgnoreCase(getResources().getString(R.string.fzzs_key))){
            btnNextStep.setBackgroundResource(R.drawable.common_green_btn_selector);
            btnGetVerifyCode.setBackgroundResource(R.drawable.get_verify_code_green_btn_bg_selecotr);
            btnGetVerifyCode.setTextColor(getResources().getColor(R.color.common_green_color));
            ivBack.setImageResource(R.drawable.ic_back_button_green);
        } else {
            btnNextStep.setBackgroundResource(R.drawable.common_blue_btn_selector);
            btnGetVerifyCode.setBackgroundResource(R.drawable.get_verify_code_btn_bg_selecotr);
            btnGetVerifyCode.setTextColor(getResources().getColor(R.color.common_blue_color));
            ivBack.setImageResource(R.drawable.ic_back_button_blue);
        }
    }

    /**
     * The next-step branch checks for an empty code before checking isVerify, so an empty field
     * always gets the empty-code toast rather than the incorrect-code toast.
     */
    public void onClickListener(View v){
        if (v.getId() == R.id.forgot_password_layout_btn_get_verify_code) {
            getVerifyCode();
        } else if(v.getId() == R.id.common_head_layout_iv_left) {
            CommonHelper.clapseSoftInputMethod(this);
            finish();
        } else if (v.getId() == R.id.forgot_password_layout_btn_next_step){
            if("".equals(etVerifyCode.getText().toString().trim())){
                Toast.makeText(ForgotPwdActivity.this, R.string.verify_code_no_empty, Toast.LENGTH_SHORT).show();
            } else if (!isVerify) {
                Toast.makeText(ForgotPwdActivity.this, R.string.verify_code_incorrect, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(ForgotPwdActivity.this, ForgotPsdSetPsdActivity.class);
                intent.putExtra(PHONENUM, etPhoneNumber.getText().toString().trim());
                intent.putExtra(VERIFYCODE, etVerifyCode.getText().toString().trim());
                startActivity(intent);
            }
        }
    }
    
    private void getVerifyCode() {
        try {
            if (etPhoneNumber.getText().toString().trim().equals("")) {
                // The literal duration 1 has the same value as Toast.LENGTH_LONG.
                Toast.makeText(ForgotPwdActivity.this, "请填写手机号码", 1).show();
            } else {
                // The button is disabled before the request is sent so it cannot be pressed twice;
                // an invalid number or any exception leaves it enabled.
                if (Utils.isMobileNO(etPhoneNumber.getText().toString().trim())) {
                    btnGetVerifyCode.setEnabled(false);
                    requestVerifyCode();
                } else {
                    btnGetVerifyCode.setEnabled(true);
                    Toast.makeText(ForgotPwdActivity.this, "您输入的手机号码不正确，请检查", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            btnGetVerifyCode.setEnabled(true);
            LogUtil.log(getClass().getName(), "getVerifyCode error: " + e.toString());
        }

    }
    
    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    /**
     * Sends PhoneNumber with IsRegister set to false as a JSON POST. The handler gets the main
     * looper, so its callbacks can touch views directly.
     */
    private void requestVerifyCode() {
        JSONObject args = new JSONObject();
        try {
            args.put("PhoneNumber", etPhoneNumber.getText().toString().trim());
            args.put("IsRegister", false);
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
        AsyncHttpClientUtil.post(ForgotPwdActivity.this, String.format("%s/SendCode", "http://server.example:8866/api/SmsCode"), 
                params, new NormalHttpResponseHandler(ForgotPwdActivity.this, ForgotPwdActivity.this.getMainLooper(), params) {

            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody,
                    Object args) {
                if (statusCode == 200) {
                    btnGetVerifyCode.setEnabled(false);
                    timer = new Timer();
                    // The task runs at once and then every 1000 ms. seconds is decremented before
                    // sending, so the first message carries 59 and the sixtieth, about 59 s later,
                    // carries 0. The Timer thread cannot touch views, so each value goes through
                    // handler as message 6.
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
                    // Any non-200 success status re-enables the button so the user can ask again.
                    btnGetVerifyCode.setEnabled(true);
                }
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error, Object args) {
                // A 408 sends the code request again with the current phone field; every other
                // failure re-enables the button.
                if (statusCode == 408) {
                    requestVerifyCode();
                } else {
                    btnGetVerifyCode.setEnabled(true);
                }
            }
        });
    }
    
    /**
     * Created during field initialization on the main thread, so its no-argument constructor binds
     * it to the main looper and messages from the Timer thread are handled there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mHandleMessage(msg);
        }

    };

    private void mHandleMessage(Message msg) {
        switch (msg.what) {
        case 6:
            // msg.obj holds a boxed Integer, which is read back through its string form.
            int seconds = Integer.valueOf(msg.obj.toString());
            
            // At zero or below the countdown stops and the button gets its original label back.
            // Otherwise the label shows the number followed by the retry suffix, for example 59
            // and then the suffix text.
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
    
    private TextWatcher onVerifyCodeChangeWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // Fires only when the raw text length is exactly 6, so pasting a longer code or spaces
            // around it does not trigger a check here.
            if (s.length() == 6) {
                checkVerifyCode();
            }
        }
    };

    
    
    private void checkVerifyCode() {
        // Sends nothing unless the trimmed code has 6 characters and the trimmed phone number has
        // 11. The two values go into the query string as phonenumber and code.
        if (etVerifyCode.getText().toString().trim().length() == 6 
                && etPhoneNumber.getText().toString().trim().length() == 11) {
            AsyncHttpClientUtil.get(ForgotPwdActivity.this, String.format("%s?phonenumber=%s&code=%s", 
                    "http://server.example:8866/api/SmsCode", 
                    etPhoneNumber.getText().toString().trim(), 
                    etVerifyCode.getText().toString().trim()), 
                    checkVerifyCodeResponseHandler);
        }
    }
    
    
    private NormalHttpResponseHandler checkVerifyCodeResponseHandler = new NormalHttpResponseHandler(
            ForgotPwdActivity.this) {

        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody,
                Object args) {
            // Only a 200 reply sets isVerify; other success statuses leave it unchanged.
            if (statusCode == 200) {
                isVerify = true;
            }
        }

        @Override
        public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody,
                Throwable error, Object args) {
            // A 408 re-runs the check with the current field values; other failures leave isVerify
            // as it was.
            if (statusCode == 408) {
                try {
                    checkVerifyCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
