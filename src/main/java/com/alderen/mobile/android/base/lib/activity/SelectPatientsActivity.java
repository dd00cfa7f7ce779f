/*
 * Lets the user pick contacts from an alphabetically sorted list, and for questionnaires also
 * contact labels, then returns, forwards or sends that choice depending on the intent action.
 * onCreate binds the views, then init reads the action and calls getContacts. Its async success
 * handler fills friendsList, sorts it and builds the SelectPatientsAdapter; for the questionnaire
 * action it goes through getLabels first, so labels are listed ahead of contacts. The side bar and
 * the confirm button both read the adapter, which stays null until a load succeeds. On confirm,
 * the selection is either handed back with setResult, passed on to SaveLabelsActivity, or turned
 * into user ids by send and PUT to the questionnaire endpoint.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.adapter.SelectPatientsAdapter;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.util.PinyinComparator;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.base.lib.view.SideBar;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**选择患者activity**/
public class SelectPatientsActivity extends BaseActivity  {
	private CusHeadView csHead;	//顶部view
	private SideBar bar;	//侧边栏
	private ListView lvList;	//内容 列表
	private TextView tvDialog;	//被选择项
	private TextView tvConfirm;	//确认
	private List<FriendEntity> friendsList = new ArrayList<FriendEntity>();	//所有好友列表
	/**
	 * Filled only by getLabels, and only with labels whose member count is above zero.
	 */
	private List<FriendEntity> labelsList = new ArrayList<FriendEntity>();	//所有标签列表
	private PinyinComparator pinyinComparator = new PinyinComparator();	//中文按字母顺序排序
	private SelectPatientsAdapter adapter;
	private CusLoadingProgress mProgress;
	/**
	 * Set only by setQuestionnaireView and used in the PUT path of sendQuestionnaire.
	 */
	private String questionnaireId;
	/**
	 * Overwritten in init by the intent action, which may be null; every comparison is written as
	 * constant.equals(action), so a null action simply matches no branch.
	 */
	private String action = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_patients_layout);
		initControls();
		init();
	}
	
	/**
	 * 初始化控件
	 * **/
	private void initControls() {
		try {
			 mProgress = new CusLoadingProgress(this);
			 csHead = (CusHeadView) findViewById(R.id.select_patients_layout_ch_head);
			 tvConfirm = (TextView) csHead.findViewById(R.id.common_head_layout_tv_right);
			 bar = (SideBar) findViewById(R.id.select_patients_layout_bar_side);
			 lvList = (ListView) findViewById(R.id.select_patients_layout_lv_content);
			 tvDialog = (TextView) findViewById(R.id.select_patients_layout_tv_dialog);
			 bar.setTextView(tvDialog);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void init() {
		action = this.getIntent().getAction();
		if("send_questionnaire_action".equals(action)) {
			setQuestionnaireView();
		}
		getContacts();	//获取联系人
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() { 
			//该字母首次出现的位置
			@Override
			public void onTouchingLetterChanged(String s) {
				if(adapter == null) {
					return;
				}
				// Only the first character of the touched letter is used; -1 means no entry starts
				// with that letter, so the list is left where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1) {
					lvList.setSelection(position);
				}
				
			}
		});
	}
	
	public void onClickListener(View v) {
		try {
			if(v.getId()==R.id.common_head_layout_iv_left) {
				this.finish();
			} else if(v.getId() == R.id.common_head_layout_tv_right) {
				Intent intent = new Intent();
				
				List<FriendEntity> selectedList = new ArrayList<FriendEntity>();
				List<Integer> selectedIdList = new ArrayList<Integer>();
				// Sum of the categories of all selected entries; send uses whether it is zero to
				// choose how it builds the id list.
				int category = 0;
				//获取选择的好友
				for (Iterator it = adapter.getSelectMap().keySet().iterator(); it.hasNext();) {
					int indexPosition = (Integer) it.next();
					FriendEntity friendEntity = adapter.getSelectMap().get(indexPosition);
					category += friendEntity.getCategory();
					selectedList.add(friendEntity);
				}
				// An empty selection only shows a toast, and the screen stays open.
				if(selectedList.size() == 0) {
					Toast.makeText(this, R.string.tip_select_contacts, Toast.LENGTH_SHORT).show();
				}else if("save_labels_to_select_friends_action".equals(action)) {
					intent.putExtra("select_friends_back_to_save_extra", (Serializable) selectedList);
					setResult(RESULT_OK, intent);
					finish();
				} else if("labels_to_select_friends_action".equals(action)) {
					//跳转至保存标签
					intent.setClass(this, SaveLabelsActivity.class);
					intent.setAction("select_friends_to_save_action");
					intent.putExtra("select_friends_to_save_extra", (Serializable) selectedList);
					startActivityForResult(intent, Constants.SELECT_FRIENDS_TO_SAVE_LABELS_CODE);
				} else if("labels_delete_friends_action".equals(action)) {
					intent.putExtra("select_friends_back_to_save_extra", (Serializable) selectedList);
					setResult(RESULT_OK, intent);
					finish();
				} else if("send_questionnaire_action".equals(action)) {
					// selectedIdList is still empty here; send fills it with ids of selected
					// contacts.
					send(selectedList,selectedIdList,category);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void send(List<FriendEntity> selectedList,List<Integer> selectedIdList,int category) {
		JSONArray userIdsJSONArray =new JSONArray();
		try{
			List<List<Integer>> selectedIdListAll = new ArrayList<List<Integer>>();
			List<Integer> listUserIdOfLabel = new ArrayList<Integer>();
			// Each value in getSelectMapId is the list of member user ids for one selected label;
			// these lists are gathered so their members can be expanded into user ids.
			for (Iterator<Integer> it = adapter.getSelectMapId().keySet().iterator(); it.hasNext();) {
				int indexPosition = it.next();
				List<Integer> listUserIdOfLabelTmp = adapter.getSelectMapId().get(indexPosition);
				selectedIdListAll.add(listUserIdOfLabelTmp);
			}
			for (int i = 0; selectedList != null && i < selectedList.size(); i++) {
				FriendEntity friendEntity = selectedList.get(i);
					// With a zero category sum, each selected entry's trimmed id is written
					// directly at index i of the array; otherwise only entries whose category
					// equals FriendEntity.FRIEND_CATEGORY contribute their own ids.
					if (category == 0) {
						userIdsJSONArray.put(i,ConvertUtil.strToInt(friendEntity.getId().trim()));
					}else{
						if (friendEntity.getCategory() == FriendEntity.FRIEND_CATEGORY) {
							selectedIdList.add(ConvertUtil.strToInt(friendEntity.getId().trim()));
						}
					}
			}
			if (category == 0) {
				sendQuestionnaire(userIdsJSONArray);
			}else {
				// Example: label members [3,5] plus directly selected contacts [5,7] give
				// [3,5,5,7], which removeDuplicate reduces to the three ids 3, 5 and 7 before they
				// are written to the array.
				List<Integer> list = new ArrayList<Integer>();
				for (int i = 0; selectedIdListAll != null && i < selectedIdListAll.size(); i++) {
					List<Integer> labelIds = selectedIdListAll.get(i);
					list.addAll(labelIds);
				}
				list.addAll(selectedIdList);
				// Deduplicates the list in place; the return value is not used, and afterwards the
				// ids are in HashSet iteration order.
				removeDuplicate(list);
				for (int i = 0; i < list.size(); i++) {
					userIdsJSONArray.put(i,list.get(i));
				}
				sendQuestionnaire(userIdsJSONArray);
			}
	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the body {"UserIds": [...], "IsNeedNotification": true} as UTF-8 JSON and PUTs it to
	 * the SendQuestionnaire path for questionnaireId.
	 */
	private void sendQuestionnaire(final JSONArray userIdsJSONArray) {
		JSONObject jsonObject = new JSONObject();
			StringEntity params = null;
			try {
				jsonObject.put("UserIds",userIdsJSONArray );
				jsonObject.put("IsNeedNotification", true);
				params = new StringEntity(jsonObject.toString(),"utf-8");
				params.setContentType("application/json");
			} catch (Exception e) {
				e.printStackTrace();
			}
			AsyncHttpClientUtil.put(this, String.format("%s/SendQuestionnaire/%s","http://office.example:8866/api/Questionnaire",questionnaireId), params,new NormalHttpResponseHandler(this) {
				@Override
				public void onRequestSuccess(int statusCode,Header[] headers, byte[] responseBody, Object extra) {
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
					// Only 200 and 201 set RESULT_OK and close the screen; any other success code
					// leaves it open.
					if(statusCode == 200||statusCode == 201) {
						setResult(RESULT_OK);
						finish();
					}
				}
				
				@Override
				public void onRequestFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable throwable,Object extra) {
					// A 408 timeout resends the same id array; the activity finishes in both
					// branches.
					if (statusCode == 408) {
						sendQuestionnaire(userIdsJSONArray);
					} else {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
					}
					finish();
				}
			});
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
	}


	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK reply to the SELECT_FRIENDS_TO_SAVE_LABELS_CODE request is handled:
		// SaveLabelsActivity's extras are copied into this activity's own result so they reach the
		// caller.
		switch(resultCode) { 
		case RESULT_OK:
			if(requestCode == Constants.SELECT_FRIENDS_TO_SAVE_LABELS_CODE) {
				Intent intent = new Intent();
				intent.putExtras(data);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}
	/**
	 * 获取所有标签
	 * **/
	private void getLabels() {
		AsyncHttpClientUtil.get(this,String.format("%s/Mine","http://office.example:8855/api/Label"), 
				new NormalHttpResponseHandler(this) {
			@Override
			public void onRequestSuccess(int statusCode,Header[] headers, byte[] responseBody, Object extra) {
				// The whole response body is parsed as a JSON array of label objects with Name, Id
				// and Count fields.
				JSONArray labelArray = JSONUtil.getJSONArray(new String(responseBody));
				
				if(labelArray != null && labelArray.length() > 0) {
					String nickName = "";
					String id = "";
					int count = 0;
					for(int i = 0; i < labelArray.length(); i ++) {
						JSONObject labelObj = JSONUtil.getJSONObjectByIndex(labelArray, i);
						//获取标签名
						if(labelObj != null && labelObj.has("Name")) {
							nickName = JSONUtil.getJSONValue(labelObj, "Name");
						}
						//获取标签id
						if(labelObj != null && labelObj.has("Id")) {
							id = JSONUtil.getJSONValue(labelObj, "Id");
						}
						//获取标签下属好友数量
						if(labelObj != null && labelObj.has("Count")) {
							count = ConvertUtil.strToInt(JSONUtil.getJSONValue(labelObj, "Count"));
						}
						
						// Labels use the same FriendEntity type as contacts, so a single adapter
						// can list both.
						FriendEntity entity = new FriendEntity(id,nickName, count);
						
						if(entity.getCount() > 0) {
							labelsList.add(entity);
						}
					}
				}
				// The adapter is built from the labels first, then friendsList is appended, so
				// labels appear above contacts.
				adapter = new SelectPatientsAdapter(SelectPatientsActivity.this,labelsList, tvConfirm);
				lvList.setAdapter(adapter);
				adapter.addAllList(friendsList);
			}
			@Override
			public void onRequestFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable throwable,
					Object extra) {
				// Only timeouts are retried; on any other failure the adapter stays null and the
				// side bar and confirm button stay inactive.
				if (statusCode == 408) {
					getLabels();
				} 
			}
		});
	}
	
	/**
	 * 获取联系人
	 * **/
	private void getContacts() {
		AsyncHttpClientUtil.get(this,String.format("%s/MyContacts", "http://office.example:8855/api/Contact"),
				new NormalHttpResponseHandler(this) {
				@Override
				public void onRequestSuccess(int statusCode,Header[] headers, byte[] responseBody, Object extra) {
					try {
						JSONArray newFriendsArray = JSONUtil.getJSONArray(new String(responseBody));
						// Cleared first so that a reload does not duplicate contacts.
						friendsList.clear();
						if(newFriendsArray != null && newFriendsArray.length() > 0) {
							for(int i = 0; i < newFriendsArray.length(); i ++) {
								JSONObject friendItem = JSONUtil.getJSONObjectByIndex(newFriendsArray, i);
								FriendEntity entity = FriendEntity.getFriendEntityOfQestionnaire(friendItem);
								friendsList.add(entity);
							}
						
							// Each entry is unselected and passed to getFirstLetter before
							// Collections.sort runs with the same comparator.
							for(int i = 0; friendsList != null && i < friendsList.size(); i ++) {
								friendsList.get(i).setSelected(false);
								pinyinComparator.getFirstLetter(friendsList.get(i));
							}
							
							//按 a--z 顺序排列
							Collections.sort(friendsList, pinyinComparator);
							// The save-labels flow preselects the entries passed in
							// "save_to_friends_extra", while the questionnaire flow defers
							// building the adapter to getLabels.
							if("save_labels_to_select_friends_action".equals(action)) {
								Intent intent = getIntent();
								if(intent != null && intent.hasExtra("save_to_friends_extra")) {
									List<FriendEntity> hasSelectedList = (List<FriendEntity>) intent.getSerializableExtra("save_to_friends_extra");
									adapter = new SelectPatientsAdapter(SelectPatientsActivity.this,friendsList, tvConfirm, hasSelectedList);
									lvList.setAdapter(adapter);
								}
							} else if("send_questionnaire_action".equals(action)) {
								getLabels();
							} else {
								adapter = new SelectPatientsAdapter(SelectPatientsActivity.this,friendsList, tvConfirm);
								lvList.setAdapter(adapter);
							}
						}
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				@Override
				public void onRequestFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable throwable,Object extra) {
					if (statusCode == 408) {
						getContacts();
					} else {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
					}
				}
			});
		// The progress dialog is shown after the request is issued; the success and non-timeout
		// failure handlers dismiss it.
		if (mProgress != null && !mProgress.isShowing() ) {
			mProgress.show();
		}
	}
	
	private void setQuestionnaireView() {
		try {
			// The questionnaire id arrives in the "extra_current_position" extra, and the header
			// title is changed for this mode.
			questionnaireId = this.getIntent().getStringExtra("extra_current_position");
			((TextView)csHead.findViewById(R.id.common_head_layout_tv_title)).setText("发送给");
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
	/**
	 * Removes duplicates by copying the list into a HashSet and refilling it, which does not keep
	 * the original order; returns null for a null or empty list and otherwise the same list
	 * object.
	 */
	public List<Integer> removeDuplicate(List<Integer> list)   {  
	     if(list!=null && list.size()>0){
	    	   HashSet<Integer> h = new HashSet<Integer>(list);   
	    	   list.clear();   
	    	   list.addAll(h);   
	     } else{
	    	 list = null;
	     }

		return list;  
	} 
}
