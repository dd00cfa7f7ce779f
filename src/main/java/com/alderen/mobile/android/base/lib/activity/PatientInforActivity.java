/*
 * Shows a patient's profile looked up by id: portrait, nickname, age, gender and phone, with a
 * call or SMS menu on the phone row and a jump to case history. init reads the id from the intent,
 * getData requests the profile, and showData fills both the views and the FriendEntity that is
 * later passed to case history. When the server portrait differs from the locally stored
 * contact's, showData updates the local row and broadcasts refresh_contact with the entity.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.base.lib.view.CommonDialog;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.base.lib.view.CusTextItem;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @类名称 ： PatientInforActivity @功能描述：患者信息
 */
public class PatientInforActivity extends BaseActivity {

	private String userId; // 用户ID
	private FriendEntity entity; // 联系人实体
	private CircleImageView ivPortrait; // 用户头像
	private TextView tvNickname; // 用户昵称
	private TextView tvAge; // 用户年龄
	private TextView tvSex; // 用户性别
	private CusTextItem ctPhoneNum; // 当前用户手机号码

	private CusLoadingProgress mProgress; // 自定义加载进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_infor_layout);
		initContrlos();
		init();
	}

	/**
	 * 
	 * @功能描述 ：初始化相关控件
	 */
	private void initContrlos() {
		ivPortrait = (CircleImageView) findViewById(R.id.patient_infor_layout_iv_portrait);
		tvNickname = (TextView) findViewById(R.id.patient_infor_layout_tv_nickname);
		tvAge = (TextView) findViewById(R.id.patient_infor_layout_tv_age);
		tvSex = (TextView) findViewById(R.id.patient_infor_layout_tv_sex);
		ctPhoneNum = (CusTextItem) findViewById(R.id.patient_infor_layout_ct_phone);
		// When launched with extra_entity, the phone row is hidden.
		if(getIntent().hasExtra("extra_entity")){
			ctPhoneNum.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @功能描述 ：初始化数据参数
	 */
	private void init() {
		entity = new FriendEntity();
		mProgress = new CusLoadingProgress(PatientInforActivity.this);
		// The patient id is read from the extra_current_position key. It also serves as the entity
		// id for the local lookup and the update.
		userId = this.getIntent().getStringExtra("extra_current_position");
		
		entity.setId(userId);
		getData();
	}

	/**
	 * 
	 * @功能描述 ：获取用户信息
	 */
	private void getData() {
		AsyncHttpClientUtil.get(PatientInforActivity.this, String.format(
				"%s?id=%s", "http://server.example:8866/api/Account/Patient",
				userId), new NormalHttpResponseHandler(
				PatientInforActivity.this) {
			@Override
			public void onRequestFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error, Object extra) {
				// A timeout requests the profile again and keeps the progress showing.
				if (statusCode == 408) {
					getData();
				} else {
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
				}
			}

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers,
					byte[] responseBody, Object extra) {
				// The views are filled before the progress is dismissed.
				showData(JSONUtil.getJSONObject(new String(responseBody)));
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
			}
		});
		if (mProgress != null && !mProgress.isShowing()) {
			mProgress.show();
		}
	}

	/**
	 * 
	 * @功能描述 ：显示获取到的数据
	 * @param response
	 */
	private void showData(JSONObject response) {
		String nickname = JSONUtil.getJSONValue(response, "DisplayName");
		entity.setNickname(nickname);
		String portrait = JSONUtil.getJSONValue(response, "DisplayImage");
		entity.setPortraitUrl(portrait);
		
		boolean hasNewPortrait = false;
		// Looks up the stored contact whose id equals userId. The portrait is compared and updated
		// only when such a row exists.
		List<FriendEntity> list = ((FZZSApplication)getApplication()).getGenericReadDao().select(FriendEntity.class,
				String.format("%s=?", "id"),new String[]{userId});
		if(list != null && list.size() > 0){
			if(!list.get(0).getPortraitUrl().equals(entity.getPortraitUrl())){
				hasNewPortrait = true;
			}else{
				hasNewPortrait = false;
			}
			//两者头像不一样，有新头像则更新本地联系人头像
			if(hasNewPortrait){
				list.get(0).setPortraitUrl(entity.getPortraitUrl());
				ContentValues contentValues = new ContentValues();
				contentValues.put("portraitUrl", entity.getPortraitUrl());
				((FZZSApplication)getApplication()).getGenericDao().update(
						FriendEntity.class, contentValues,
						String.format("%s=?", "id"), new String[]{entity.getId()});
			}
		}
		// 性别
		String gender = JSONUtil.getJSONValue(response, "Gender");
		// Maps the Gender text to 0, 1 or 2 by comparing it with the localized strings, ignoring
		// case. Any other text leaves the entity's sex unset.
		if (getString(R.string.content_not_filled).equalsIgnoreCase(gender)) {
			entity.setSex(0);
		} else if (getString(R.string.male_sex).equalsIgnoreCase(gender)) {
			entity.setSex(1);
		} else if (getString(R.string.female_sex).equalsIgnoreCase(gender)) {
			entity.setSex(2);
		}
		// 年龄
		String birthday = JSONUtil.getJSONValue(response, "Birthday");
		Calendar cal = Calendar.getInstance();
		// Age is the current year minus the birth year, ignoring month and day, so someone whose
		// birthday is later this year shows one year older.
		int currentYear = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(Utils.getTimeInMilli(birthday));
		int userYear = cal.get(Calendar.YEAR);
		entity.setAge(currentYear - userYear);

		String phoneNum = JSONUtil.getJSONValue(response, "PhoneNumber");

		// 显示图片、昵称、年龄、性别
		Utils.loadPortrait(PatientInforActivity.this, ivPortrait,
				"", String.format("%s%s", "http://server.example:8855/", portrait));
		tvNickname
				.setText((nickname != null && nickname.trim().length() > 0) ? nickname
						: getString(R.string.content_not_filled));
		tvAge.setText(String.format("%s%s", currentYear - userYear,
				getString(R.string.years_older)));
		// The view uses the raw Gender field parsed as an integer. Values other than 0, 1 or 2
		// leave tvSex unchanged.
		setUserSex(Integer.parseInt(gender));

		// 获取手机号码
		if (phoneNum != null && phoneNum.trim().length() > 0
				&& !phoneNum.equals("null")) {
			// Only a non-blank value that is not the text "null" is stored and makes the row
			// clickable. Otherwise the row shows the not-filled text and has no listener.
			ctPhoneNum.setContent(phoneNum);
			entity.setPhoneNum(phoneNum);
			/** 添加监听器 */
			ctPhoneNum.setOnClickListener(onClickListener);
		} else {
			ctPhoneNum.setContent(getResources().getString(R.string.content_not_filled));
		}

		if (userId != null) {
			findViewById(R.id.patient_infor_layout_ct_sick_history)
					.setOnClickListener(onClickListener);
			CusTextItem ctHistory = (CusTextItem) findViewById(R.id.patient_infor_layout_ct_sick_history);
			ctHistory.setContent("");
		}
		// Broadcast only when the local portrait was actually replaced.
		if(hasNewPortrait){
			//广播通知刷新联系人头像
			Intent intent = new Intent("refresh_contact");
			intent.putExtra("extra_entity", entity);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * 
	 * @功能描述 ：监听点击事件，根据实际情况分别处理
	 * @param v 相关控件
	 */
	public void onClickListener(View v){
		if (v.getId() == R.id.common_head_layout_iv_left){ // 返回
			finish();
		}
	}
	
	/**
	 * Handles the phone row, which opens a call or SMS menu, and the history row, which opens case
	 * history with entity.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.patient_infor_layout_ct_phone) {
				String[] items = { getString(R.string.dial_telephone), getString(R.string.send_messages) };
				final CommonDialog callDialog = new CommonDialog(PatientInforActivity.this,
						-1, items);
				callDialog
						.setCommonDialogItemListener(new CommonDialog.CommonDialogItemListener() {
							@Override
							public void back(int positon) {
								switch (positon) {
								case 0: // 拨打电话
									// Both actions read the number back from the row, which holds
									// a real number only when the row was made clickable.
									Uri uri = Uri.parse("tel:"
											+ ctPhoneNum.getContent());
									Intent intentiphone = new Intent();
									// ACTION_CALL places the call directly instead of opening the
									// dialer.
									intentiphone.setAction(Intent.ACTION_CALL);
									intentiphone.setData(uri);
									startActivity(intentiphone);
									break;
								case 1: // 发送短信
									Uri smsToUri = Uri.parse("smsto:"
											+ ctPhoneNum.getContent());
									Intent intent = new Intent(
											Intent.ACTION_SENDTO, smsToUri);
									startActivity(intent);
									break;
								}
							}
						});
				callDialog.show();
				// The title is set after show() and shows the phone number.
				callDialog.setTitle(ctPhoneNum.getContent());
			} else if (v.getId() == R.id.patient_infor_layout_ct_sick_history) {
				((FZZSApplication) getApplication()).toOtherActivity(
						PatientInforActivity.this,
						Constants.TO_PERSONCASEHISTORYTREE, entity);
			}

		}
	};

	/**
	 * 
	 * @功能描述 ：设置性别
	 * @param gender
	 */
	private void setUserSex(int gender) {
		// 0 shows not filled, 1 male and 2 female. Other values leave the text as it was.
		switch (gender) {
		case 0:
			tvSex.setText(getString(R.string.content_not_filled));
			break;
		case 1:
			tvSex.setText(getString(R.string.male_sex));
			break;
		case 2:
			tvSex.setText(getString(R.string.female_sex));
			break;
		}
	}
}
