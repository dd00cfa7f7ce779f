/*
 * Shows the signed-in doctor's profile and lets them change the portrait, sex, hospital,
 * department and title. The profile comes from the Realm account record whose id matches the
 * "user_id" session preference. Edits only change the on-screen text and set change flags; nothing
 * is sent until the back key or the header back icon calls updatePersonInfo. If a cropped portrait
 * exists, updatePersonInfo uploads it first and passes the returned Url on to putData; otherwise
 * it calls putData directly. putData PUTs a JSON body and, on success, copies the same changes
 * into the Realm entity and sends a broadcast. Hospital and department choices come from server
 * lists that fill name-to-id maps, and the department list is requested for the current
 * hospitalId.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.activity.PhotoViewActivity;
import com.alderen.mobile.android.base.lib.activity.QRCodeInfoActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.base.lib.view.CommonDialog;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.base.lib.view.CusTextItem;
import com.alderen.mobile.android.base.lib.view.SelectSexDialog;
import com.alderen.mobile.android.fzzs.doctor.entity.AccountEntity;
import com.alderen.mobile.android.lib.activity.CutPhotoActivity;
import com.alderen.mobile.android.lib.album.AlbumActivity;
import com.alderen.mobile.android.lib.util.CommonHelper;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.util.ViewUtil;
import com.alderen.mobile.android.lib.view.CusPhotoFromDialog;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息
 */

public class PersonInfoActivity extends BaseActivity {

	// 头像
	private View llPortrait;
	// 头像组件
	private CircleImageView civPortrait;
	// 昵称
	private CusTextItem ctNickname;
	// 性别
	private CusTextItem ctSex;
	// 二维码
	private CusTextItem ctQrcode;
	// 所属医院
	private CusTextItem ctHospital;
	// 手机
	private CusTextItem ctPhoneNum;
	// 所属科室
	private CusTextItem ctDepartment;
	// 医生日历
	private CusTextItem ctCalendarArragement;

	// 职称
	private CusTextItem ctPosition;
	// 性别弹出框
	private SelectSexDialog dialog;
	// 账户对象
	private AccountEntity accountEntity;
	// 本地偏好设置
	private SharedPreferences preference;
	// 头像拍照文件
	private File photoFile;
	// 头像链接地址
	private String portraitUrl = null;
	// 头像本地地址
	private String portraitLocalPath = null;
	// 是否修改过用户信息
	private boolean isAlterUserInfor;
	// 提示框
	private CusLoadingProgress mProgress;
	// 医生所在的医院名字
	private String[] hospitalDatas = null;
	// 所在的医院集合
	private Map<String, String> hospitalMap = new HashMap<String, String>();
	// 所在的科室名字
	private String[] departmentDatas = null;
	// 所在的科室集合
	private Map<String, String> departmentMap = new HashMap<String, String>();
	// 是否修改科室
	private boolean isAlterDepartment;
	// 是否修改医院
	private boolean isAltertHospital;
	// 是否修改性别
	private boolean isAlterSex = false;
	// 是否修改职称
	private boolean isAlertTitle;
	// 医院的Id
	private int hospitalId;
	// 职称数组
	private final int[] position = { 1, 2, 4, 8 };
	// 账户数据库
	private Realm accountRealm;

