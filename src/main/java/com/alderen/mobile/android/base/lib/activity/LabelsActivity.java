/*
 * Lists the labels fetched from the server and pushes edits back to it. Tapping a row opens
 * SaveLabelsActivity with that label, and its result drives onActivityResult, which sends a rename
 * (PUT), member unlink and link (POST) or a delete (DELETE). lstLabels is the one list shared by
 * the adapter and every response handler: handlers change it and then call initAdapter to refresh
 * the rows. position and currentLabel must hold the tapped row before the result comes back. Every
 * request shows mProgress once it is queued, and a 408 failure sends the same request again.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.adapter.LabelsAdapter;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.entity.LabelEntity;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @类名称 ： LabelsActivity
 * @功能描述 ：标签集合Activity
 */
public class LabelsActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Passed to LabelsAdapter once. Responses refill or shrink this same list and then call
	 * initAdapter, so it must never be replaced by a new list.
	 */
	private List<LabelEntity> lstLabels = new ArrayList<LabelEntity>();
	
	private LabelsAdapter adapter; // 标签适配器
	
	private ListView lv; // 标签集合ListView
	private TextView tvTip; // 标签集合提醒TextView
	
	private CusLoadingProgress mProgress; // 自定义加载进度条
	
	/**
	 * Row index of the last tapped label, which onActivityResult passes to adapter.flush to
	 * replace that row.
	 */
	private int position; // 当前选择标签位置
	/**
	 * Label last opened for editing. onActivityResult overwrites it with the returned copy, and
	 * addUserToLabel and removeContactFromLabel read its id.
	 */
	private LabelEntity currentLabel; // 当前选择标签
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.labels_layout);
		// Must follow init, because getLabels shows mProgress and its response calls initAdapter,
		// which uses lv.
		init();
		getLabels();
	}
	
	/**
	 * 
	 * @功能描述 ：初始化布局控件以及相关参数
	 */
	private void init(){
		try {
			mProgress = new CusLoadingProgress(LabelsActivity.this);
			lv = (ListView) findViewById(R.id.labels_layout_lv);
			tvTip = (TextView) findViewById(R.id.labels_layout_tv_tip);
			// The ListView shows tvTip whenever the adapter has no rows, for example before the
			// first response or after the last label is deleted.
			lv.setEmptyView(tvTip);
			initAdapter();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @功能描述 ：初始化标签适配器
	 */
	private void initAdapter(){
		// The first call creates the adapter and registers the row listener. Later calls only
		// notify the adapter, which relies on lstLabels being the same instance given to the
		// constructor.
		if (adapter == null){
			adapter = new LabelsAdapter(LabelsActivity.this, lstLabels);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(LabelsActivity.this);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 
	 * @功能描述 ：按钮触发监听器
	 * @param v 相关控件
	 */
	public void onClickListener(View v){
		if (v.getId() == R.id.common_head_layout_iv_left){ // 返回
			finish();
		} else if (v.getId() == R.id.common_head_layout_tv_right){ // 新建
			jumpToSelectFriends();
		}
	}
	
	/**
	 * 
	 * @功能描述 ：标签列表项触发监听器
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			this.position = position;
			currentLabel = lstLabels.get(position);
			Intent intent = new Intent(LabelsActivity.this,SaveLabelsActivity.class);
			intent.setAction("labels_item_to_save_action");
			intent.putExtra("save_back_to_friends_extra", currentLabel);
			startActivityForResult(intent, Constants.LABELS_ITEM_TO_SAVE_LABELS_CODE);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 
	 * @功能描述 ：跳转到好友选择界面
	 */
	private void jumpToSelectFriends(){
		try {
			Intent intent = new Intent(LabelsActivity.this,SelectPatientsActivity.class);
			intent.setAction("labels_to_select_friends_action");
			// 4117 is the request code onActivityResult checks to know that a label was created
			// and the list must be reloaded.
			startActivityForResult(intent, 4117);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode first. RESULT_OK from the edit screen means saved, and from the
		// friend picker it means created. RESULT_CANCELED from the edit screen means delete.
		switch (resultCode) {
		case RESULT_OK: // Modify成功、添加成功
			if (requestCode == 4117){ // 添加成功
				// Reloads the whole list, since the new label's id and count exist only on the
				// server.
				getLabels();
			} else if (requestCode == Constants.LABELS_ITEM_TO_SAVE_LABELS_CODE){ // 修改成功或者删除标签
				// 仅更新标签
				currentLabel = (LabelEntity) data.getSerializableExtra("save_back_to_friends_extra");
				// prevLabelName starts equal to Name in getLabels, so a label whose name was not
				// changed sends no PUT.
				if (!currentLabel.getLabelName().equals(currentLabel.getPrevLabelName())){
					// 标签名做任何修改均需call update api
					updateLabel(currentLabel);
				}  
				// 比较标签关联信息
				Map<String, List<String>> membersMap = checkMemberChanged(currentLabel);
				// Example: members before {A,B} and after {B,C} give UnLabel [A] and Label [C].
				// The unlink request is sent before the link request, and both run without waiting
				// for each other.
				if (membersMap.size() > 0){ // 标签关联信息有所更改
					if (membersMap.containsKey("UnLabel")){
						removeContactFromLabel(membersMap.get("UnLabel"));
					}
					
					if (membersMap.containsKey("Label")){
						addUserToLabel(membersMap.get("Label"));
					}
				}
				// 更新适配数据项
				adapter.flush(position, currentLabel);
			}
			break;
		case RESULT_CANCELED: // 删除
			if (requestCode == Constants.LABELS_ITEM_TO_SAVE_LABELS_CODE){
				// Uses currentLabel as set by onItemClick, because a cancelled result carries no
				// label back.
				deleteLabel(currentLabel);
			}
			break;
		}
	}

	/******************************************* API 操作处理 **********************************************/
	
	/**
	 * 
	 * @功能描述 ：获取标签集合数据
	 */
	private void getLabels(){
		try {
			// On 200 the handler rebuilds lstLabels from the JSON array. Any other success status
			// leaves the list and the adapter untouched.
			AsyncHttpClientUtil.get(LabelsActivity.this, String.format(
					"%s/Mine", "http://server.example:8855/api/Label"), new NormalHttpResponseHandler(LabelsActivity.this) {
						
						@Override
						public void onRequestSuccess(int statusCode, Header[] headers,
								byte[] responseBody, Object extra) {
							if (mProgress != null && mProgress.isShowing()){
								mProgress.dismiss();
							}
							if (statusCode == 200) {
								// Cleared before parsing so that a reload replaces the rows
								// instead of appending to them.
								lstLabels.clear();
								JSONArray array = JSONUtil.getJSONArray(new String(responseBody));
								if (array != null && array.length() > 0) {
									JSONObject object = null;
									for (int x = 0; x < array.length(); x++) {
										object = JSONUtil.getJSONObjectByIndex(array, x);
										LabelEntity lEntity = new LabelEntity();
										lEntity.setLabelName(JSONUtil.getJSONValue(object, "Name"));
										// Seeds prevLabelName with the same Name so that
										// onActivityResult can detect a rename later.
										lEntity.setPrevLabelName(JSONUtil.getJSONValue(object, "Name"));
										lEntity.setId(Integer.valueOf(JSONUtil.getJSONValue(object, "Id")));
										lEntity.setCount(Integer.valueOf(JSONUtil.getJSONValue(object, "Count")));
										lstLabels.add(lEntity);
									}
								}
								// Runs even when the array is empty, so the adapter empties and
								// the tip view appears.
								initAdapter();
							}
						}
						
						@Override
						public void onRequestFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error, Object extra) {
							// A timeout sends the request again and leaves the progress showing
							// until a reply other than a timeout arrives.
							if (statusCode == 408) {
								getLabels();
							} else {
								if (mProgress != null && mProgress.isShowing()){
									mProgress.dismiss();
								}
							}
						}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Shown after the request is queued. The handlers dismiss it on success or on a failure
		// other than a timeout.
		if (mProgress != null && !mProgress.isShowing()){
			mProgress.show();
		}
	}
	
	/**
	 * 
	 * @功能描述 ：向服务器发送删除当前标记请求
	 * @param entity 标签详细
	 */
	private void deleteLabel(LabelEntity entity){
		// entity goes in as the handler's extra and comes back in both callbacks, so the retry and
		// the list removal use the deleted label even if currentLabel changes in the meantime.
		AsyncHttpClientUtil.delete(LabelsActivity.this, String.format(
				"%s/%s", "http://server.example:8855/api/Label", entity.getId()), new NormalHttpResponseHandler(LabelsActivity.this, getMainLooper(), entity) {
			
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers,
					byte[] responseBody, Object extra) {
				if (mProgress != null && mProgress.isShowing()){
					mProgress.dismiss();
				}
				if (statusCode == 200){
					/** 删除操作处理 */
					Toast.makeText(LabelsActivity.this, "删除标签成功", Toast.LENGTH_SHORT).show();
					// Removes the first element equal to the deleted label, then refreshes so the
					// empty view can take over.
					lstLabels.remove((LabelEntity)extra);
					lv.setEmptyView(tvTip);
					initAdapter();
				}
			}
			
			@Override
			public void onRequestFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error, Object extra) {
				if (statusCode == 408){
					deleteLabel((LabelEntity)extra);
				} else {
					if (mProgress != null && mProgress.isShowing()){
						mProgress.dismiss();
					}
				}
			}
		});
		if (mProgress != null && !mProgress.isShowing()){
			mProgress.show();
		}
	}
	
	/**
	 * 
	 * @功能描述 ：更新标签信息
	 * @param entity 标签详细
	 */
	private void updateLabel(LabelEntity entity){
		// Request body is {"LabelName": name}. The label id goes in the URL path.
		JSONObject obj = new JSONObject();
		try {
			obj.put("LabelName", entity.getLabelName());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StringEntity entityone = null;
		try {
			entityone = new StringEntity(obj.toString(), "utf-8");
			// 指定数据格式为 JSON; 默认为 text/plain
			entityone.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClientUtil.put(LabelsActivity.this,
				String.format("%s/%s", "http://server.example:8855/api/Label", entity.getId()),
				entityone,
				new NormalHttpResponseHandler(LabelsActivity.this,getMainLooper(),entity) {

					@Override
					public void onRequestSuccess(int statusCode, Header[] headers,
							byte[] responseBody, Object extra) {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
						// After a successful PUT, prevLabelName equals the new name, so a later
						// save without a rename does not send another PUT.
						entity.setPrevLabelName(entity.getLabelName());
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onRequestFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error, Object extra) {
						if (statusCode == 408) {
							updateLabel((LabelEntity)extra);
						} else {
							if (mProgress != null && mProgress.isShowing()) {
								mProgress.dismiss();
							}
						}
					}
		});
		if (mProgress != null && !mProgress.isShowing()) {
			mProgress.show();
		}
	}
	
	/**
	 * 
	 * @功能描述 ：关联标签到联系人分组
	 * @param lstUserIds
	 */
	private void addUserToLabel(List<String> lstUserIds){
		// Builds {"LabelId": currentLabel id, "ContactIds": [...]}, so currentLabel must already
		// hold the edited label when this is called.
		JSONObject obj = new JSONObject();
		try {
			obj.put("LabelId", currentLabel.getId());
			JSONArray contactArray = new JSONArray();
			for (int x = 0; x < lstUserIds.size();x++){
				contactArray.put(lstUserIds.get(x));
			}
			obj.put("ContactIds", contactArray);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StringEntity entityone = null;
		try {
			entityone = new StringEntity(obj.toString(), "utf-8");
			// 指定数据格式为 JSON; 默认为 text/plain
			entityone.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClientUtil.post(LabelsActivity.this,
				String.format("%s/Label", "http://server.example:8855/api/Contact"),
				entityone,
				new NormalHttpResponseHandler(LabelsActivity.this,getMainLooper(),lstUserIds) {

					@Override
					public void onRequestSuccess(int statusCode, Header[] headers,
							byte[] responseBody, Object extra) {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
						// Both 200 and 201 count as success. Other codes only dismiss the
						// progress.
						if (statusCode == 200 || statusCode == 201){
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onRequestFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error, Object extra) {
						if (statusCode == 408) {
							addUserToLabel((List<String>)extra);
						} else {
							if (mProgress != null && mProgress.isShowing()) {
								mProgress.dismiss();
							}
						}
					}
		});
		if (mProgress != null && !mProgress.isShowing()) {
			mProgress.show();
		}
	}
	
	/**
	 * 
	 * @功能描述 ：解除联系人与当前标签的关联关系
	 * @param lstContactIds 待解除关联
	 */
	private void removeContactFromLabel(List<String> lstContactIds){
		// Same body shape as addUserToLabel, sent to the UnLabel endpoint. This method does not
		// show mProgress itself.
		JSONObject obj = new JSONObject();
		try {
			obj.put("LabelId", currentLabel.getId());
			JSONArray contactArray = new JSONArray();
			for (int x = 0; x < lstContactIds.size();x++){
				contactArray.put(lstContactIds.get(x));
			}
			obj.put("ContactIds", contactArray);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StringEntity entityone = null;
		try {
			entityone = new StringEntity(obj.toString(), "utf-8");
			// 指定数据格式为 JSON; 默认为 text/plain
			entityone.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClientUtil.post(LabelsActivity.this,
				String.format("%s/UnLabel", "http://server.example:8855/api/Contact"),
				entityone,
				new NormalHttpResponseHandler(LabelsActivity.this,getMainLooper(),lstContactIds) {

					@Override
					public void onRequestSuccess(int statusCode, Header[] headers,
							byte[] responseBody, Object extra) {
						if (statusCode == 200 || statusCode == 201){
							// A successful unlink reloads the full list so the member counts
							// update, and the getLabels response dismisses the progress.
							getLabels();
						}
					}

					@Override
					public void onRequestFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error, Object extra) {
						if (statusCode == 408) {
							removeContactFromLabel((List<String>) extra);
						} else {
							if (mProgress != null && mProgress.isShowing()) {
								mProgress.dismiss();
							}
						}
					}
		});
	}
	
	/******************************************** 工具方法调用 ************************************************/
	
	/**
	 * 
	 * @功能描述 ：关联用户信息比较(防止关联更改后关联信息没有同步到服务端)
	 * @param entity 待比较实体
	 */
	private Map<String, List<String>> checkMemberChanged(LabelEntity entity){
		// Compares members by contactId. Label holds ids in the current list but not the previous
		// one, and UnLabel holds the reverse. A key appears only if its list is not empty, so an
		// empty map means nothing changed.
		Map<String, List<String>> membersMap = new HashMap<String, List<String>>();
		/** 检查关联的联系人集合 */
		List<FriendEntity> lstOriginal = entity.getLstPrevMenber();
		List<FriendEntity> lstCurrent = entity.getListMember();
		// A null or empty current list means every previous member is unlinked, handled by the
		// else branch.
		if (lstCurrent != null && lstCurrent.size() > 0){
			/** 进行比较逻辑处理 */
			List<String> lstWaitLabelContactIds = new ArrayList<String>();
			List<String> lstWaitUnLabelContactIds = new ArrayList<String>();
			for (FriendEntity friendEntity:lstCurrent){
				boolean isExists = false;
				// A null previous list makes every current member a new link.
				if (lstOriginal != null){
					for (int x = 0; x < lstOriginal.size();x++){
						if (friendEntity.getContactId().equals(lstOriginal.get(x).getContactId())){
							isExists = true;
							break;
						}
					}
				}
				if (!isExists){
					lstWaitLabelContactIds.add(friendEntity.getContactId());
				}
			}
			if (lstWaitLabelContactIds.size() > 0){
				membersMap.put("Label", lstWaitLabelContactIds);
			}
			// Example: previous [A,B] and current [B] leave A unmatched, so UnLabel becomes [A].
			for (int x = 0; lstOriginal != null && x < lstOriginal.size();x++){
				boolean isExists = false;
				for (FriendEntity friendEntity:lstCurrent){
					if (friendEntity.getContactId().equals(lstOriginal.get(x).getContactId())){
						isExists = true;
					}
				}
				if (!isExists){
					lstWaitUnLabelContactIds.add(lstOriginal.get(x).getContactId());
				}
			}
			if (lstWaitUnLabelContactIds.size() > 0){
				membersMap.put("UnLabel", lstWaitUnLabelContactIds);
			}
		} else {
			/** 没有新增关联的用户联系人，具体做去除所有好友 */
			if (lstOriginal != null && lstOriginal.size() > 0){
				// Reached when no members remain. For example, previous [A,B] gives UnLabel [A,B]
				// and no Label key.
				List<String> lstContactIds = new ArrayList<String>();
				for (FriendEntity friendEntity:lstOriginal){
					lstContactIds.add(friendEntity.getContactId());
				}
				membersMap.put("UnLabel", lstContactIds);
			}
		}
		return membersMap;
	}
}
