/*
 * Final screen after an exchange is posted, showing a fixed result layout. Both the back key and
 * the confirm button return to IntegralActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class IntegralToAlipayResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_to_alipay_result_layout);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is handled on key-up and returns true without calling super, so the default back
        // behaviour does not also run. Other keys go to super.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            Intent intent = new Intent();
            intent.setClass(IntegralToAlipayResultActivity.this, IntegralActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            handled = true;
        }else{
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.integral_to_alipay_result_layout_btn_confirm:
                Intent intent = new Intent();
                intent.setClass(IntegralToAlipayResultActivity.this, IntegralActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }
}
