/*
 * Shows the splash layout and starts location updates on the application. After the delay it
 * routes to MainActivity or LoginActivity, depending on whether session_table holds a non-blank
 * user_id. Push is resumed for a stored user and stopped otherwise, and JPush is told when this
 * screen resumes and pauses.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;

public class SplashActivity extends Activity {
	/**
	 * Delay in milliseconds before routing, so the splash stays up for two seconds.
	 */
	public final int SPLASH_DISPLAY_LENGHT = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);

		((FZZSApplication) this.getApplication()).startLocation();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				String userId = getSharedPreferences("session_table", Context.MODE_PRIVATE).getString(
						"user_id", "");

				// An id made only of whitespace counts as no stored user.
				if (userId.trim().length() != 0) {
					autoLogin();
				} else {
					if (!JPushInterface.isPushStopped(getApplicationContext())) {
						JPushInterface.stopPush(getApplicationContext());
					}
					login();
				}

			}

		}, SPLASH_DISPLAY_LENGHT);
	}

	private void login() {
		Intent mainIntent = new Intent();
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.setClass(SplashActivity.this, LoginActivity.class);
		startActivity(mainIntent);
		SplashActivity.this.finish();
	}

	/**
	 * Goes to the main screen only if the application reports its database as created. A false
	 * status or any exception falls back to login.
	 */
	private void autoLogin() {
		try {
			JPushInterface.resumePush(this.getApplicationContext());
			FZZSApplication app = FZZSDApplication.getInstance();
			Boolean status = app.isCreateDateBase();
			if (status) {
				Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				SplashActivity.this.finish();
			} else {
				login();
			}
		} catch (Exception e) {
			e.printStackTrace();
			login();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
