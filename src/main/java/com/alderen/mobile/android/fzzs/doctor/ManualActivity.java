/*
 * Shows the manual screen. onCreate loads the layout and titles the header. onClickListener closes
 * the screen when the view it is given is the header's left icon.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.os.Bundle;
import android.view.View;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.lib.view.CusHeadView;

/**
 * The manual: what each part of the app does, opened from Settings.
 */
public class ManualActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view has to be set first, or findViewById on the next line finds no header
		// to title.
		setContentView(R.layout.manual_layout);
		((CusHeadView) findViewById(R.id.manual_layout_ch_head)).getTvTitle().setText(R.string.manual_title);
	}

	public void onClickListener(View v) {
		if (v.getId() == R.id.common_head_layout_iv_left) {
			finish();
		}
	}
}
