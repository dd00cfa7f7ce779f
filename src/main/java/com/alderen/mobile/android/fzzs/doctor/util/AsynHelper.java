/*
 * Runs one background job chosen by the tag given to the constructor: deleting the photo cache
 * folder, parsing server JSON into Realm entities, or storing a logged-in account and setting up
 * JPush for it. doInBackground reads its inputs from params in an order that depends on the tag,
 * and does each Realm write inside a transaction that is cancelled if an exception is thrown. When
 * the job ends, onPostExecute passes its result on the main thread to the listener, if one was
 * set. The result is a show entity id for the two show tags and null for the others.
 */
package com.alderen.mobile.android.fzzs.doctor.util;

import android.content.Context;
import android.os.AsyncTask;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.entity.AccountEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CircleEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.ShowEntity;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import io.realm.Realm;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsynHelper extends AsyncTask<Object,Integer,Object> {
	private TaskFinishedListener taskFinishedListener;
	/**
	 * Failures are caught here, so any failing job returns null. The Realm instance is closed in
	 * finally, whichever branch ran.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		Object data = null;
		Realm realm = null;
		try {
			// DEFUALT_TAG matches no branch, so a task built with it does nothing and returns
			// null.
			if (tag == AsynHelperTag.CLEAR_PICTURE_CACHE_TAG){
				File photoDir = new File(Constants.SD_PHOTO_PATH);
				if(photoDir.exists()) {
					deleteDir(photoDir);
				}
			}else if (tag == AsynHelperTag.ANALYSIS_CIRCLE_LIST_TAG) {							
				// params[0] is a JSONArray and params[1] a Boolean; a wrong type throws
				// ClassCastException before any transaction opens.
				JSONArray data_ja=(JSONArray)params[0];
				boolean isRefreshType=(Boolean)params[1];
			
				realm = FZZSDApplication.getInstance().getSystemRealm();
				realm.beginTransaction();
				// A refresh deletes the stored circles whose msgState is 3 in the same transaction
				// as the insert, so a failed parse also rolls back the deletion.
				if(isRefreshType){		
					realm.where(CircleEntity.class).equalTo("msgState", Integer.valueOf(3)).findAll().clear();		
				}	
				// A null or empty array still commits, so a refresh with no data only clears the
				// msgState 3 rows.
				if(data_ja!=null && data_ja.length()>0){
					for(int i=0;i<data_ja.length();i++){
						JSONObject circle_JSONObject=JSONUtil.getJSONObjectByIndex(data_ja, i);
						AnalysisToEntity.circleToEntity(realm, circle_JSONObject);
					}	
				}
				realm.commitTransaction();
			}else if (tag == AsynHelperTag.ANALYSIS_CIRCLE_SHOW_TAG) {							
				JSONObject data_jo=(JSONObject)params[0];
				realm = FZZSDApplication.getInstance().getSystemRealm();
				realm.beginTransaction();
				ShowEntity showEntity=AnalysisToEntity.dealShow(realm,data_jo,null);
				realm.commitTransaction();
				data=showEntity.getId();
			}else if (tag == AsynHelperTag.ANALYSIS_CIRCLE_LIKE_TAG) {							
				// The like response arrives as a raw JSON string, and only its first element is
				// parsed.
				String result=(String)params[0];
				JSONArray data_ja =JSONUtil.getJSONArray(result);
				realm = FZZSDApplication.getInstance().getSystemRealm();
				realm.beginTransaction();
				JSONObject data_jo=JSONUtil.getJSONObjectByIndex(data_ja, 0);
				ShowEntity showEntity=AnalysisToEntity.dealShow(realm,data_jo,null);
				realm.commitTransaction();
				data=showEntity.getId();
			}else if (tag == AsynHelperTag.ANALYSIS_CIRCLE_COMMON_PROBLEM_TAG) {							
				JSONArray data_ja=(JSONArray)params[0];
				boolean isRefreshType=(Boolean)params[1];				
				realm = FZZSDApplication.getInstance().getSystemRealm();
				realm.beginTransaction();
				if(isRefreshType){					
					realm.where(CommonProblemEntity.class).equalTo("msgState", Integer.valueOf(3)).findAll().clear();
				}				
				if(data_ja!=null && data_ja.length()>0){
					for(int i=0;i<data_ja.length();i++){
						JSONObject circle_JSONObject=JSONUtil.getJSONObjectByIndex(data_ja, i);
						AnalysisToEntity.commonProblemToEntity(realm, circle_JSONObject);
					}	
				}
				realm.commitTransaction();					
			}else if (tag == AsynHelperTag.ANALYSIS_ACCOUNT_TAG){
				FZZSDApplication fzzsdApplication =FZZSDApplication.getInstance();
				// The account goes into the accounts Realm, while the system Realm is cleared
				// first so cached data is not carried over to the new account.
				realm=fzzsdApplication.getAccountsRealm();
				String result=(String)params[0];
				String accountToken=(String)params[1];
				//清除SystemRealm数据
				FZZSDApplication.getInstance().clearSystemRealm();
				// analysisAccount opens and commits its own transaction on this Realm; on a parse
				// error it cancels it and throws, which reaches the catch below.
				AccountEntity accountEntity=analysisAccount(realm, accountToken, JSONUtil.getJSONObject(result));	
				// commit() writes the user id synchronously before the push setup starts.
				fzzsdApplication.getApplicationContext().getSharedPreferences("session_table",
						Context.MODE_PRIVATE).edit()
						.putString("user_id", accountEntity.getId()).commit();	
				if(JPushInterface.isPushStopped(fzzsdApplication.getApplicationContext())){
					JPushInterface.resumePush(fzzsdApplication.getApplicationContext());
				}
				// The tags are the account id and the phone number, and the phone number is also
				// the alias; if the two strings are equal, the set holds one tag.
				Set<String> tagSet = new HashSet<String>();
				tagSet.add(accountEntity.getId());
				tagSet.add(accountEntity.getPhoneNum());
				// 调该方法来设置 alias 和 tags
				JPushInterface.setAliasAndTags(fzzsdApplication.getApplicationContext(), 
						accountEntity.getPhoneNum(), 
						tagSet, 
						new TagAliasCallback() {
				    @Override
				    public void gotResult(int code, String alias, Set<String> tags) {
				       // Any non-zero code repeats the call with the same alias, tags and this
				       // same callback, so retries continue until a call reports 0.
				       if(code != 0) {
				           JPushInterface.setAliasAndTags(FZZSDApplication.getInstance().getApplicationContext(), alias, tags, this);
				       }
				    }
				});
				if(JPushInterface.isPushStopped(fzzsdApplication.getApplicationContext())){
					JPushInterface.resumePush(fzzsdApplication.getApplicationContext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The check avoids cancelling when no transaction is open, for example after
			// analysisAccount has already cancelled its own.
			if (realm != null && realm.isInTransaction()) {
				realm.cancelTransaction();
			}
		} finally {
			if (realm != null) {
				realm.close();
			}
		}
		return data;
	}	
	/**
	 * Builds an AccountEntity from the response: profile fields from the nested "Doctor" object,
	 * contact fields from the top level, and the token in the password field. It writes the entity
	 * in one transaction and returns it.
	 */
	private AccountEntity analysisAccount(Realm realm,String token,JSONObject userEntity){		
		JSONObject jObject=JSONUtil.getJSONObject(userEntity,"Doctor");
		
		realm.beginTransaction();
		// The transaction is opened before parsing. On a parse error it is cancelled and the
		// error is passed on, so a partly filled entity is never saved.
		AccountEntity accountEntity=new AccountEntity();		
		try {
			accountEntity.setPortraitUrl(JSONUtil.getJSONValue(jObject,"DisplayImage"));
			accountEntity.setAccountName(JSONUtil.getJSONValue(jObject,"DisplayName"));
			accountEntity.setQrCodeUrl(JSONUtil.getJSONValue(jObject,"QRCode"));			
			JSONArray hdArray=JSONUtil.getJSONArray(jObject,"DoctorHospitalDepartments");
			// Only the first entry of DoctorHospitalDepartments is read, for hospital, department
			// and their ids.
			JSONObject hdObject=JSONUtil.getJSONObject(JSONUtil.getJSONObjectByIndex(hdArray, 0),"HospitalDepartment");
			JSONObject hospitalObject=JSONUtil.getJSONObject(hdObject,"Hospital");
			JSONObject departmentObject=JSONUtil.getJSONObject(hdObject,"Department");			
			accountEntity.setHospital(JSONUtil.getJSONValue(hospitalObject,"Name"));
			accountEntity.setHospitalId(JSONUtil.getJSONValue(hdObject,"HospitalId"));
			
			accountEntity.setDepartment(JSONUtil.getJSONValue(departmentObject,"Name"));
			accountEntity.setDepartmentId(JSONUtil.getJSONValue(departmentObject,"Id"));
			// A missing or non-numeric Id here only leaves hospitalDepartmentId unset; parsing
			// carries on.
			try {
				accountEntity.setHospitalDepartmentId(Integer.valueOf(JSONUtil.getJSONValue(JSONUtil.getJSONObjectByIndex(hdArray, 0),"Id")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(jObject!=null&&jObject.has("Title")){
				// A non-numeric Title jumps to the outer catch, and the entity is not saved.
				accountEntity.setTitle(Integer.valueOf(JSONUtil.getJSONValue(jObject,"Title")));
			}	
			String userId=JSONUtil.getJSONValue(jObject,"Id");	
			accountEntity.setId(userId);
			accountEntity.setLastloginTime(ConvertUtil.getCurrentTime());
			// Gender and Coins go through ConvertUtil, not Integer.valueOf, so their failures are
			// not sent to the outer catch by this code.
			accountEntity.setSex(ConvertUtil.strToInt(JSONUtil.getJSONValue(jObject,"Gender")));		
			accountEntity.setCoins(ConvertUtil.strToDoubleValue(JSONUtil.getJSONValue(jObject,"Coins")));
			// PhoneNumber and Email come from the outer object, not from "Doctor".
			accountEntity.setPhoneNum(JSONUtil.getJSONValue(userEntity,"PhoneNumber"));
			accountEntity.setEmail(JSONUtil.getJSONValue(userEntity,"Email"));		
			accountEntity.setInviteCode(JSONUtil.getJSONValue(jObject,"InviteCode"));	
			accountEntity.setPassword(token);			
		} catch (Exception e) {
			e.printStackTrace();
			realm.cancelTransaction();
			throw new RuntimeException(e);
		}
		// copyToRealmOrUpdate inserts the entity or overwrites the stored one with the same
		// primary key, so logging in again updates the record.
		realm.copyToRealmOrUpdate(accountEntity);
		realm.commitTransaction();		
		return accountEntity;
	}
	/**
	 * Deletes depth first: for photo/a/b.jpg it removes b.jpg, then a, then photo, so each
	 * directory is empty when its own delete runs. The boolean results of delete are not checked.
	 */
	private void deleteDir(File delFileNamePath) {
        if (delFileNamePath.isFile()) {
        	delFileNamePath.delete();
        } else if (delFileNamePath.isDirectory()) {  
            File[] dirFiles = delFileNamePath.listFiles();  
            // A null from listFiles is handled like an empty directory, and only the directory
            // itself is deleted.
            if (dirFiles == null || dirFiles.length == 0) {  
            	delFileNamePath.delete();
            } else {
	            for (int i = 0; i < dirFiles.length; i++) {
	            	deleteDir(dirFiles[i]);
	            }
	            delFileNamePath.delete();
            }
        }
    }	
	@Override
	protected void onPostExecute(Object result) {
		try {
			if (taskFinishedListener != null)
				taskFinishedListener.back(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public enum AsynHelperTag {
		DEFUALT_TAG, //缺省
		ANALYSIS_ACCOUNT_TAG,//解析账户信息
		CLEAR_PICTURE_CACHE_TAG,//清除图片缓存
		ANALYSIS_CIRCLE_LIST_TAG,//解析动态列表
		ANALYSIS_CIRCLE_SHOW_TAG,//解析动态详情
		ANALYSIS_CIRCLE_LIKE_TAG,//解析点赞后的动态详情
		ANALYSIS_CIRCLE_COMMON_PROBLEM_TAG,//解析常见问题列表
	}
	/**
	 * The constructor always sets this field, so the default applies only until construction
	 * finishes.
	 */
	private AsynHelperTag tag = AsynHelperTag.DEFUALT_TAG;
	
	public AsynHelper(AsynHelperTag tag) {
		super();
		this.tag=tag;
	}
	/**
	 * With no listener set before the task finishes, the result is dropped.
	 */
	public void setOnTaskFinishedListener(TaskFinishedListener listener) {
		this.taskFinishedListener = listener;
	}	
	public interface TaskFinishedListener {
		public void back(Object data);
	}
}
