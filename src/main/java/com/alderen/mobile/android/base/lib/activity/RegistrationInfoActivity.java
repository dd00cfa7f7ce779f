/*
 * Collects a user's profile after phone verification and posts it as a JSON registration request,
 * with two variants chosen by whether the string resource R.string.fzzs_key equals "0". In that
 * variant the user picks a hospital, a department and a position from lists loaded from the
 * server, and the request goes to the doctor endpoint. Otherwise the user picks a birthday and the
 * request goes to the patient endpoint. The phone, password and verification code come in through
 * the launching Intent and are sent unchanged. Submitting runs in order: upload the portrait photo
 * if one was cropped but not yet uploaded, then send the registration request, then open the login
 * page and finish this activity.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.entity.DepartmentEntity;
import com.alderen.mobile.android.base.lib.entity.HospitalEntity;
import com.alderen.mobile.android.base.lib.listener.CommonDialogListener;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.base.lib.view.CommonDialog;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.base.lib.view.DateDialog;
import com.alderen.mobile.android.base.lib.view.SelectSexDialog;
import com.alderen.mobile.android.lib.activity.CutPhotoActivity;
import com.alderen.mobile.android.lib.album.AlbumActivity;
import com.alderen.mobile.android.lib.util.CommonHelper;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.util.ViewUtil;
import com.alderen.mobile.android.lib.view.CusPhotoFromDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationInfoActivity extends Activity {
	private String phone;
	private String password;
	private String verifyCode;
	private CusLoadingProgress mProgress;
	private ImageView ivBack;
	private CircleImageView civCamera;
	private EditText etNickName;
	private TextView tvProfileHint;
	private TextView tvSex;
	private TextView tvBirthday;
	private TextView tvHospital;
	private TextView tvDepartment;
	private TextView tvPosition;
	private TextView etReferenceNumber;
	private Button btnSubmit;
	/**
	 * Path of the cropped portrait saved in the picture cache. A non-null value means a photo is
	 * waiting to be uploaded.
	 */
	private String portratLocalPath = null;
	/**
	 * URL returned by the upload response. Once it is set, submit() skips the upload and the URL
	 * is sent as DisplayImage.
	 */
	private String portratRemotePath = null;
	private String IMAGE_FILE_NAME;
	/**
	 * Set to false while a hospital or department list request is in flight, so repeated taps
	 * don't start parallel requests. Both success and failure handlers set it back to true.
	 */
	private boolean hasFinishRequestHosital = true;
	private boolean hasFinishRequestDepartment = true;
	/**
	 * Display names for the list dialogs. Each is rebuilt from the response on every successful
	 * request.
	 */
	private String[] hospitalDatas = null;
	private String[] departmentDatas = null;
	private CommonDialog hospitalSelectDialog;
	private CommonDialog departmentSelectDialog;
	private SelectSexDialog dialog;
	private List<HospitalEntity> hospitalList = new ArrayList<>();
	private List<DepartmentEntity> departmentList = new ArrayList<>();
	/**
	 * Ids sent as HospitalId and DepartmentId. A value of 0 means nothing has been chosen, and
	 * doctorRegist() then leaves out the HospitalDepartments array.
	 */
	private int hospitalId;
	private int departmentId;
	/**
	 * Title codes indexed by the row picked in the position dialog. For example, row 2 stores 4 in
	 * tvPosition's tag, and doctorRegist() sends that as Title.
	 */
	private final int[] position = new int[] { 1, 2, 4, 8 };
	// 性别选择
	private SelectSexDialog.SelectSexListener selectsexlistener = new SelectSexDialog.SelectSexListener() {

		@Override
		public void back(View v) {
			// Writes the localized male or female label into tvSex. regist() and getSexPosition()
			// later compare against this same text.
			if (v.getId() == R.id.select_xex_dialog_layout_rb_man_item) {
				tvSex.setText(getString(R.string.male_sex));
			} else if (v.getId() == R.id.select_sex_dialog_layout_rb_woman_item) {
				tvSex.setText(getString(R.string.female_sex));
			}
		}
	};

	private View.OnClickListener onHospitalClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (hasFinishRequestHosital == true) {
				selectHospital();
			}
		}
	};
	private View.OnClickListener onDepartmentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (hasFinishRequestDepartment == true) {
				selectDepartment();
			}
		}
	};

	private View.OnClickListener onPositionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectPosition();
		}
	};
	
	private View.OnClickListener oBirthdayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectBirthday();
		}
	};
	
	/**
	 * Birthday in milliseconds, set by the date dialog and formatted into the Birthday field by
	 * regist(). It stays 0 if no date was confirmed.
	 */
	private long date;
	
	private CommonDialogListener selectBirthDaylistener = new CommonDialogListener() {

		@Override
		public void confirm(Object obj, int action) {
			// Only action 0 carries a date, and the DateDialog is created with action 0 in
			// selectBirthday().
			if (action == 0) {
				try {
					date = (Long) obj;
					// Rejects a date more than 500 ms later than now. Clearing the text makes
					// regist() block submission with the "fill out age" toast. A date chosen as
					// today's current instant passes this check.
					if(date - Calendar.getInstance().getTimeInMillis() > 500){
						Toast.makeText(RegistrationInfoActivity.this, "日期不能超过当前时间", Toast.LENGTH_SHORT).show();
						tvBirthday.setText("");
						return;
					}
					tvBirthday.setText(ConvertUtil.getSystemShortDateFormat(date));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		public void cancel(int action) {
		}
	};
	
	
	
	private CommonDialog.CommonDialogItemListener onSelectPositionListener = new CommonDialog.CommonDialogItemListener() {

		@Override
		public void back(int positon) {
			String[] positionArray = null;
			try {
				positionArray = getResources().getStringArray(
						R.array.registration_position_array);
				// The tapped row picks both the label from registration_position_array and the
				// numeric code from the position array. These must stay the same length and order.
				tvPosition.setText(positionArray[positon]);
				tvPosition.setTag(position[positon]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private CommonDialog.CommonDialogItemListener onDepartmentDialogItemSelectListener = new CommonDialog.CommonDialogItemListener() {
		@Override
		public void back(int positon) {
			// departmentDatas and departmentList are both filled from the same response, and the
			// tapped index is used to read both.
			tvDepartment.setText(departmentDatas[positon]);
			departmentId = departmentList.get(positon).getId();
		}
	};

	private CommonDialog.CommonDialogItemListener onHospitalDialogItemSelectListener = new CommonDialog.CommonDialogItemListener() {

		@Override
		public void back(int position) {
			tvHospital.setText(hospitalDatas[position]);
			// The department list is fetched per hospital id, so changing hospital clears the
			// chosen department and resets its id to 0. The user must then pick again.
			hospitalId = hospitalList.get(position).getId();
			tvDepartment.setText("");
			departmentId = 0;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_info_layout);
		// Values passed on from the earlier registration step. They are sent as-is in the
		// registration JSON.
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		verifyCode = getIntent().getStringExtra("verifyCode");
		initView();
	}

	public void initView() {
		mProgress = new CusLoadingProgress(this);
		ivBack = (ImageView) findViewById(R.id.common_head_layout_iv_left);
		civCamera = (CircleImageView) findViewById(R.id.registration_info_layout_iv_camera);
		etNickName = (EditText) findViewById(R.id.registration_info_layout_et_nickname);
		tvProfileHint = (TextView) findViewById(R.id.registration_info_layout_tv_profile_hint);
		tvSex = (TextView) findViewById(R.id.registration_info_layout_et_sex);
		tvSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog = new SelectSexDialog(RegistrationInfoActivity.this);
				dialog.setCommonDialogListener(selectsexlistener);
				dialog.show();
				dialog.setSelectedItem(getSexPosition());
			}
		});
		tvBirthday = (TextView) findViewById(R.id.registration_info_layout_et_birthday);
		tvHospital = (TextView) findViewById(R.id.registration_info_layout_et_hospital);
		tvDepartment = (TextView) findViewById(R.id.registration_info_layout_et_department);
		tvPosition = (TextView) findViewById(R.id.registration_info_layout_et_title);
		etReferenceNumber = (EditText) findViewById(R.id.registration_info_layout_et_reference_number);
		btnSubmit = (Button) findViewById(R.id.registration_info_layout_btn_submit);
		// Selects the variant. With "0", hospital, department and position become clickable.
		// Otherwise only birthday is, and the back icon colour differs.
		if("0".equalsIgnoreCase(getResources().getString(R.string.fzzs_key))){
			ivBack.setImageResource(R.drawable.ic_back_button_green);
			tvHospital.setOnClickListener(onHospitalClickListener);
			tvDepartment.setOnClickListener(onDepartmentClickListener);
			tvPosition.setOnClickListener(onPositionClickListener);
		} else {
			ivBack.setImageResource(R.drawable.ic_back_button_blue);
			tvBirthday.setOnClickListener(oBirthdayClickListener);
		}
	}

	/**
	 * Click dispatcher that switches on the view id: back hides the keyboard and finishes, the
	 * camera image opens the photo source dialog, and submit starts the submit sequence.
	 */
	public void onClickListener(View v) {
		if (v.getId() == R.id.common_head_layout_iv_left) {
			CommonHelper.clapseSoftInputMethod(this);
			finish();
		} else if (v.getId() == R.id.registration_info_layout_iv_camera) {
			Utils.showPhotoFromDialog(this, photoFromClickListener);
		} else if (v.getId() == R.id.registration_info_layout_btn_submit) {
			submit();
		} else if (v.getId() == R.id.registration_info_layout_et_sex) {
		}
	}

	/**
	 * Maps the current tvSex text to the dialog row: 0 when empty or unrecognized, 1 for the male
	 * label, 2 for the female label. This preselects the previous choice.
	 */
	private int getSexPosition() {
		int index = 0;
		if (tvSex.getText().equals(getString(R.string.male_sex))) {
			index = 1;
		} else if(tvSex.getText().equals(getString(R.string.female_sex))){
			index = 2;
		}
		return index;
	}

	public void selectBirthday() {
		try {
			DateDialog dialog;
			dialog = new DateDialog(this, 0);
			dialog.setTitle(R.string.set_birthday_date);
			dialog.setCommonDialogListener(selectBirthDaylistener);
			dialog.show();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based, so one is added to preset the dialog to today's date.
			dialog.setDate(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void selectPosition() {
		try {
			// Builds a list dialog from the position string array. The chosen row is handled by
			// onSelectPositionListener.
			CommonDialog selectPositionDialog = new CommonDialog(this,
					-1, getResources()
							.getStringArray(R.array.registration_position_array));
			selectPositionDialog
					.setCommonDialogItemListener(onSelectPositionListener);
			selectPositionDialog.show();
			selectPositionDialog
					.setTitle(getString(R.string.registration_position_hint));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void selectDepartment() {

		// Fetches the departments of the currently selected hospitalId. Each tap issues a new
		// request, and the dialog is shown only after the response arrives.
		hasFinishRequestDepartment = false;

		// 拉取科室
		String url = String.format("%s/%s%s",
				"http://api.example:8866/api/Hospital", "Departments?id=", hospitalId);
		AsyncHttpClientUtil.get(this, url, new NormalHttpResponseHandler(
				getMainLooper(), null) {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers,
					byte[] responseBody, Object args) {
				try {
					if (statusCode == 200) {
						JSONArray arr = JSONUtil.getJSONArray(new String(
								responseBody));
						// The names array is sized from the raw JSON array and filled from each
						// element's "Name". departmentList is parsed separately from the same
						// body.
						departmentDatas = new String[arr.length()];
						departmentList.clear();
						departmentList = DepartmentEntity.parseList(new String(
								responseBody));
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							departmentDatas[i] = obj.getString("Name");
						}
					}

					// Any dialog still showing from an earlier response is dismissed before the
					// new one replaces it. This step also runs when the status isn't 200, so the
					// dialog may show the previous departmentDatas.
					if (departmentSelectDialog != null
							&& departmentSelectDialog.isShowing()) {
						departmentSelectDialog.dismiss();
					}
					departmentSelectDialog = new CommonDialog(
							RegistrationInfoActivity.this,
							-1, departmentDatas);
					departmentSelectDialog
							.setCommonDialogItemListener(onDepartmentDialogItemSelectListener);
					departmentSelectDialog.show();
					departmentSelectDialog
							.setTitle(getString(R.string.registration_department_hint));
				} catch (JSONException ex) {

				}
				// Clears the in-flight flag whether or not parsing succeeded, so the department
				// field can be tapped again.
				hasFinishRequestDepartment = true;
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error, Object args) {
				hasFinishRequestDepartment = true;
			}

		});
	}

	public void selectHospital() {

		// Same pattern as selectDepartment(), but the dialog is built only when the status is 200
		// and parsing succeeds.
		hasFinishRequestHosital = false;

		// 拉取医院
		String url = String.format("%s/%s", "http://api.example:8866/api/Hospital", "Hospitals");
		AsyncHttpClientUtil.get(this, url, new NormalHttpResponseHandler(
				getMainLooper(), null) {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers,
					byte[] responseBody, Object args) {
				if (statusCode == 200) {
					try {
						JSONArray arr = JSONUtil.getJSONArray(new String(
								responseBody));
						hospitalDatas = new String[arr.length()];
						hospitalList.clear();
						hospitalList = HospitalEntity.parseList(new String(
								responseBody));
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							hospitalDatas[i] = obj.getString("Name");
						}
						if (hospitalSelectDialog != null
								&& hospitalSelectDialog.isShowing()) {
							hospitalSelectDialog.dismiss();
						}
						hospitalSelectDialog = new CommonDialog(
								RegistrationInfoActivity.this,
								-1, hospitalDatas);
						hospitalSelectDialog
								.setCommonDialogItemListener(onHospitalDialogItemSelectListener);
						hospitalSelectDialog.show();
						hospitalSelectDialog
								.setTitle(getString(R.string.registration_hospital_hint));
					} catch (JSONException ex) {

					}
				}
				// Runs after any success callback, so a non-200 or unparsable response still
				// re-enables the hospital field.
				hasFinishRequestHosital = true;
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error, Object args) {
				hasFinishRequestHosital = true;
			}
		});

	}

	// 照片来源
	private CusPhotoFromDialog.PhotoFromClickListener photoFromClickListener = new CusPhotoFromDialog.PhotoFromClickListener() {

		@Override
		public void back(View v) {
			if (v.getId() == R.id.cus_photo_from_dialog_layout_btn_album) {
				// 相册
				Intent i = new Intent(RegistrationInfoActivity.this,
						AlbumActivity.class);
				// Asks AlbumActivity for single selection. Its result comes back to
				// onActivityResult with SELECT_PHOTO_CODE.
				i.setAction("extras_sigle_mode");
				startActivityForResult(i, Constants.SELECT_PHOTO_CODE);

			} else if (v.getId() == R.id.cus_photo_from_dialog_layout_btn_take_photo) {

				// The camera writes into a new file with a 32-character UUID name plus ".jpg".
				// photoFile is kept so cutPhoto(true) can find the capture afterwards.
				photoFile = new File(Constants.getSmallPhotoDir(),
						UUID.randomUUID().toString().replace("-", "") + ".jpg");
				Intent intentCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Creates the target directory before the camera app is asked to write the output
				// file into it.
				CommonHelper.creatDirToSDCard(Constants.getSmallPhotoDir());
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(intentCamera,
						Constants.TAKE_PHOTO_CODE);
			}
		}
	};

	private File photoFile;

	/**
	 * Sends photoFile to CutPhotoActivity with the small photo directory as its extra. Its result
	 * arrives as RESIZE_REQUEST_CODE. For a camera capture it first checks that the file was
	 * actually written, while an album pick is always passed on.
	 */
	private void cutPhoto(boolean isTakePhoto) {
		if (isTakePhoto) {
			if (photoFile.exists()) {
				// 拍照返回
				Uri uri = Uri.fromFile(photoFile);
				Intent intent = new Intent(RegistrationInfoActivity.this,
						CutPhotoActivity.class);
				intent.putExtra(AlbumActivity.EXTRAS,
						Constants.getSmallPhotoDir());
				intent.setData(uri);
				startActivityForResult(intent,
						Constants.RESIZE_REQUEST_CODE);
			}
		} else {
			// 剪切照片
			// 相册回调
			Uri uri = Uri.fromFile(photoFile);
			Intent intent = new Intent(RegistrationInfoActivity.this,
					CutPhotoActivity.class);
			intent.putExtra(AlbumActivity.EXTRAS,
					Constants.getSmallPhotoDir());
			intent.setData(uri);
			startActivityForResult(intent, Constants.RESIZE_REQUEST_CODE);
		}
	}

	/**
	 * Drives the photo flow: album pick or camera capture leads to cutPhoto(), and the crop result
	 * is then decoded, shown and cached. Results other than RESULT_OK are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String imagePath = null;
			try {
				switch (requestCode) {
				case Constants.RESIZE_REQUEST_CODE:
					// 剪切照片回调
					imagePath = data
							.getStringExtra(AlbumActivity.EXTRAS);
					Bitmap mBitmap = BitmapFactory.decodeFile(imagePath);
					if (mBitmap != null) {
						// The bitmap is saved again into the picture cache. The returned path
						// becomes portratLocalPath, which tells submit() that an upload is needed.
						portratLocalPath = ViewUtil.saveBitmap(mBitmap,
								Constants.getPictureCacheDir(), 100);
						civCamera.setImageBitmap(null);
						// View.setBackground exists from API 16. Older versions use
						// setBackgroundDrawable to clear the placeholder background before the
						// photo is shown.
						if (Build.VERSION.SDK_INT >= 16) {
							civCamera.setBackground(null);
							civCamera.setImageBitmap(mBitmap);
						} else {
							civCamera.setBackgroundDrawable(null);
							civCamera.setImageBitmap(mBitmap);
						}

						// The profile hint is hidden only when the cached copy was written.
						if(portratLocalPath != null){
							tvProfileHint.setVisibility(View.GONE);
						} else {
							tvProfileHint.setVisibility(View.VISIBLE);
						}
					}

					break;
				case Constants.SELECT_PHOTO_CODE:
					imagePath = data
							.getStringExtra(AlbumActivity.EXTRAS);
					// The album returns a path, so photoFile is pointed at it before cropping.
					photoFile = new File(imagePath);
					cutPhoto(false);
					break;
				case Constants.TAKE_PHOTO_CODE:
					// 拍照返回
					cutPhoto(true);
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Entry point of the submit button. It branches to upload-then-register or register directly,
	 * using the same fzzs_key check as initView().
	 */
	private void submit() {
		try {
			FZZSApplication.clearCookies();
			// The upload is needed only when a local portrait exists and no remote URL has been
			// obtained yet. After one successful upload, later submits go straight to
			// registration.
			if (portratLocalPath != null && portratRemotePath == null) {
				requestUpload();
			} else {		
				if("0".equalsIgnoreCase(getResources().getString(R.string.fzzs_key))){
					doctorRegist();
				} else {
					regist();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 提交时，图片需要先上传
	private void requestUpload() {
		try {
			RequestParams params = new RequestParams();
			params.put("file", new File(portratLocalPath), "image/jpeg");
			AsyncHttpClientUtil.post(
					this,
					"http://api.example:8855/File/UploadToPublic",
					params,
					new NormalHttpResponseHandler(RegistrationInfoActivity.this) {
						@Override
						public void onRequestFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error, Object args) {
							// A request timeout calls requestUpload() again. Any other failure
							// only hides the progress dialog.
							if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
								requestUpload();
							} else {
								if (mProgress != null
										&& mProgress.isShowing() == true) {
									mProgress.dismiss();
								}
							}
						}

						@Override
						public void onRequestSuccess(int statusCode,
								Header[] headers, byte[] responseBody,
								Object args) {
							if (mProgress != null && mProgress.isShowing()) {
								mProgress.dismiss();
							}
							try {
								JSONObject result = JSONUtil
										.getJSONObject(new String(responseBody));
								// Stores the "Url" field from the upload response, then continues
								// to the registration variant. The registration request picks the
								// URL up as DisplayImage.
								portratRemotePath = JSONUtil.getJSONValue(
										result, "Url");

								if("0".equalsIgnoreCase(getResources().getString(R.string.fzzs_key))){
									doctorRegist();
								} else {
									regist();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});

			// The progress dialog is shown after the upload request has been started. The success
			// and failure callbacks dismiss it.
			if (mProgress != null && mProgress.isShowing() == false) {
				mProgress.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Response handler shared by every patient registration request. A timeout calls regist()
	 * again, which rebuilds and resends the request from the current fields.
	 */
	private NormalHttpResponseHandler doRegistrationResponseHandler = new NormalHttpResponseHandler(
			RegistrationInfoActivity.this) {
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error, Object args) {
			if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
				regist();
			} else {
				if (mProgress != null && mProgress.isShowing() == true) {
					mProgress.dismiss();
				}
			}
		}

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] responseBody, Object args) {
			Toast.makeText(RegistrationInfoActivity.this,
					R.string.registrated_success, Toast.LENGTH_SHORT).show();
			if (mProgress != null && mProgress.isShowing() == true) {
				mProgress.dismiss();
			}
			// On success, the login page is opened through the application with the phone number
			// passed along, and this screen finishes.
			FZZSApplication.getInstance().toOtherActivity(RegistrationInfoActivity.this, Constants.TO_LOGIN_PAGE_FROM_RGISTRATION, phone);
			finish();
		}
	};

	/**
	 * Patient registration: validates that name, sex and birthday are filled in, in that order,
	 * and shows a toast for the first empty one. It then posts a JSON body.
	 */
	private void regist() {
		
		try {
			String referenceNumber = etReferenceNumber.getText().toString().trim();
			if (etNickName.length() == 0) {
				Toast.makeText(this, R.string.please_fill_out_the_name,
						Toast.LENGTH_SHORT).show();
			} else if (tvSex.length() == 0) {
				Toast.makeText(this, R.string.please_fill_out_the_sex, Toast.LENGTH_SHORT)
						.show();
			} else if (tvBirthday.length() == 0) {
				Toast.makeText(this, R.string.please_fill_out_the_age, Toast.LENGTH_SHORT)
						.show();
			} else {
				
				JSONObject args = new JSONObject();
				StringEntity params = null;
				try {
					args.put("PhoneNum", phone);
					args.put("Password", password);
					args.put("ConfirmPassword", password);
					args.put("Account", etNickName.getText().toString().trim());
					// The email field is built from the phone number rather than entered by the
					// user.
					args.put("Email", String.format("%s@mail.example",phone));
					// date has already been checked against the current time by
					// selectBirthDaylistener. A non-empty tvBirthday means a confirmed date.
					args.put("Birthday", Utils.getDateFmtFromTime(date));
					if(!TextUtils.isEmpty(portratRemotePath)){
						args.put("DisplayImage", portratRemotePath);
					}
					if(!TextUtils.isEmpty(referenceNumber)){
						args.put("RefererInfo", referenceNumber);
					}
					args.put("code", verifyCode);
					// Gender is 2 only when the sex text is exactly "女". Any other text, including
					// the male label, sends 1.
					int gender = 1;
					if(tvSex.getText().toString().trim().equalsIgnoreCase("女")){
						gender = 2;
					}
					args.put("Gender", gender);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				try {
					params = new StringEntity(args.toString(), "utf-8");
					params.setContentType("application/json");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (mProgress != null && mProgress.isShowing() == false) {
					mProgress.show();
				}
				// The request handle is kept so that cancelling the progress dialog also cancels
				// this request.
				final RequestHandle requestHandler = AsyncHttpClientUtil.post(this, "http://api.example:8866/api/Account/Patient", params, doRegistrationResponseHandler);
				mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(requestHandler != null){
							requestHandler.cancel(true);
						}
					}
				});
			}
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Doctor counterpart of doRegistrationResponseHandler. A timeout calls doctorRegist() again.
	 */
	private NormalHttpResponseHandler doDoctorRegistrationResponseHandler = new NormalHttpResponseHandler(
			RegistrationInfoActivity.this) {
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error, Object args) {
			if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
				doctorRegist();
			} else {
				if (mProgress != null && mProgress.isShowing() == true) {
					mProgress.dismiss();
				}
			}
		}

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] responseBody, Object args) {
			Toast.makeText(RegistrationInfoActivity.this,
					R.string.registrated_success, Toast.LENGTH_SHORT).show();
			if (mProgress != null && mProgress.isShowing() == true) {
				mProgress.dismiss();
			}
			FZZSApplication.getInstance().toOtherActivity(RegistrationInfoActivity.this, Constants.TO_LOGIN_PAGE_FROM_RGISTRATION, phone);
			finish();
		}
	};
	
	/**
	 * Doctor registration: checks name, hospital, department and position, then posts to the
	 * doctor endpoint. Birthday and gender are not sent on this path.
	 */
	private void doctorRegist() {
		try {
			String referenceNumber = etReferenceNumber.getText().toString().trim();
			// The Title code is read back from the tag set by onSelectPositionListener, for
			// example tag 8 gives Title 8. It stays 0 if no position was picked.
			int position = 0;
			if(tvPosition.getTag()!=null){
				position = Integer.valueOf(tvPosition.getTag().toString());
			}
			if (etNickName.length() == 0) {
				Toast.makeText(this, R.string.please_fill_out_the_name,
						Toast.LENGTH_SHORT).show();
			} else if (tvHospital.length() == 0) {
				Toast.makeText(this, R.string.please_fill_out_the_hospital,
						Toast.LENGTH_SHORT).show();
			} else if (tvDepartment.length() == 0) {
				Toast.makeText(this, R.string.please_fill_out_the_department,
						Toast.LENGTH_SHORT).show();
			} else if (tvPosition.length() == 0) {
				Toast.makeText(this, R.string.please_fill_out_the_title,
						Toast.LENGTH_SHORT).show();
			} else {

				JSONObject args = new JSONObject();
				StringEntity params = null;
				try {
					JSONArray hospitalInfos = new JSONArray();
					
					args.put("Account", etNickName.getText().toString().trim());
					args.put("PhoneNum", phone);
					args.put("Password", password);
					args.put("ConfirmPassword", password);
					args.put("Title", position);
					// HospitalDepartments is sent as a one-element array only when both ids are
					// non-zero. Otherwise the key is left out.
					if(hospitalId==0 || departmentId==0){
						
					} else {
						JSONObject hospitalInfo = new JSONObject();
						hospitalInfo.put("HospitalId", hospitalId);
						hospitalInfo.put("DepartmentId", departmentId);
						hospitalInfos.put(hospitalInfo);
						args.put("HospitalDepartments", hospitalInfos);
					}
				
					args.put("Email", String.format("%s@mail.example",phone));
					
					if(!TextUtils.isEmpty(portratRemotePath)){
						args.put("DisplayImage", portratRemotePath);
					}
					if(!TextUtils.isEmpty(referenceNumber)){
						args.put("RefererInfo", referenceNumber);
					}
					args.put("code", verifyCode);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				try {
					params = new StringEntity(args.toString(), "utf-8");
					params.setContentType("application/json");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				if (mProgress != null && mProgress.isShowing() == false) {
					mProgress.show();
				}
				AsyncHttpClientUtil.post(this, "http://api.example:8866/api/Account/Doctor", params,
						doDoctorRegistrationResponseHandler);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Builds a file Uri inside the picture cache directory from IMAGE_FILE_NAME.
	 */
	private Uri getImageUri() {
		return Uri.fromFile(new File(Constants.getPictureCacheDir(),
				IMAGE_FILE_NAME));
	}

}
