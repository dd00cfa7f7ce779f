package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alderen.mobile.android.base.lib.activity.ForgotPwdActivity;
import com.alderen.mobile.android.base.lib.activity.RegistrationActivity;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.presenter.LoginPresenter;
import com.alderen.mobile.android.fzzs.doctor.view.ILoginView;

/**
 * Signs the doctor in with phone number and password, then opens the main screen.
 */
public class LoginActivity extends Activity implements ILoginView {
	public static final String EXTRA_PHONE = "phone";

	private EditText etPhone;
	private EditText etPassword;
	private CusLoadingProgress progress;
	private LoginPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		etPhone = (EditText) findViewById(R.id.login_layout_et_phone);
		etPassword = (EditText) findViewById(R.id.login_layout_et_password);
		progress = new CusLoadingProgress(this);
		presenter = new LoginPresenter(this);
		fillPhone(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		fillPhone(intent);
	}

	private void fillPhone(Intent intent) {
		String phone = intent.getStringExtra(EXTRA_PHONE);
		if (phone != null) {
			etPhone.setText(phone);
			etPassword.setText("");
		}
	}

	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.login_layout_btn_login:
			presenter.requestSignIn(etPhone.getText().toString().trim(), etPassword.getText().toString());
			break;
		case R.id.login_layout_tv_register:
			startActivity(new Intent(this, RegistrationActivity.class));
			break;
		case R.id.login_layout_tv_forgot_password:
			startActivity(new Intent(this, ForgotPwdActivity.class));
			break;
		}
	}

	@Override
	public void loginSuccess() {
		// Opens this user's database, which the next start looks for to sign in by itself.
		FZZSDApplication.getInstance().getGenericDao();
		dismissProgress();
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void showProgress() {
		if (!progress.isShowing()) {
			progress.show();
		}
	}

	@Override
	public void dismissProgress() {
		if (progress.isShowing()) {
			progress.dismiss();
		}
	}

	@Override
	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences("session_table", MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		presenter.onDestory();
		dismissProgress();
		super.onDestroy();
	}
}
