/*
 * Builds the list of people and groups the doctor can remind, then returns the ones picked. Three
 * fixed rows come first, one per patient category, each with a patient count read from the local
 * database. Label rows fetched from the server follow them. The list is handed to the adapter
 * together with the entries already chosen, which the launching intent passes in. On confirm, the
 * adapter's selection map is turned into a list and sent back under the same extra key.
 * `initControls` must run before `getLabels`, because the response callback uses `listview`.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.entity.RemindSomeOneEntity;
import com.alderen.mobile.android.fzzs.doctor.adapter.PublishRemindSelectAdapter;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 「发表说说」活动
 * <p>
 * 选择提醒人
 * </p>
 * 
 */
public class PublishRemindSelectActivity extends Activity {

	// 界面控件
	private ListView listview;

	// 适配器
	private PublishRemindSelectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_remind_select_layout);

		initControls();
		getLabels();
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {
		listview = (ListView) findViewById(R.id.publish_remind_select_layout_listview);
	}

	// 获取标签
	private void getLabels() {
		String url = String.format("%s/Mine",
				"http://api.example:8855/api/Label");
		// The request is asynchronous, so `adapter` stays null until a successful response
		// arrives.
		AsyncHttpClientUtil.get(PublishRemindSelectActivity.this, url,
				new NormalHttpResponseHandler(PublishRemindSelectActivity.this) {

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, byte[] responseBody, Object arg3) {
						JSONArray array = JSONUtil.getJSONArray(new String(
								responseBody));
						List<RemindSomeOneEntity> entityList = new ArrayList<RemindSomeOneEntity>();

						// Each count is a row count of `FriendEntity` filtered by a where clause
						// such as "patientCategory=4", and is cast to int for the entity.
						GenericReadDao readDao = FZZSDApplication.getInstance()
								.getGenericReadDao();

						// 检索VIP患者数量、普通患者数量和无网络账号数量
						/**
						 * 按category检索患者数量 category为1表示无网络账号患者 category为2表示普通患者
						 * category为4表示VIP患者
						 */
						long vipPatientTotal = readDao.getRowCount(
								FriendEntity.class, String.format("%s=%s",
										"patientCategory", 4));
						long generalPatientTotal = readDao.getRowCount(
								FriendEntity.class, String.format("%s=%s",
										"patientCategory", 2));
						long newAccountPatientTotal = readDao.getRowCount(
								FriendEntity.class, String.format("%s=%s",
										"patientCategory", 1));

						// 生成VIP患者、普通患者和无网络账号数据列表源
						RemindSomeOneEntity vipPatient = new RemindSomeOneEntity(
								RemindSomeOneEntity.VIP_PATIENT_CATEGORY,
								(int) vipPatientTotal);
						RemindSomeOneEntity generalPatient = new RemindSomeOneEntity(
								RemindSomeOneEntity.GENERAL_PATIENT_CATEGORY,
								(int) generalPatientTotal);
						RemindSomeOneEntity newAccountPatient = new RemindSomeOneEntity(
								RemindSomeOneEntity.NEW_ACCOUNT_PATIENT_CATEGORY,
								(int) newAccountPatientTotal);

						// The fixed order is VIP, then general, then no-network-account patients.
						// Label rows are appended after them in the order the server returned
						// them.
						entityList.add(vipPatient);
						entityList.add(generalPatient);
						entityList.add(newAccountPatient);

						// A null or empty label array leaves only the three category rows.
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = JSONUtil
										.getJSONObjectByIndex(array, i);

								RemindSomeOneEntity remindSomeOneEntity = new RemindSomeOneEntity();
								remindSomeOneEntity.setLabel(JSONUtil
										.getJSONValue(object, "Name"));
								remindSomeOneEntity.setLabelId(JSONUtil
										.getJSONValue(object, "Id"));
								// "Count" must be an integer string, because `Integer.valueOf`
								// throws `NumberFormatException` otherwise.
								remindSomeOneEntity.setTotal(Integer
										.valueOf(JSONUtil.getJSONValue(object,
												"Count")));
								entityList.add(remindSomeOneEntity);
							}
						}

						// 获取已经选择的用户
						@SuppressWarnings("unchecked")
						List<RemindSomeOneEntity> tempList = (List<RemindSomeOneEntity>) getIntent()
								.getSerializableExtra("extra_remind_someone_list");

						// `tempList` is null when the caller put no "extra_remind_someone_list"
						// extra, and it is passed to the adapter as it is.
						adapter = new PublishRemindSelectAdapter(
								PublishRemindSelectActivity.this, entityList,
								tempList);
						listview.setAdapter(adapter);
					}

					@Override
					public void onRequestFailure(int statusCode,
							Header[] headers, byte[] response, Throwable arg3,
							Object arg4) {
						// A 408 timeout re-issues the whole request, and the retry builds a new
						// list. Any other failure leaves the list empty and `adapter` null.
						if (statusCode == 408) {
							getLabels();
						}
					}
				});
	}

	/**
	 * 监听器
	 * 
	 * @param v
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.common_head_layout_iv_left:
			finish();
			break;
		case R.id.common_head_layout_tv_right:
			// A confirm tap before the labels have loaded does nothing.
			if (adapter == null) {
				break;
			}
			List<RemindSomeOneEntity> entityList = new ArrayList<RemindSomeOneEntity>();
			// Only the map's values are returned; the integer keys are dropped.
			for (Iterator<Integer> iter = adapter.getSelectMap().keySet()
					.iterator(); iter.hasNext();) {
				int key = iter.next();

				RemindSomeOneEntity msgItem = adapter
						.getSelectMap().get(key);
				entityList.add(msgItem);
			}
			Intent intent = new Intent();
			// `ArrayList` is `Serializable`, so the cast holds. The key matches the one read at
			// launch, so the caller can pass this result back in next time.
			intent.putExtra("extra_remind_someone_list",
					(Serializable) entityList);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
