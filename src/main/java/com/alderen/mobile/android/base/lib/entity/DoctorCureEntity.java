/*
 * Holds one doctor entry, with its last question and answer, an unread flag and times, and keeps
 * it in a local SQLite table through the app's generic DAOs. jsonToEntity reads a server JSON item
 * and fills the fields through the setters. It then inserts a new row, or updates the row already
 * stored under the same friendId, so friendId is the lookup key for the local copy. String getters
 * return "" in place of null, and the string setters refuse null and the text "null", so a missing
 * server value never overwrites a field.
 */
package com.alderen.mobile.android.base.lib.entity;

import android.content.Context;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorCureEntity implements Serializable{
	
	/**
	 * Column names for the local table; DB_FRIENDID builds the lookup condition in jsonToEntity.
	 */
	public final static String DB_DBID = "dbID";
	public final static String DB_FRIENDID = "friendId";
	public final static String DB_HAS_NEWMESSAGE = "hasNewMessage";
	public final static String DB_DATETIME = "dateTime";

	private String memberStatus;
	/**
	 * Stays -1 until jsonToEntity assigns the row id taken from the database.
	 */
	private int dbID = -1;
	private String friendId;
	private String portraitLocalPath;
	private String portraitUrl;
	private String nickname;
	private String position;
	private String belongDepartment;
	private String hospital;
	private String lastQuestion;
	private String lastAnswer;
	private boolean hasNewMessage = false;
	private long dateTime;
	private long freeReadTime;
	
	public DoctorCureEntity(){}
	
	/**
	 * Copies through the other entity's getters, so its null strings arrive here as empty strings.
	 */
	public DoctorCureEntity(DoctorCureEntity olderEntity)
	{
		this.dbID = olderEntity.getDbID();
		this.friendId = olderEntity.getFriendId();
		this.portraitUrl = olderEntity.getPortraitUrl();
		this.portraitLocalPath = olderEntity.getPortraitLocalPath();
		this.nickname = olderEntity.getNickname();
		this.position = olderEntity.getPosition();
		this.belongDepartment = olderEntity.getBelongDepartment();
		this.lastQuestion = olderEntity.getLastQuestion();
		this.lastAnswer = olderEntity.getLastAnswer();
		this.hospital = olderEntity.getHospital();
		this.hasNewMessage = olderEntity.isHasNewMessage();
		this.dateTime = olderEntity.getDateTime();
	}
	
	/**
	 * Fields are assigned directly, so nulls are kept here, unlike with the setters; dbID stays -1
	 * and dateTime stays 0.
	 */
	public DoctorCureEntity(String friendId,
			String portraitUrl, 
			String nickname, 
			String position,
			String belongDepartment,
			String hospital,
			String lastQuestion,
			String lastAnswer,
			boolean hasNewMessage)
	{
		this.friendId = friendId;
		this.portraitUrl = portraitUrl;
		this.nickname = nickname;
		this.position = position;
		this.belongDepartment = belongDepartment;
		this.lastQuestion = lastQuestion;
		this.lastAnswer = lastAnswer;
		this.hospital = hospital;
		this.hasNewMessage = hasNewMessage;
	}

	public String getMemberStatus() {
		return memberStatus;
	}
	
	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public String getFriendId() {
		return friendId == null ? "" : friendId;
	}

	/**
	 * This guard is shared by every string setter. For example, a JSON null read as the text
	 * "null" leaves the field as it was, and the getter still returns "" if the field was never
	 * set.
	 */
	public void setFriendId(String friendId) {
		if (friendId == null 
				|| friendId.equals("null"))
		{
			return;
		}
		
		this.friendId = friendId;
	}
	
	public String getPortraitLocalPath() {
		return portraitLocalPath == null ? "" : portraitLocalPath;
	}

	public void setPortraitLocalPath(String portraitLocalPath) {
		if (portraitLocalPath == null 
				|| portraitLocalPath.equals("null"))
		{
			return;
		}
		
		this.portraitLocalPath = portraitLocalPath;
	}

	public String getPortraitUrl() {
		return portraitUrl == null ? "" : portraitUrl;
	}
	
	/**
	 * Prefixes the fixed file-server base to the stored relative path. Unlike getPortraitUrl, it
	 * returns null when no path was set, so callers must check for null.
	 */
	public String getPortraitUrlForDownLoad()
	{
		return portraitUrl == null ? null : String.format("%s%s", "http://files.example:8855/", portraitUrl);
	}

	public void setPortraitUrl(String portraitUrl) {
		if (portraitUrl == null 
				|| portraitUrl.equals("null"))
		{
			return;
		}
		
		this.portraitUrl = portraitUrl;
	}

	public String getNickname() {
		return nickname == null ? "" : nickname;
	}

	public void setNickname(String nickname) {
		if (nickname == null 
				|| nickname.equals("null"))
		{
			return;
		}
		
		this.nickname = nickname;
	}

	public String getPosition() {
		return position == null ? "" : position;
	}

	public void setPosition(String position) {
		if (position == null 
				|| position.equals("null"))
		{
			return;
		}
		
		this.position = position;
	}
	
	public String getBelongDepartment() {
		return belongDepartment == null ? "" : belongDepartment;
	}

	public void setBelongDepartment(String belongDepartment) {
		if (belongDepartment == null 
				|| belongDepartment.equals("null"))
		{
			return;
		}
		
		this.belongDepartment = belongDepartment;
	}
	
	public String getHospital() {
		return hospital == null ? "" : hospital;
	}

	public void setHospital(String hospital) {
		if (hospital == null 
				|| hospital.equals("null"))
		{
			return;
		}
		
		this.hospital = hospital;
	}

	public String getLastQuestion() {
		return lastQuestion == null ? "" : lastQuestion;
	}

	public void setLastQuestion(String lastQuestion) {
		if (lastQuestion == null 
				|| lastQuestion.equals("null"))
		{
			return;
		}
		
		this.lastQuestion = lastQuestion;
	}

	public String getLastAnswer() {
		return lastAnswer == null ? "" : lastAnswer;
	}

	public void setLastAnswer(String lastAnswer) {
		if (lastAnswer == null 
				|| lastAnswer.equals("null"))
		{
			return;
		}
		
		this.lastAnswer = lastAnswer;
	}

	public boolean isHasNewMessage() {
		return hasNewMessage;
	}

	public void setHasNewMessage(boolean hasNewMessage) {
		this.hasNewMessage = hasNewMessage;
	}

	public long getDateTime() {
		return dateTime;
	}
	
	public void setDateTime(long dateTime)
	{
		this.dateTime = dateTime;
	}
	
	public long getFreeReadTime() {
		return freeReadTime;
	}

	public void setFreeReadTime(long freeReadTime) {
		this.freeReadTime = freeReadTime;
	}

	/**
	 * Parses one item and writes it through to the local database. Returns the filled entity, or
	 * null if any step throws, including a DAO failure after the JSON was read.
	 */
	public static DoctorCureEntity jsonToEntity(Context context, JSONObject item)
	{

		DoctorCureEntity entity = null;
		GenericDao genericDao = null;
		GenericReadDao readDao = null;
		
		try
		{
			
			genericDao = FZZSApplication.getInstance().getGenericDao();
			readDao = FZZSApplication.getInstance().getGenericReadDao();
			entity = new DoctorCureEntity();
			
			// Any positive count marks new messages; for example, UnReadCount "3" gives true and
			// "0" gives false.
			int unReadCount = ConvertUtil.strToInt(JSONUtil.getJSONValue(item, "UnReadCount"));
			
			entity.setHasNewMessage(unReadCount > 0 ? true : false);
			
			JSONObject ownerObj = JSONUtil.getJSONObject(item, "Owner");
			JSONObject contentObj = JSONUtil.getJSONObject(item, "Content");
			
			entity.setMemberStatus(JSONUtil.getJSONValue(item, "MemberStatus"));
			// Both times are converted from the server's text form to long values by
			// Utils.getTimeInMilli.
			entity.setDateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(item, "CreateTime")));
			entity.setFreeReadTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(item, "FreeReadTime")));
			entity.setFriendId(JSONUtil.getJSONValue(ownerObj, "Id"));
			entity.setNickname(JSONUtil.getJSONValue(ownerObj, "DisplayName"));
			entity.setPortraitUrl(JSONUtil.getJSONValue(ownerObj, "DisplayImage"));
			
			entity.setLastQuestion(JSONUtil.getJSONValue(item, "Title"));
			
			String LastAnswer = JSONUtil.getJSONValue(contentObj, "Answer");
			String chatCategory = JSONUtil.getJSONValue(contentObj, "AttachType");
			
			// For voice and image attachments the preview shows a localized category label from
			// resources instead of the Answer field. Any other or missing AttachType keeps the
			// Answer text.
			if (chatCategory != null && chatCategory.equals("voice"))
			{
				entity.setLastAnswer(context.getResources().getString(R.string.chat_audio_category));
			}
			else if (chatCategory != null && chatCategory.equals("image"))
			{
				entity.setLastAnswer(context.getResources().getString(R.string.chat_image_category));
			}
			else
			{
				entity.setLastAnswer(LastAnswer);
			}
			
			// Only the first hospital-department entry of the owner is read, and both names come
			// from its nested objects.
			JSONArray doctorInforJsons = JSONUtil.getJSONArray(ownerObj, "DoctorHospitalDepartments");   //返回其Owner中的医生详细信息
			JSONObject doctorInforJsons2 = JSONUtil.getJSONObjectByIndex(doctorInforJsons, 0);
			JSONObject doctorInforJson = JSONUtil.getJSONObject(doctorInforJsons2, "HospitalDepartment");
			JSONObject hispitalJson = JSONUtil.getJSONObject(doctorInforJson, "Hospital");                //返回其下的医院名称
			JSONObject departmentJson = JSONUtil.getJSONObject(doctorInforJson, "Department");            //返回其下的部门名称
			
			entity.setHospital(JSONUtil.getJSONValue(hispitalJson, "Name"));
			entity.setBelongDepartment(JSONUtil.getJSONValue(departmentJson, "Name"));
			
			// quotes in the id are doubled so it stays inside the SQL literal
			List<DoctorCureEntity> olderData = readDao.select(DoctorCureEntity.class, String.format("%s='%s'", DB_FRIENDID, entity.getFriendId().replace("'", "''")),null);
			
			// With no stored row for this friendId, the entity is inserted and its auto-increment
			// id is read back. Otherwise the first matching row's id is reused, so update targets
			// that row. For example, friendId O'Brien is looked up as friendId='O''Brien', and a
			// missing id is looked up as friendId=''.
			if (olderData == null || olderData.size() == 0)
			{
				genericDao.insert(entity);
				// Read right after the insert, so the last inserted id belongs to this row.
				entity.setDbID(readDao.getAutoIncreaselastInsertId(DoctorCureEntity.class));
			}
			else
			{
				entity.setDbID(olderData.get(0).getDbID());
				genericDao.update(entity);
			}
		}
		catch(Exception ex)
		{
			return null;
		}
		
		return entity;
	}
}