	/**
	 * Order matters here: initInfo writes into the views that initControls looks up, and its query
	 * needs both preference and accountRealm, so those are set before it runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_layout);
		initControls();
		// Mode 0 is Context.MODE_PRIVATE; this is the same "session_table" file that supplies
		// user_id to both the Realm query and the PUT url.
		preference = getSharedPreferences("session_table", 0);
		accountRealm = FZZSDApplication.getInstance().getAccountsRealm();
		initInfo();
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {
		mProgress = new CusLoadingProgress(this);
		llPortrait = findViewById(R.id.person_info_layout_ll_portrait);
		civPortrait = (CircleImageView) findViewById(R.id.person_info_layout_civ_portrait);
		ctNickname = (CusTextItem) findViewById(R.id.person_info_layout_ct_nickname);
		ctSex = (CusTextItem) findViewById(R.id.person_info_layout_ct_sex);
		ctQrcode = (CusTextItem) findViewById(R.id.person_info_layout_ct_qrcode);
		ctHospital = (CusTextItem) findViewById(R.id.person_info_layout_ct_belong_hospital);
		ctPhoneNum = (CusTextItem) findViewById(R.id.person_info_layout_ct_phonenum);
		ctDepartment = (CusTextItem) findViewById(R.id.person_info_layout_ct_belong_department);
		ctCalendarArragement = (CusTextItem) findViewById(R.id.person_info_layout_ct_calendar_arragement);
		ctPosition = (CusTextItem) findViewById(R.id.person_info_layout_ct_belong_position);

		// The portrait row and the round image get different actions: the row opens the
		// camera/album chooser, and the image opens the full-size viewer.
		llPortrait.setOnClickListener(onClickListener);
		civPortrait.setOnClickListener(onClickListener);
		// The nickname gets no listener and is made non-clickable, so it is read-only on this
		// screen.
		ctNickname.setClickable(false);
		ctQrcode.setOnClickListener(onClickListener);
		ctSex.setOnClickListener(onClickListener);
		ctHospital.setOnClickListener(onClickListener);
		ctDepartment.setOnClickListener(onClickListener);
		ctCalendarArragement.setOnClickListener(onClickListener);
		ctPosition.setOnClickListener(onClickListener);
	}

	/**
	 * 初始化 信息
	 */
	private void initInfo() {
		try {
			// A missing preference yields "" and findFirst then returns null; the next call
			// throws, the catch below skips the rest, and the views keep their layout defaults.
			accountEntity = accountRealm.where(AccountEntity.class).equalTo("id", preference.getString("user_id", "")).findFirst();// 获取用户信息
			// 设置性别
			setUserSex(accountEntity.getSex());
			// 设置手机号码
			ctPhoneNum.setContent(accountEntity.getPhoneNum());
			// 设置头像
			String remotePortraitUrl = accountEntity.getPortraitUrl();
			// A stored portrait path without "http" in it is treated as relative and prefixed with
			// the API host. portraitLocalPath is still null at this point during onCreate.
			if (remotePortraitUrl != null && !remotePortraitUrl.contains("http"))
				remotePortraitUrl = String.format("%s%s",
						"http://api.example:8855/", accountEntity.getPortraitUrl());
			Utils.loadPortrait(this, civPortrait, portraitLocalPath,
					remotePortraitUrl);

			// 设置医生昵称
			ctNickname.setContent(accountEntity.getAccountName());
			// 设置医生的医院

			ctHospital
					.setContent(accountEntity.getHospital() == null
							|| "null".equals(accountEntity.getHospital()) ? getResources()
							.getString(R.string.please_select) : accountEntity
							.getHospital());

			// 设置医生的科室
			String department = accountEntity.getDepartment();
			ctDepartment.setContent(department == null
					|| "null".equals(department) ? getResources().getString(
					R.string.please_select) : department);
			String[] postionArray = getResources().getStringArray(
					R.array.registration_position_array);
			// Title is stored as a code 1, 2, 4 or 8. The code maps to the same index in the
			// `position` field and in registration_position_array. Any other value leaves
			// ctPosition unchanged.
			switch (accountEntity.getTitle()) {
			case 1:
				ctPosition.setContent(postionArray[0]);
				break;
			case 2:
				ctPosition.setContent(postionArray[1]);
				break;
			case 4:
				ctPosition.setContent(postionArray[2]);
				break;
			case 8:
				ctPosition.setContent(postionArray[3]);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新个人信息
	 */

	private void updatePersonInfo() {
		// portraitLocalPath is set only after a successful crop, so a new portrait always goes
		// through the upload before the PUT.
		if (portraitLocalPath != null) {
			uploadProfile();
		} else {
			putData();
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadProfile() {
		RequestParams params = new RequestParams();
		try {
			// If the file is missing, the exception is printed and the post below still goes out
			// without a file part.
			params.put("file", new File(portraitLocalPath), "image/jpeg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClientUtil.post(this, "http://api.example:8855/File/UploadToPublic",
				params, new NormalHttpResponseHandler(this) {

					@Override
					public void onRequestFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error, Object args) {
						// A 408 timeout re-posts the same upload; other failure statuses end the
						// flow here without calling putData.
						if (statusCode == 408) {
							uploadProfile();
						}
					}

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, byte[] responseBody, Object args) {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
						try {
							JSONObject resultObject = JSONUtil
									.getJSONObject(new String(responseBody));
							if (resultObject != null) {
								// The flow continues to putData only when the response has a "Url"
								// key. The stored portraitUrl is then sent as DisplayImage and, on
								// success, written to Realm.
								if (resultObject.has("Url")) {
									portraitUrl = JSONUtil.getJSONValue(
											resultObject, "Url");
									isAlterUserInfor = true;
									putData();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void putData() {
		JSONArray hospitalDepartmentsJSONArray = new JSONArray();
		JSONObject hospitalDepartmentsObject = new JSONObject();
		StringEntity params = null;
		JSONObject infoJsonObject = new JSONObject();
		try {
			// 如果修改了医院的话
			if (isAltertHospital) {
				hospitalDepartmentsObject.put("Id",
						accountEntity.getHospitalDepartmentId());
				// The key is the trimmed visible name, and the value is the id string that
				// editHospital stored for that name.
				hospitalDepartmentsObject.put("HospitalId",
						hospitalMap.get(ctHospital.getContent().trim()));
				hospitalDepartmentsJSONArray.put(hospitalDepartmentsObject);
				// 医院参数
				infoJsonObject.put("HospitalDepartments",
						hospitalDepartmentsJSONArray);
			}
			// 如果修改了科室的话
			if (isAlterDepartment) {
				hospitalDepartmentsObject.put("Id",
						accountEntity.getHospitalDepartmentId());
				hospitalDepartmentsObject.put("DepartMentId",
						departmentMap.get(ctDepartment.getContent().trim()));
				hospitalDepartmentsJSONArray.put(hospitalDepartmentsObject);
				// 科室参数
				infoJsonObject.put("HospitalDepartments",
						hospitalDepartmentsJSONArray);
			}
			// 图片
			infoJsonObject.put("DisplayImage", portraitUrl);
			// 性别
			infoJsonObject.put("Gender", String.valueOf(getSexPosition()));
			// 账户名称
			infoJsonObject.put("Account", accountEntity.getAccountName().trim());
			// 职称
			if (isAlertTitle)
				infoJsonObject.put("Title", ctPosition.getTag() != null ? Integer.valueOf(ctPosition.getTag().toString()) : accountEntity.getTitle());
			params = new StringEntity(infoJsonObject.toString(), "utf-8");
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 修改医生信息
		String url = String.format("%s?id=%s", "http://api.example:8866/api/Account/Doctor",
				ConvertUtil.strToInt(preference.getString(
						"user_id", "-1")));
		AsyncHttpClientUtil.put(this, url, params,
				new NormalHttpResponseHandler(this) {

					@Override
					public void onRequestFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error, Object args) {
						// A 408 timeout restarts the whole update, so a pending local portrait is
						// uploaded again before the PUT is retried.
						if (statusCode == 408) {
							updatePersonInfo();
						} else {
							if (mProgress != null && mProgress.isShowing()) {
								mProgress.dismiss();
							}
						}
					}

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, byte[] responseBody, Object args) {
						try {
							// Managed Realm objects can only be changed inside a transaction. The
							// commit sits in finally, so fields set before an exception are still
							// committed.
							accountRealm.beginTransaction();
							if (isAltertHospital) {
								accountEntity.setHospital(ctHospital
										.getContent());
								// The id saved alongside the name comes from the same map filled
								// by editHospital, so Realm holds both the name and the server id.
								accountEntity.setHospitalId(hospitalMap
										.get(ctHospital.getContent()));
							}
							if (isAlterDepartment) {
								accountEntity.setDepartment(ctDepartment
										.getContent());
								accountEntity.setDepartmentId(departmentMap
										.get(ctDepartment.getContent()));
							}
							if (portraitUrl != null)
								accountEntity.setPortraitUrl(portraitUrl);

							//如果修改职称
							if (isAlertTitle)
								accountEntity.setTitle(Integer.valueOf(ctPosition.getTag().toString()));
							// Sex is rewritten from the displayed text whether or not it was
							// changed.
							accountEntity.setSex(getSexPosition());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								accountRealm.commitTransaction();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
						// The broadcast is sent only after the commit and after the progress
						// dialog is closed.
						Intent intent = new Intent(
								"edit_person_info_portrait_receiver");
						sendBroadcast(intent);
					}
				});
	}

	/**
	 * 按钮点击
	 */
	public void onClickListener(View v) {
		// Header left icon: if any change flag is set, the result is marked RESULT_OK and the
		// async update starts. finish() runs straight after that, without waiting for the request
		// callbacks.
		switch (v.getId()) {
		case R.id.common_head_layout_iv_left:
			if (isAlterUserInfor || isAlterSex || isAlterDepartment
					|| isAltertHospital||isAlertTitle) {
				setResult(RESULT_OK);
				updatePersonInfo();
			}
			finish();
			break;
		}
	}

	/**
	 * 选择职称
	 */
	private CommonDialog.CommonDialogItemListener onSelectPositionListener = new CommonDialog.CommonDialogItemListener() {

		// One index drives both the label and the code. For example, positon 2 shows the third
		// label and tags the view with 4, which putData later sends as Title.
		@Override
		public void back(int positon) {
			try {
				String[] postionArray = getResources().getStringArray(
						R.array.registration_position_array);
				ctPosition.setContent(postionArray[positon]);
				ctPosition.setTag(position[positon]);
				isAlertTitle = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * The dialog lists the same string array that initInfo indexes, so a picked index lines up
	 * with the `position` codes.
	 */
	public void selectPosition() {
		try {
			CommonDialog selectPositionDialog = new CommonDialog(this,
					-1, getResources()
							.getStringArray(R.array.registration_position_array));
			selectPositionDialog
					.setCommonDialogItemListener(onSelectPositionListener);
			selectPositionDialog.show();
			selectPositionDialog
					.setTitle(getString(R.string.registration_position_hint));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改所在医院
	 */
	public void editHospital() {
		// Each tap fetches the whole hospital list again. The failure callback is empty, so a
		// failed request shows nothing.
		AsyncHttpClientUtil.get(
				this,
				String.format("%s/%s", "http://api.example:8866/api/Hospital",
						"Hospitals"), new NormalHttpResponseHandler(this) {

					@Override
					public void onRequestFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error, Object args) {

					}

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, byte[] responseBody, Object args) {
						try {
							JSONArray arr = JSONUtil.getJSONArray(new String(
									responseBody));
							// 获取名字
							if (arr.length() > 0) {
								hospitalDatas = new String[arr.length()];
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = JSONUtil
											.getJSONObjectByIndex(arr, i);
									String name = JSONUtil.getJSONValue(obj,
											"Name");
									String id = JSONUtil
											.getJSONValue(obj, "Id");
									hospitalDatas[i] = name;
									hospitalMap.put(name, id);
								}
								CommonDialog hospitalSelectDialog = new CommonDialog(
										PersonInfoActivity.this,
										-1,
										hospitalDatas);
								hospitalSelectDialog
										.setCommonDialogItemListener(onHospitalDialogItemSelectListener);
								hospitalSelectDialog.show();
								hospitalSelectDialog.setTitle(getString(
										R.string.registration_hospital_hint));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 选择所在的医院
	 */
	private CommonDialog.CommonDialogItemListener onHospitalDialogItemSelectListener = new CommonDialog.CommonDialogItemListener() {

		@Override
		public void back(int positon) {
			// hospitalId is set here so that editDepartment requests the departments of the newly
			// chosen hospital, not the stored one.
			ctHospital.setContent(hospitalDatas[positon]);
			// hospitalId is the server ID looked up in hospitalMap for the chosen name, and that
			// value is what the department request uses.
			hospitalId = ConvertUtil.strToInt(hospitalMap.get(hospitalDatas[positon]));
			isAltertHospital = true;

		}

	};

	/**
	 * 修改所在科室
	 */
	public void editDepartment() {
		// 如果第一次获取的话就从数据库中获取
		if (hospitalId == 0)
			hospitalId = Integer.valueOf(accountEntity.getHospitalId());

		AsyncHttpClientUtil.get(this,
				String.format("%s/Departments?id=%s",
						"http://api.example:8866/api/Hospital", hospitalId),
				new NormalHttpResponseHandler(this) {

					@Override
					public void onRequestFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error, Object args) {

					}

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, byte[] responseBody, Object args) {
						try {
							JSONArray arr = JSONUtil.getJSONArray(new String(
									responseBody));
							// 获取名字
							if (arr.length() > 0) {
								// This fills departmentDatas and departmentMap in the same way
								// editHospital fills the hospital list and map. putData and the
								// success handler read the department id back from departmentMap
								// by name.
								departmentDatas = new String[arr.length()];
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = JSONUtil
											.getJSONObjectByIndex(arr, i);
									String name = JSONUtil.getJSONValue(obj,
											"Name");
									String id = JSONUtil
											.getJSONValue(obj, "Id");
									departmentDatas[i] = name;
									departmentMap.put(name, id);
								}
								CommonDialog departmentSelectDialog = new CommonDialog(
										PersonInfoActivity.this,
										-1,
										departmentDatas);
								departmentSelectDialog
										.setCommonDialogItemListener(onDepartmentDialogItemSelectListener);
								departmentSelectDialog.show();
								departmentSelectDialog.setTitle(getString(
										R.string.registration_department_hint));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 选择所在科室
	 */
	private CommonDialog.CommonDialogItemListener onDepartmentDialogItemSelectListener = new CommonDialog.CommonDialogItemListener() {

		@Override
		public void back(int positon) {
			// Only the name and flag are set here; the department id is looked up from
			// departmentMap by name when the request is built.
			ctDepartment.setContent(departmentDatas[positon]);
			isAlterDepartment = true;
		}

	};

	/**
	 * 点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// 头像
			case R.id.person_info_layout_ll_portrait:
				// The chooser reports the picked button to photoFromClickListener, which starts
				// either the camera or the album.
				Utils.showPhotoFromDialog(PersonInfoActivity.this,
						photoFromClickListener);
				break;
			case R.id.person_info_layout_civ_portrait:
				intent.setClass(PersonInfoActivity.this, PhotoViewActivity.class);
				Bundle extras = new Bundle();
				List<AttachEntity> imageList = new ArrayList<AttachEntity>();
				AttachEntity imageItem = new AttachEntity();
				// The viewer gets a one-item list. It uses the local cropped file when there is
				// one, and otherwise uses the portrait URL stored in the entity.
				imageItem.setAttachLocalPath(portraitLocalPath);
				if (portraitLocalPath == null)
					imageItem.setAttachUrl(accountEntity.getPortraitUrl());
				imageList.add(imageItem);
				extras.putSerializable("imagelist", (Serializable) imageList);
				extras.putInt("current_position", 0);
				intent.putExtras(extras);
				startActivity(intent);
				break;
			// 修改性别
			case R.id.person_info_layout_ct_sex:
				dialog = new SelectSexDialog(PersonInfoActivity.this);
				dialog.setCommonDialogListener(selectsexlistener);
				dialog.show();
				dialog.setSelectedItem(getSexPosition());
				break;
			// 二维码
			case R.id.person_info_layout_ct_qrcode:
				Intent showQRCodeIntent = new Intent(PersonInfoActivity.this,
						QRCodeInfoActivity.class);
				showQRCodeIntent.putExtra("QRCode",
						accountEntity.getQrCodeUrl());
				startActivity(showQRCodeIntent);
				break;
			// 医院
			case R.id.person_info_layout_ct_belong_hospital:
				// editHospital is asynchronous. The department reset below happens at once, before
				// any hospital is picked, and only when isAlterUserInfor is already set.
				editHospital();
				if (isAlterUserInfor)
					ctDepartment.setContent(getResources().getString(
							R.string.please_select));
				break;
			// 科室
			case R.id.person_info_layout_ct_belong_department:
				// Department choice is blocked while the hospital still shows the please_select
				// prompt, because the department request needs a hospital id.
				if (getResources().getString(
						R.string.please_select).equals(ctHospital.getContent()))
				{
					Toast.makeText(PersonInfoActivity.this, "请先选择医院", Toast.LENGTH_SHORT).show();
					return;
				}
				editDepartment();
				break;
			case R.id.person_info_layout_ct_belong_position:
				selectPosition();
				break;
			case R.id.person_info_layout_ct_calendar_arragement:
				intent.setClass(PersonInfoActivity.this, DoctorCalendarActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * 拍照与相册
	 */
	private CusPhotoFromDialog.PhotoFromClickListener photoFromClickListener = new CusPhotoFromDialog.PhotoFromClickListener() {

		@Override
		public void back(View v) {
			switch (v.getId()) {
			case R.id.cus_photo_from_dialog_layout_btn_take_photo:
				// The photo file gets a random UUID name without dashes. Its directory is created
				// before the camera starts, and EXTRA_OUTPUT makes the camera write there, so the
				// result intent's data is not read.
				photoFile = new File(Constants.getSmallPhotoDir(), UUID
						.randomUUID().toString().replace("-", "") + ".jpg");
				Intent intentCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				CommonHelper
						.creatDirToSDCard(Constants.getSmallPhotoDir());
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(intentCamera, Constants.TAKE_PHOTO_CODE);
				break;
			case R.id.cus_photo_from_dialog_layout_btn_album:
				Intent i = new Intent(PersonInfoActivity.this,
						AlbumActivity.class);
				// The album is opened in single-pick mode. onActivityResult reads the picked path
				// from the result extras.
				i.setAction("extras_sigle_mode");
				startActivityForResult(i, Constants.SELECT_PHOTO_CODE);
				break;
			}
		}

	};

	/**
	 * 设置性别
	 */
	private Map<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * Only the displayed text changes here; the stored value is later derived from that text by
	 * getSexPosition. isAlterSex is set on every callback, even if the same sex is chosen again.
	 */
	private SelectSexDialog.SelectSexListener selectsexlistener = new SelectSexDialog.SelectSexListener() {
		@Override
		public void back(View v) {
			switch (v.getId()) {
			case R.id.select_xex_dialog_layout_rb_man_item:
				ctSex.setContent(getString(R.string.male_sex));
				break;
			case R.id.select_sex_dialog_layout_rb_woman_item:
				ctSex.setContent(getString(R.string.female_sex));
				break;
			}
			isAlterSex = true;
		}
	};

	/**
	 * 裁剪头像
	 */
	private void cutPhoto(boolean isTakePhoto) {
		// Both branches send the image to CutPhotoActivity, with the small-photo directory as
		// output, and expect RESIZE_REQUEST_CODE back.
		Uri uri;
		Intent intent;
		if (isTakePhoto) {
			// A camera result can arrive without the file having been written, so existence is
			// checked first and nothing happens if it is missing.
			if (photoFile.exists()) {
				uri = Uri.fromFile(photoFile);
				intent = new Intent(this, CutPhotoActivity.class);
				intent.putExtra(AlbumActivity.EXTRAS,
						Constants.getSmallPhotoDir());
				intent.setData(uri);
				startActivityForResult(intent, Constants.RESIZE_REQUEST_CODE);
			}
		} else {
			uri = Uri.fromFile(photoFile);
			intent = new Intent(this, CutPhotoActivity.class);
			intent.putExtra(AlbumActivity.EXTRAS,
					Constants.getSmallPhotoDir());
			intent.setData(uri);
			startActivityForResult(intent, Constants.RESIZE_REQUEST_CODE);
		}
	}

	/**
	 * 结果回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the previous portrait and flags stay as they
		// were.
		if (resultCode == RESULT_OK) {
			String imagePath;
			Bitmap mBitmap;
			switch (requestCode) {
			// 拍照
			case Constants.TAKE_PHOTO_CODE:
				try {
					cutPhoto(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 相册
			case Constants.SELECT_PHOTO_CODE:
				try {
					imagePath = data.getStringExtra(AlbumActivity.EXTRAS);
					photoFile = new File(imagePath);
					cutPhoto(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 裁剪完成
			case Constants.RESIZE_REQUEST_CODE:
				try {
					imagePath = data.getStringExtra(AlbumActivity.EXTRAS);
					// The cropped file is decoded and then saved again into the picture cache. The
					// returned path becomes portraitLocalPath, which makes updatePersonInfo upload
					// it.
					mBitmap = BitmapFactory.decodeFile(imagePath);
					if (mBitmap != null) {
						portraitLocalPath = ViewUtil.saveBitmap(mBitmap,
								Constants.getPictureCacheDir(), 100);
						civPortrait.setImageBitmap(mBitmap);
						// The background is cleared so that only the new bitmap shows in the round
						// view.
						civPortrait.setBackgroundDrawable(null);
						isAlterUserInfor = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * 物理按键点击
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key uses the same change check as the header icon. The event is still passed to
		// super, so default back handling follows right after the update starts.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isAlterUserInfor || isAlterSex || isAlterDepartment
					|| isAltertHospital || isAlertTitle) {
				setResult(RESULT_OK);
				updatePersonInfo();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置性别
	 */
	private void setUserSex(int gender) {
		// Gender codes are 0 for not filled, 1 for male and 2 for female. Other values leave the
		// layout's default text.
		switch (gender) {
		case 0:
			ctSex.setContent(getString(R.string.content_not_filled));
			break;
		case 1:
			ctSex.setContent(getString(R.string.male_sex));
			break;
		case 2:
			ctSex.setContent(getString(R.string.female_sex));
			break;
		}
	}

	/**
	 * 获取性别
	 */
	private int getSexPosition() {
		// This is the inverse of setUserSex, read from the displayed string. For example, the
		// female label gives 2, and "not filled" or any other text gives 0.
		int index = 0;
		if (ctSex.getContent().equals(getString(R.string.male_sex))) {
			index = 1;
		} else {
			if (ctSex.getContent().equals(getString(R.string.female_sex))) {
				index = 2;
			} else {
				index = 0;
			}
		}
		return index;
	}

	@Override
	protected void onDestroy() {
		// The Realm obtained in onCreate is closed only if it is still open.
		super.onDestroy();
		if (accountRealm != null && !accountRealm.isClosed())
			accountRealm.close();
	}
}
