/*
 * Second step of the password reset: it takes the phone number and verification code passed in the
 * starting intent, reads the new password twice and checks it locally before sending anything.
 * Once the checks pass, requestUpdate sends a JSON body by PUT and shows the progress dialog.
 * reqeustUpdateResponseHandler then receives the result. On a 200 response it opens the login page
 * with the same phone number and finishes this activity. A 408 failure re-runs the whole request.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.lib.util.CommonHelper;

import java.util.Timer;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ForgotPsdSetPsdActivity extends Activity{
    private ImageView ivBack;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private Button btnSubmit;
    private LinearLayout toolbar;
    /**
     * Filled from the ForgotPwdActivity.PHONENUM and VERIFYCODE extras in onCreate, sent unchanged
     * in the request body; phoneNum is also handed on to the login page.
     */
    private String phoneNum;
    private String verifyCode;
    private Timer timer;
    private CusLoadingProgress mProgress;
    private boolean isVerify = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_set_new_psd_layout);
        phoneNum = getIntent().getStringExtra(ForgotPwdActivity.PHONENUM);
        verifyCode = getIntent().getStringExtra(ForgotPwdActivity.VERIFYCODE);
        initViews();
    }
    
    private void initViews(){
        ivBack = (ImageView) findViewById(R.id.common_head_layout_iv_left);
        btnSubmit = (Button) findViewById(R.id.forgot_password_set_new_psd_layout_btn_submit);
        // A value of "0" in fzzs_key selects the green drawables; any other value selects the blue
        // ones.
        if("0".equalsIgnoreCase(getResources().getString(R.string.fzzs_key))){
            btnSubmit.setBackgroundResource(R.drawable.common_green_btn_selector);
            ivBack.setImageResource(R.drawable.ic_back_button_green);
        } else {
            btnSubmit.setBackgroundResource(R.drawable.common_blue_btn_selector);
            ivBack.setImageResource(R.drawable.ic_back_button_blue);
        }
        // Created once here; requestUpdate shows it and the response handler dismisses it, each
        // only after checking isShowing so repeated calls do not stack or fail.
        mProgress = new CusLoadingProgress(ForgotPsdSetPsdActivity.this);
        etPassword = (EditText) findViewById(R.id.forgot_password_set_new_psd_layout_et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.forgot_password_set_new_psd_layout_et_confirm_new_password);
    }
    
    /**
     * Dispatches on the clicked view's id; the back button hides the soft keyboard before
     * finishing, and any other id is ignored.
     */
    public void onClickListener(View v){
        if(v.getId() == R.id.common_head_layout_iv_left) {
            CommonHelper.clapseSoftInputMethod(this);
            finish();
        } else if (v.getId() == R.id.forgot_password_set_new_psd_layout_btn_submit){
            requestUpdate();
        }
    }
    
    private void requestUpdate(){
        JSONObject args = new JSONObject();
        String passWord = etPassword.getText().toString().trim();
        String comfirmPassword = etConfirmPassword.getText().toString().trim();
        // The checks run in a fixed order: mismatch first, then empty, then length. For example,
        // "abc" typed twice passes the first two checks and gets the length-limit toast, while two
        // empty fields reach the empty-password toast.
        if(!passWord.equals(comfirmPassword)){
            Toast.makeText(ForgotPsdSetPsdActivity.this, R.string.password_differ, Toast.LENGTH_SHORT).show();
        } else if(passWord.length() == 0){
            Toast.makeText(ForgotPsdSetPsdActivity.this, R.string.please_fill_out_the_six_character, Toast.LENGTH_SHORT).show();
        } else if(passWord.length() < 6 || comfirmPassword.length() < 6){
            Toast.makeText(ForgotPsdSetPsdActivity.this, R.string.set_new_password_length_limit, Toast.LENGTH_SHORT).show();
        } else {
            try {
                args.put("PhoneNum", phoneNum);
                args.put("Code", verifyCode);
                args.put("Password", passWord);
                args.put("ConfirmPassword", comfirmPassword);
                // The role is chosen only by comparing the fzzs_root_folder string with
                // "FZZS/FZZP": equal gives "patient", anything else "doctor".
                if(FZZSApplication.getInstance().getResources().getString(R.string.fzzs_root_folder).equals("FZZS/FZZP")){//患者role
                    args.put("Role", "patient");
                } else {//医生role
                    args.put("Role", "doctor");
                }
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
            // The progress dialog is shown after the request is queued and stays up until one of
            // the response callbacks dismisses it.
            AsyncHttpClientUtil.put(ForgotPsdSetPsdActivity.this, String.format("%s/ForgetPassword", "http://server.example:8866/api/Account"), params, reqeustUpdateResponseHandler);
            if(mProgress != null && !mProgress.isShowing()){
                mProgress.show();
            }
        }
    }
    
    /**
     * Built as a field initializer, so it is bound to this activity instance before onCreate runs.
     */
    private NormalHttpResponseHandler reqeustUpdateResponseHandler = new NormalHttpResponseHandler(ForgotPsdSetPsdActivity.this) {
        
        @Override
        public void onRequestSuccess(int statusCode, Header[] headers,
                byte[] responseBody, Object args) {
            // Only status 200 counts as success: it toasts, opens the login page with phoneNum,
            // finishes, then dismisses the progress dialog. Any other status only shows the
            // failure toast.
            if (statusCode == 200) {
                Toast.makeText(ForgotPsdSetPsdActivity.this, "修改密码成功，您可以使用新的密码登录了", Toast.LENGTH_SHORT).show();
                FZZSApplication.getInstance().toOtherActivity(ForgotPsdSetPsdActivity.this, Constants.TO_LOGIN_PAGE, phoneNum);
                ForgotPsdSetPsdActivity.this.finish();
                if(mProgress != null && mProgress.isShowing()){
                    mProgress.dismiss();
                }
            } else {
                Toast.makeText(ForgotPsdSetPsdActivity.this, "修改密码失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error, Object args) {
            // A 408 re-runs requestUpdate, which re-reads both fields and sends a fresh request;
            // every other failure just dismisses the progress dialog.
            if (statusCode == 408) {
                requestUpdate();
            } else {
                if(mProgress != null && mProgress.isShowing()){
                    mProgress.dismiss();
                }
            }
        }
    };
}
