/*
 * Runs the settings screen. On creation it quietly asks the version endpoint for the latest
 * release and shows a "new version" marker when the server's Code is higher than the installed
 * versionCode. A manual check asks the same endpoint behind a loading progress and opens a dialog.
 * The dialog's update button downloads the package from packagePath, writes it under the root
 * Download folder, and opens it for install only if its package name and signature set match the
 * installed app. Log-off posts to the server first, then clears the session preferences, push,
 * cookies and the generic DAO, and returns to login. packagePath and downloadPath are fields
 * shared by these asynchronous callbacks, so a download needs a version response first.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.activity.FeedBackActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.base.lib.view.VersionInfoDialog;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	/**
	 * Handler for the check made when the screen opens. It only stores packagePath and may reveal
	 * the marker, and failures are ignored.
	 */
	private NormalHttpResponseHandler onInitCheckVersionResponseHandler = new NormalHttpResponseHandler() {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag) {
			if (statusCode == HttpStatus.SC_OK) {// 响应成功
				JSONObject jb = JSONUtil.getJSONObject(new String(responseBody));
				if (jb != null) {
					try {
						// A missing or non-numeric Code throws here and is caught below, so
						// nothing is shown.
						int newVersionCode = Integer.valueOf(JSONUtil.getJSONValue(jb, "Code"));
						packagePath = JSONUtil.getJSONValue(jb, "PackagePath");
						int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

						// The comparison is strictly greater, so equal codes such as 12 and 12
						// leave the marker hidden.
						if (newVersionCode > currentVersionCode) {
							findViewById(R.id.setting_layout_tv_new_version).setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object tag) {

		}

	};

	/**
	 * Handler for the check the user starts. It must dismiss the progress that checkVersion showed
	 * on every outcome except a retried timeout.
	 */
	private NormalHttpResponseHandler onCheckVersionResponseHandler = new NormalHttpResponseHandler() {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			if (statusCode == HttpStatus.SC_OK) {// 响应成功
				JSONObject jb = JSONUtil.getJSONObject(new String(responseBody));
				if (jb != null) {
					try {
						String description = JSONUtil.getJSONValue(jb, "Description");
						String packageName = JSONUtil.getJSONValue(jb, "Name");
						int newVersionCode = Integer.valueOf(JSONUtil.getJSONValue(jb, "Code"));
						packagePath = JSONUtil.getJSONValue(jb, "PackagePath");
						int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

						if (newVersionCode > currentVersionCode) {
							VersionInfoDialog versionInfoDialog = new VersionInfoDialog(SettingActivity.this);
							versionInfoDialog.setOnVersionInfoDialogUpdateClickListener(onVersionInfoDialogUpdateClickListener);
							versionInfoDialog.show();

							// The first placeholder takes the Name field and the second takes
							// Description.
							String versionInfo = String.format("新的版本号: %s\n新功能:%s", packageName, description);
							versionInfoDialog.setContent(versionInfo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object tag) {
			// A timeout sends the whole request again through checkVersion and leaves the progress
			// showing. Any other failure only dismisses it.
			if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
				checkVersion();
			} else {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
		}
	};

	private VersionInfoDialog.OnVersionInfoDialogUpdateClickListener onVersionInfoDialogUpdateClickListener = new VersionInfoDialog.OnVersionInfoDialogUpdateClickListener() {

		@Override
		public void onClick() {
			executeUpdate();

		}
	};
	/**
	 * Loading indicator shared by the version check, the download and log-off. Each request shows
	 * it and its handler dismisses it.
	 */
	private CusLoadingProgress progress;
	/**
	 * Path of the package file written last. It is set in the download handler and read by
	 * openFile.
	 */
	private String downloadPath;
	/**
	 * Package URL from the latest version response. Each successful check overwrites it, and
	 * executeUpdate downloads from it.
	 */
	private String packagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_layout);

		progress = new CusLoadingProgress(this);

		// Any exception while starting the request is printed, and the screen still opens without
		// the marker.
		try {
			AsyncHttpClientUtil.get(SettingActivity.this, String.format("%s/latest?app=%s",
					"http://office.company.example:8866/api/versions", "doctor"), onInitCheckVersionResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches clicks by view id. Ids not listed here do nothing.
	 */
	public void onClickListener(View source) {
		Intent intent = new Intent();

		switch (source.getId()) {
		case R.id.common_head_layout_iv_left: {
			finish();
			break;
		}
		case R.id.setting_layout_tv_function_detail: {
			intent.setClass(SettingActivity.this, ManualActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.setting_layout_tv_feedback: {
			intent.setClass(SettingActivity.this, FeedBackActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.setting_layout_tv_check_new_version: {
			checkVersion();
			break;
		}
		case R.id.setting_layout_tv_exit: {
			logoff();
			break;
		}
		case R.id.setting_layout_tv_quick_reply: {
			intent.setClass(SettingActivity.this, CommonListSettingActivity.class);
			// The extra value 1 here and 0 in the next case choose which list
			// CommonListSettingActivity edits.
			intent.putExtra("common_list_setting_action", 1);
			startActivity(intent);
			break;
		}
		case R.id.setting_layout_tv_check_item: {
			intent.setClass(SettingActivity.this, CommonListSettingActivity.class);
			intent.putExtra("common_list_setting_action", 0);
			startActivity(intent);
			break;
		}
		}
	}

	private void checkVersion() {
		try {
			AsyncHttpClientUtil.get(SettingActivity.this, String.format("%s/latest?app=%s",
					"http://office.company.example:8866/api/versions", "doctor"), onCheckVersionResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The progress is shown after the request is queued, and the handler above dismisses it.
		if (progress != null && !progress.isShowing()) {
			progress.show();
		}
	}

	private void executeUpdate() {
		try {
			// The whole response body arrives as one byte array in memory and is written to disk
			// in a single call.
			AsyncHttpClientUtil.get(SettingActivity.this, packagePath, new NormalHttpResponseHandler() {
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
				}

				@Override
				public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag) {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}

					Toast.makeText(SettingActivity.this, "下载更新文件成功", Toast.LENGTH_SHORT).show();

					if (statusCode == HttpStatus.SC_OK) {
						try {
							// The root directory is used directly as a prefix, so it must already
							// end with a path separator.
							String downloadDir = String.format("%sDownload/", Constants.getRootDir());
							File downloadDirFile = new File(downloadDir);
							if (!downloadDirFile.exists()) {
								downloadDirFile.mkdirs();
							}

							// The file is named after the current time in milliseconds, so each
							// download gets a new file and an older one is not overwritten.
							downloadPath = String.format("%s%s%s", downloadDir, System.currentTimeMillis(), ".apk");
							FileOutputStream localFileOutputStream = new FileOutputStream(downloadPath);
							localFileOutputStream.write(responseBody);
							localFileOutputStream.close();

							// An archive that fails the signature check is deleted at once and
							// never handed to the installer.
							if (hasSameSignature(downloadPath)) {
								openFile();
							} else {
								new File(downloadPath).delete();
								Toast.makeText(SettingActivity.this, "下载更新文件失败，请重试", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(SettingActivity.this, "下载更新文件失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error,
						Object tag) {
					// A timeout starts the download again and leaves the progress showing. Other
					// failures dismiss it and show the retry message.
					if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
						executeUpdate();
					} else {
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}

						Toast.makeText(SettingActivity.this, "下载更新文件失败，请重试", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			if (progress != null && !progress.isShowing()) {
				progress.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the archive parses, declares this app's package name, carries at
	 * least one signature, and its signatures form the same set as the installed ones, so order
	 * and duplicates do not matter. Any exception gives false.
	 */
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(
					new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Hands the file at downloadPath to the system's package viewer with the APK MIME type. The
	 * new-task flag is added to the intent.
	 */
	private void openFile() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(new File(downloadPath)), type);
		startActivity(intent);
	}

	/**
	 * The local session is cleared only after the server accepts the log-off. A failure other than
	 * a timeout leaves the user on this screen, still logged in.
	 */
	private void logoff() {
		String requestUrl = "http://office.company.example:8866/Account/LogOff";
		AsyncHttpClientUtil.post(SettingActivity.this, requestUrl, new NormalHttpResponseHandler(
				SettingActivity.this) {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag) {
				// All cleanup steps share one try, so an exception skips the remaining steps, but
				// the login screen below still opens.
				try {
					SharedPreferences preference = getSharedPreferences("session_table", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = preference.edit();
					edit.clear();
					edit.commit();

					if (!JPushInterface.isPushStopped(getApplicationContext())) {
						JPushInterface.stopPush(getApplicationContext());
					}

					FZZSApplication.clearCookies();
					FZZSDApplication.getInstance().clearGenericDao();

					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				// With CLEAR_TOP, an existing LoginActivity in the task is reused and the
				// activities above it are removed.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error,
					Object tag) {
				// A timeout repeats the whole log-off request.
				if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
					logoff();
				} else {
					if (progress.isShowing()) {
						progress.dismiss();
					}
				}
			}
		});
	}
}
