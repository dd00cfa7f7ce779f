/*
 * Collects the payee account and name for exchanging the amount chosen on the previous screen,
 * checks them and posts the exchange as JSON. The amount arrives as the double extra_number, and
 * an account used before is read from the session preferences and prefilled. On success the
 * account is saved back, and the reused intent carries the account, name and amount to
 * IntegralToAlipayResultActivity. The exchange button stays disabled from submission until a
 * non-408 failure re-enables it.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class IntegralToAlipayActivity extends Activity {

    private EditText etAlipayAccount, etAlipayName;

    /**
     * Amount to exchange. It is 0 when the extra is missing, which makes the submit check fail.
     */
    private double exchangeCoin;
    /**
     * Account and name as read at submit time. They are kept in fields because the response
     * callback saves and forwards them.
     */
    private String account;
    private String name;
    private String alipayAccount;

    private CusLoadingProgress mProgress;
    private SharedPreferences preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_to_alipay_layout);
        preference = getSharedPreferences("session_table", Context.MODE_PRIVATE);
        // An empty string means no account has been saved yet.
        alipayAccount = preference.getString("user_alipay_account", "");
        if (getIntent() != null && getIntent().hasExtra("extra_number")) {
            exchangeCoin = getIntent().getDoubleExtra("extra_number", 0);
        }

        initView();
    }

    private void initView() {
        mProgress = new CusLoadingProgress(this);

        etAlipayAccount = (EditText) findViewById(R.id.integral_to_alipay_layout_et_alipay_account);
        etAlipayName = (EditText) findViewById(R.id.integral_to_alipay_layout_et_alipay_name);

        if( !"".equalsIgnoreCase(alipayAccount)){
            etAlipayAccount.setText(alipayAccount);
        }

        TextView tvExchangeTip = (TextView) findViewById(R.id.integral_to_alipay_layout_tv_alipay_exchange_tip);
        // Fills the tip template with the amount to two decimals and the literal 2. An amount of
        // 37.5 appears as "37.50".
        tvExchangeTip.setText(String.format(getString(R.string.alipay_exchange_tip), String.format("%.2f", exchangeCoin), 2 ));
    }

    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.common_head_layout_iv_left:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the decor view's token, so the keyboard is hidden whichever field has
                // focus.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                finish();
                break;
            case R.id.integral_to_alipay_layout_tv_exchange:
                account = etAlipayAccount.getText().toString();
                name = etAlipayName.getText().toString();
                // An account containing "@" must match the email pattern. Any other account must
                // be exactly 11 digits.
                String emailRegex = "^[a-zA-Z0-9_\\.]+@[a-zA-Z0-9-_]+\\.[a-zA-Z]+$";
                String phoneRegex = "^[\\d]{11}$";
                String nameRegex = "[\u4e00-\u9fa5\\w\\d]+";

                // 邮箱和手机号均可以
                if (account.length() <= 0 ||  name.length() <= 0 || exchangeCoin <= 0 ||
                        (account.indexOf("@") == -1 ? !account.matches(phoneRegex) : !account.matches(emailRegex)) || !name.matches(nameRegex)) {
                    // Every failing rule shows the same message. An account of "12345678901"
                    // passes, but the name "ab cd" fails because of its space.
                    Toast.makeText(this, "输入不正确，请重新输入", Toast.LENGTH_LONG).show();
                    return;
                }

                postExchange();
                break;
        }
    }

    private void postExchange() {
        // Disabled first, so repeated taps cannot post the exchange again while the request is
        // pending.
        findViewById(R.id.integral_to_alipay_layout_tv_exchange).setEnabled(false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Quantity", exchangeCoin);
            // Method is always sent as 0 from this screen.
            jsonObject.put("Method", 0);
            jsonObject.put("PayeeAccount", account);
            jsonObject.put("PayeeName", name);
            // UTF-8 keeps non-ASCII names intact in the body, and the content type marks the body
            // as JSON.
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            stringEntity.setContentType("application/json");
            AsyncHttpClientUtil.post(IntegralToAlipayActivity.this, "http://api.example:8866/api/exchanges", stringEntity, new NormalHttpResponseHandler(IntegralToAlipayActivity.this) {
                @Override
                public void onRequestSuccess(int i, Header[] headers, byte[] bytes, Object args) {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }

                    // commit() writes synchronously, so the account is stored before the next
                    // screen starts and will be prefilled next time.
                    preference.edit().putString("user_alipay_account", account).commit();

                    // Reuses the incoming intent, so its earlier extras go along with the three
                    // set here. extra_number is overwritten with the same amount.
                    Intent intent = getIntent();
                    intent.setClass(IntegralToAlipayActivity.this, IntegralToAlipayResultActivity.class);
                    intent.putExtra("extra_data", account);
                    intent.putExtra("extra_entity", name);
                    intent.putExtra("extra_number", exchangeCoin);
                    startActivity(intent);
                }

                @Override
                public void onRequestFailure(int i, Header[] headers, byte[] bytes, Throwable throwable, Object args) {
                    // A 408 posts again with the same values and leaves the button disabled. Other
                    // failures dismiss the dialog and re-enable the button.
                    if (i == 408) {
                        postExchange();
                    } else {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        findViewById(R.id.integral_to_alipay_layout_tv_exchange).setEnabled(true);
                    }
                }
            });

            // The dialog is shown after the post is issued, and both callback paths except the 408
            // retry dismiss it.
            if (mProgress != null && !mProgress.isShowing()) {
                mProgress.show();
            }
        } catch (Exception ex) {
            // Any exception while building the body or issuing the call is only printed.
            ex.printStackTrace();
        }
    }
}
