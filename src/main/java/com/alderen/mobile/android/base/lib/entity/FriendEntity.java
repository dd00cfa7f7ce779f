/*
 * Holds one chat contact (a doctor or a patient) as a serializable bean whose fields match columns
 * of a local SQLite table, read and written through the application's generic DAOs. Static
 * factories turn different server JSON shapes into entities. Four importers (the two jsonToEntity
 * overloads, jsonToContactEntity and jsonToRemindEntity) also look up a stored row by friend id
 * and merge unset fields from it with getValues. They then update that row, or insert a new one
 * and read back its auto-increment key. The other factories only parse. Most return null when an
 * exception is caught, but three return a partly filled entity instead, so callers must handle
 * both outcomes.
 */
package com.alderen.mobile.android.base.lib.entity;

import android.content.Context;
import android.database.DatabaseUtils;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友实体
 *
 */
public class FriendEntity implements Serializable{

	/**
	 * Column names of the local friend table. DB_ID and DB_BELONGUSERID build the lookup WHERE
	 * clauses in the JSON importers, so these must match the stored column names.
	 */
	public static final String DB_DBID = "dbID";
	public static final String DB_ID = "id";
	public static final String DB_ISRECENTLY_FRIEND = "isRecentlyFriend";

	public static final String DB_PHONENUM = "phoneNum";
	public static final String DB_DATETIME = "dateTime";
	public static final String DB_LASTMESSAGE = "lastMessage";
	public static final String DB_UNREADCOUNT = "unReadCount";
	public static final String DB_MSGSTATE = "msgState";
	public static final String DB_PATIENT_CATEGORY = "patientCategory";
	public static final String DB_SESSION_ID = "sessionId";
	public static final String DB_BELONGUSERID = "belongUserId";
	public static final String DB_ISBLACKLIST = "isBlackList";
	
	/**
	 * Values for the category field. LABEL_CATEGORY is its initial value and is set by the label
	 * constructor, and FRIEND_CATEGORY is set by the questionnaire factory. These are plain
	 * statics read when each entity is constructed, so changing one changes the category of
	 * entities created afterwards.
	 */
	public static int LABEL_CATEGORY = 1;
	public static int FRIEND_CATEGORY = 0;


	/**
	 * 私信ID
	 */
	private String sessionId;
	/**
	 * 好友在数据库中的ID
	 */
	private long dbID = -1L;
	/**
	 * 好友ID
	 */
	private String id;
	/**
	 * 是否是最近联系人
	 */
	private boolean isRecentlyFriend;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 手机号码
	 */
	private String phoneNum;
	/**
	 * 头像
	 */
	private String portraitUrl;
	/**
	 * 本地头像路径
	 */
	private String portraitLocalPath;

	/**
	 * 年龄
	 */
	private int age;
	/**
	 * 性别
	 */
	private int sex = 1;
	/**
	 * 所在医院
	 */
	private String hospital;
	/**
	 * 所在科室
	 */
	private String department;
	/**
	 * 用户角色
	 * 2:医生 1:患者
	 */
	private int userRole = 2;
	/**
	 * 医院ID
	 */
	private String hospitalId;
	/**
	 * 是否选中
	 */
	private boolean isSelected = false;
	/**
	 * 二维码
	 */
	private String qrcode;
	/**
	 * 患者是否已为医生付费
	 */
	private boolean isPayedForDoctor;
	/**
	 * 最后一次消息时间
	 */
	private long dateTime;
	/**
	 * 与我的好友关系
	 */
	private int patientCategory = 2;
	/**
	 * 请求好友状态
	 */
	private int requestStatus;
	/**
	 * 未读消息条数
	 */
	private int unReadCount;
	/**
	 * 最后一次聊天文本信息
	 */
	private String lastMessage;
	/**
	 * 监测记录列表
	 */
	private List<Map<String, Object>> lstWatchs;
	/**
	 * 消息状态
	 */
	private int msgState = 2;
	/**
	 * 请求好友的备注
	 */
	private String requestComment;
	/**
	 * 联系人ID
	 */
	private String contactId;
	/**
	 * 该联系人ID属于哪个用户或子账号Id
	 */
	private String belongUserId;
	/**
	 * 是否是黑名单
	 */
	private boolean isBlackList = false;


	/**
	 * 验证消息
	 */
	private String requestVerificationMessage;

	/**
	 * 是否已添加
	 */
	private boolean isAdded = false;

	/**
	 * jsonToContactEntity overwrites this with the server's MemberStatus number rather than one of
	 * the two constants.
	 */
	private int category = LABEL_CATEGORY;

	/**
	 * 职称
	 */
	private int position;

	/**
	 * 医院科室ID
	 */
	private int doctorHospitalDepartmentsId;

	/**
	 * 是否已绑定
	 */
	private boolean isBind;

	/**
	 * 拼音首字母
	 */
	private String sortLetters; 

	/**
	 * Birth time in epoch milliseconds as returned by Utils.getTimeInMilli. Where age is also set,
	 * it is derived separately and not recomputed from this value.
	 */
	private long birthday;

	/**
	 * Only the label constructor and setCount write this value.
	 */
	private int count;

	/**
	 * Filled by myJsonToEntity with the display name of the patient under the membership record.
	 */
	private String belongTo;

	/**
	 * 结束时间
	 */
	private String endTime;

	/**
	 * 等级
	 */
	private String level;

	private String duty;

	/**
	 * 明天出诊状态
	 */
	private String tomorrowOnDutyStatus;

	/**
	 * 是否有新消息
	 */
	private boolean isHasNewMsg;

	private int owner;

	/**
	 * Leaves every field at its declared default, for example dbID -1, sex 1, userRole 2,
	 * patientCategory 2 and msgState 2. All JSON factories start from this state.
	 */
	public FriendEntity(){

	}

	public FriendEntity(FriendEntity olderEntity){
		// Copies identity, chat, profile and flag fields through the getters, so a null nickname
		// arrives as an empty string. Fields not listed here keep their defaults in the copy,
		// including hospitalId, qrcode, requestStatus, category, birthday, count, lstWatchs and
		// the verification message. A new field that must survive copying needs its own line.
		this.setSessionId(olderEntity.getSessionId());
		this.setDbID(olderEntity.getDbID());
		this.setId(olderEntity.getId());
		this.setRecentlyFriend(olderEntity.isRecentlyFriend());
		this.setNickname(olderEntity.getNickname());
		this.setPhoneNum(olderEntity.getPhoneNum());
		this.setPortraitUrl(olderEntity.getPortraitUrl());
		this.setPortraitLocalPath(olderEntity.getPortraitLocalPath());
		this.setAge(olderEntity.getAge());
		this.setSex(olderEntity.getSex());
		this.setHospital(olderEntity.getHospital());
		this.setDepartment(olderEntity.getDepartment());
		this.setUserRole(olderEntity.getUserRole());
		this.setDateTime(olderEntity.getDateTime());
		this.setLastMessage(olderEntity.getLastMessage());
		this.setUnReadCount(olderEntity.getUnReadCount());
		this.setSortLetters(olderEntity.getSortLetters());
		this.setSelected(olderEntity.isSelected());
		this.setPatientCategory(olderEntity.getPatientCategory());
		this.setPayedForDoctor(olderEntity.isPayedForDoctor());
		this.setMsgState(olderEntity.getMsgState());
		this.setRequestComment(olderEntity.getRequestComment());
		this.setContactId(olderEntity.getContactId());
		this.setBelongUserId(olderEntity.getBelongUserId());
		this.setBlackList(olderEntity.isBlackList());
		this.setIsBind(olderEntity.isBind());
		this.setPosition(olderEntity.getPosition());

	}

	public FriendEntity(String id, String nickname, int count){
		// Builds a label entry: category is LABEL_CATEGORY, the portrait is an empty string rather
		// than null, and count comes from the argument.
		this.category = LABEL_CATEGORY;
		this.id = id;
		this.nickname = nickname;
		this.portraitUrl = "";
		this.isSelected = false;
		this.count = count;
	}

	public FriendEntity(String id, String nickname, String portraitUrl, String phoneNum, String dateTime, String lastMessage, int unReadCount){
		// Builds a recent contact from display values. The dateTime text is parsed by
		// ConvertUtil.stringToDate and stored as epoch milliseconds from Date.getTime.
		this.id = id;
		this.nickname = nickname;
		this.phoneNum = phoneNum;
		Date date = ConvertUtil.stringToDate(dateTime);
		this.dateTime = date.getTime();
		this.lastMessage = lastMessage;
		this.portraitUrl = portraitUrl;
		this.unReadCount = unReadCount;
		this.isRecentlyFriend = true;
	}

  public FriendEntity(String id, String nickname, String portraitUrl, String phoneNum, String dateTime, String lastMessage, int unReadCount, int userRole){
    // Same as the constructor above, except that userRole comes from the argument instead of
    // staying at the default 2.
    this.id = id;
    this.nickname = nickname;
    this.phoneNum = phoneNum;
    Date date = ConvertUtil.stringToDate(dateTime);
    this.dateTime = date.getTime();
    this.lastMessage = lastMessage;
    this.portraitUrl = portraitUrl;
    this.unReadCount = unReadCount;
    this.userRole = userRole;
    this.isRecentlyFriend = true;
  }
	
	public List<Map<String, Object>> getLstWatchs() {
		return lstWatchs;
	}

	public void setLstWatchs(List<Map<String, Object>> lstWatchs) {
		this.lstWatchs = lstWatchs;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getBelongTo() {
		return belongTo;
	}

	public void setBelongTo(String belongTo) {
		this.belongTo = belongTo;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getTomorrowOnDutyStatus() {
		return tomorrowOnDutyStatus;
	}

	public void setTomorrowOnDutyStatus(String tomorrowOnDutyStatus) {
		this.tomorrowOnDutyStatus = tomorrowOnDutyStatus;
	}

	public boolean isHasNewMsg() {
		return isHasNewMsg;
	}

	public void setIsHasNewMsg(boolean isHasNewMsg) {
		this.isHasNewMsg = isHasNewMsg;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public String getRequestVerificationMessage() {
		// Returns an empty string instead of null, so callers can display or compare the result
		// without a null check.
		return requestVerificationMessage != null ? requestVerificationMessage : "";
	}

	public void setRequestVerificationMessage(String requestVerificationMessage) {
		this.requestVerificationMessage = requestVerificationMessage;
	}
	public boolean isAdded() {
		return isAdded;
	}

	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public int getDoctorHospitalDepartmentsId() {
		return doctorHospitalDepartmentsId;
	}

	public void setDoctorHospitalDepartmentsId(int doctorHospitalDepartmentsId) {
		this.doctorHospitalDepartmentsId = doctorHospitalDepartmentsId;
	}
	public boolean isBlackList() {
		return isBlackList;
	}

	public void setBlackList(boolean isBlackList) {
		this.isBlackList = isBlackList;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getRequestComment() {
		return requestComment;
	}

	public void setRequestComment(String requestComment) {
		this.requestComment = requestComment;
	}

	public String getPortraitLocalPath() {
		return portraitLocalPath;
	}

	public void setPortraitLocalPath(String portraitLocalPath) {
		this.portraitLocalPath = portraitLocalPath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		// The copy constructor and getValues both read nickname through this getter, so a null
		// nickname taken from another entity becomes an empty string.
		return nickname != null ? nickname : "";
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public long getDateTime() {
		// Epoch milliseconds of the latest message. getValues treats zero or a negative value as
		// unset.
		return dateTime;
	}

	public void setDateTime(long date) {
		this.dateTime = date;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public long getDbID() {
		// Primary key of the local row. -1 means not yet stored. After an insert, the importers
		// fill it from the table's last auto-increment id.
		return dbID;
	}

	public void setDbID(long dbID) {
		this.dbID = dbID;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public String getPortraitUrlForDownLoad() {
		return portraitUrl != null && portraitUrl.contains("http://") ? portraitUrl : portraitUrl != null ? String.format("%s%s", "http://office.example:8855/", portraitUrl) : "";
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public int getUserRole() {
		return userRole;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public boolean isPayedForDoctor() {
		return isPayedForDoctor;
	}

	public void setPayedForDoctor(boolean isPayedForDoctor) {
		this.isPayedForDoctor = isPayedForDoctor;
	}

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public boolean isRecentlyFriend() {
		return isRecentlyFriend;
	}

	public void setRecentlyFriend(boolean isRecentlyFriend) {
		this.isRecentlyFriend = isRecentlyFriend;
	}

	public int getPatientCategory() {
		return patientCategory;
	}

	public void setPatientCategory(int patientCategory) {
		this.patientCategory = patientCategory;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(int requestStatus) {
		this.requestStatus = requestStatus;
	}

	public String getBelongUserId() {
		return belongUserId;
	}

	public void setBelongUserId(String belongUserId) {
		this.belongUserId = belongUserId;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	/**
	 * 用旧实体中的值补全未设置的字段
	 * @param olderEntity
	 */
	public void getValues(FriendEntity olderEntity){
		// Merges in place: fields of this entity that still hold an unset marker take the value
		// from olderEntity, and the rest stay as they are. The marker depends on the field: dbID
		// below zero; age or dateTime zero or less; sex, userRole, patientCategory or unReadCount
		// exactly zero; and strings that are null or blank after trim. For example, a fresh import
		// with unReadCount 0 merged with a stored row holding 5 ends with 5. Because sex and
		// userRole start at 1 and 2, an entity from the no-argument constructor keeps those values
		// instead of taking the stored ones.
		if(this.dbID < 0){
			this.dbID = olderEntity.getDbID();
		}
		if(this.age <= 0){
			this.age = olderEntity.getAge();
		}
		// Flags only move from false to true here. A true on either side wins, so a merge never
		// clears isPayedForDoctor or isRecentlyFriend.
		if(!this.isPayedForDoctor){
			this.isPayedForDoctor = olderEntity.isPayedForDoctor();
		}
		if(!this.isRecentlyFriend){
			this.isRecentlyFriend = olderEntity.isRecentlyFriend();
		}
		// A string made only of spaces counts as unset, the same as null, and is replaced by the
		// older value.
		if(this.contactId == null || this.contactId.trim().length() == 0){
			this.contactId = olderEntity.getContactId();
		}
		if(this.dateTime <= 0){
			this.dateTime = olderEntity.getDateTime();
		}
		if(this.department == null || this.department.trim().length() == 0){
			this.department = olderEntity.getDepartment();
		}
		if(this.hospital == null || this.hospital.trim().length() == 0){
			this.hospital = olderEntity.getHospital();
		}

		if(this.id == null || this.id.trim().length() == 0){
			this.id = olderEntity.getId();
		}
		if(this.lastMessage == null || this.lastMessage.trim().length() == 0){
			this.lastMessage = olderEntity.getLastMessage();
		}
		if(this.msgState != 2){
			this.msgState = olderEntity.getMsgState();
		}
		if(this.nickname == null || this.nickname.trim().length() == 0){
			this.nickname = olderEntity.getNickname();
		}
		// patientCategory starts at 2, so this branch fires only when a caller or factory has set
		// it to 0.
		if(this.patientCategory == 0){
			this.patientCategory = olderEntity.getPatientCategory();
		}
		if(this.phoneNum == null || this.phoneNum.trim().length() == 0){
			this.phoneNum = olderEntity.getPhoneNum();
		}
		if(this.portraitLocalPath == null || this.portraitLocalPath.trim().length() == 0){
			this.portraitLocalPath = olderEntity.getPortraitLocalPath();
		}
		if(this.portraitUrl == null || this.portraitUrl.trim().length() == 0){
			this.portraitUrl = olderEntity.getPortraitUrl();
		}
		if(this.requestComment == null || this.requestComment.trim().length() == 0){
			this.requestComment = olderEntity.getRequestComment();
		}
		if(this.sessionId == null || this.sessionId.trim().length() == 0){
			this.sessionId = olderEntity.getSessionId();
		}
		if(this.sex == 0){
			this.sex = olderEntity.getSex();
		}
		if(this.unReadCount == 0){
			this.unReadCount = olderEntity.getUnReadCount();
		}
		if(this.userRole == 0){
			this.userRole = olderEntity.getUserRole();
		}

	}

	public static FriendEntity jsonToEntity(Context context, JSONObject source, int patientCategory, String belongUserId){
		// Imports one chat session object. It fills the session id, unread count, the given
		// category and owner, then the latest message and the other participant, and finally
		// writes the row. The result is the stored entity, or null with a printed stack trace if
		// any step throws.
		FriendEntity entity = new FriendEntity();
		try{
			GenericDao genericDao = FZZSApplication.getInstance().getGenericDao(); 
			GenericReadDao readDao = FZZSApplication.getInstance().getGenericReadDao();
			// Every session imported here is marked as a recent contact, and getValues never
			// lowers this flag.
			entity.setRecentlyFriend(true);
			entity.setSessionId(JSONUtil.getJSONValue(source, "Id"));
			entity.setUnReadCount(ConvertUtil.strToInt(JSONUtil.getJSONValue(source,"UnReadCount")));
			entity.setPatientCategory(patientCategory);
			entity.setBelongUserId(belongUserId);
			//加载最后一条聊天内容
			String latestmessages = JSONUtil.getJSONValue(source, "LatestMessage");
			// Skipped when LatestMessage is absent or is the literal text null. In that case
			// lastMessage and dateTime stay unset for getValues to fill from the stored row.
			if(latestmessages != null && !latestmessages.equals("null")){
				// The LatestMessage value is fetched again and parsed into an object. Its Content
				// is stored first as the preview text.
				JSONObject latestMessagesObjects = JSONUtil.getJSONObject(JSONUtil.getJSONValue(source, "LatestMessage"));
				entity.setLastMessage(JSONUtil.getJSONValue(latestMessagesObjects, "Content"));
				String messageType = JSONUtil.getJSONValue(latestMessagesObjects, "MessageType");
				// Non-text message types replace the preview with a localized resource string:
				// type 3 uses the image string, 2 audio, 7 questionnaire, 8 visit reminder and 6
				// take-medicine. Any other type keeps Content. For example, a type 2 message shows
				// the chat_audio_category text instead of its content.
				if(messageType.equals("3")){
					entity.setLastMessage(context.getResources().getString(R.string.chat_image_category));
				}else if(messageType.equals("2")){
					entity.setLastMessage(context.getResources().getString(R.string.chat_audio_category));
				}else if(messageType.equals("7")){
					entity.setLastMessage(context.getResources().getString(R.string.chat_questionnaire_category));
				}else if(messageType.equals("8")){
					entity.setLastMessage(context.getResources().getString(R.string.chat_visit_remind_category));
				}else if(messageType.equals("6")){
					entity.setLastMessage(context.getResources().getString(R.string.chat_take_medicine_category));
				}else {
					entity.setLastMessage(JSONUtil.getJSONValue(latestMessagesObjects, "Content"));
				}
				// The creation time becomes dateTime in milliseconds via Utils.getTimeInMilli.
				// getValues later checks this value against zero.
				entity.setDateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(latestMessagesObjects, "CreateTime")));
			} 
			//加载对方用户信息
			String attenderUsers =  JSONUtil.getJSONValue(source, "OtherUser");
			if(attenderUsers != null && !attenderUsers.equals("null")){
				// OtherUser is read as text and parsed again into an object. The friend's id,
				// portrait, name and role come from it.
				JSONObject friendInforJson = JSONUtil.getJSONObject(attenderUsers);
				if(friendInforJson != null){
					String friendId = JSONUtil.getJSONValue(friendInforJson, "Id");
					entity.setId(friendId);
					entity.setPortraitUrl(JSONUtil.getJSONValue(friendInforJson, "DisplayImage"));
					entity.setNickname(JSONUtil.getJSONValue(friendInforJson, "DisplayName"));
					// Role text doctor, in any letter case, maps to 2 and anything else maps to 1,
					// following the userRole codes of 2 for doctor and 1 for patient.
					entity.setUserRole(JSONUtil.getJSONValue(friendInforJson, "Role").equalsIgnoreCase("doctor") ? 2 : 1);
				}
			}
			// This lookup matches on friend id alone, not on belongUserId as the other importers
			// do, so the first stored row with that id is the one merged and updated.
			List<FriendEntity> dbFriend = readDao.select(FriendEntity.class, String.format("%s=%s", FriendEntity.DB_ID, sqlLiteral(entity.getId())), null);
			if(dbFriend !=null && dbFriend.size() > 0){
				// For an existing row, getValues brings in the stored dbID and other unset fields,
				// and msgState is set to 2 after the merge. The update then writes the combined
				// entity.
				entity.getValues(dbFriend.get(0));
				entity.setMsgState(2);
				genericDao.update(entity);
			}else{
				// For a new row, the insert runs first and the last auto-increment id is read
				// afterwards, so dbID on the returned entity refers to the row just written.
				genericDao.insert(entity);
				entity.setMsgState(2);
				entity.setDbID(readDao.getAutoIncreaselastInsertId(FriendEntity.class));
			}
		}catch(Exception ex){
			// Any failure, including a database error, makes the method return null rather than a
			// half-built entity.
			ex.printStackTrace();
			entity = null;
		}
		return entity;
	}

	public static FriendEntity jsonToContactEntity(JSONObject source, String belongUserId){
		// Imports one membership record. The profile sits under Patient, the record's own Id
		// becomes contactId, and MemberStatus is stored in category. The row is looked up by
		// friend id and owning user id together, then merged and updated, or inserted as in the
		// session importer.
		FriendEntity entity = new FriendEntity();
		try{
			GenericDao genericDao = FZZSApplication.getInstance().getGenericDao(); 
			GenericReadDao readDao = FZZSApplication.getInstance().getGenericReadDao();
			entity.setBelongUserId(belongUserId);
			JSONObject ob =JSONUtil.getJSONObject(source, "Patient");
			// Integer.valueOf throws on a non-numeric MemberStatus, and later on a non-numeric
			// Gender. Either one sends the import to the catch block and returns null.
			int categ = Integer.valueOf(JSONUtil.getJSONValue(source,  "MemberStatus"));
			entity.setCategory(categ);
			String friendId = JSONUtil.getJSONValue(ob, "Id");
			entity.setId(friendId);
			entity.setPortraitUrl(JSONUtil.getJSONValue(ob, "DisplayImage"));
			entity.setNickname(JSONUtil.getJSONValue(ob, "DisplayName"));
			entity.setContactId(JSONUtil.getJSONValue(source, "Id"));
			entity.setQrcode(JSONUtil.getJSONValue(ob, "QRCode"));
			entity.setSex(Integer.valueOf(JSONUtil.getJSONValue(ob, "Gender")));
			// Birthday is stored as epoch milliseconds; age is not derived in this importer.
			entity.setBirthday(Utils.getTimeInMilli(JSONUtil.getJSONValue(ob, "Birthday")));
			entity.setUserRole(JSONUtil.getJSONValue(ob, "Role").equalsIgnoreCase("doctor") ? 2 : 1);

			// sqlLiteral quotes both values, so the clause takes the form id='...' and
			// belongUserId='...'.
			List<FriendEntity> dbFriend = readDao.select(FriendEntity.class, String.format("%s=%s and %s=%s", FriendEntity.DB_ID, sqlLiteral(entity.getId()), FriendEntity.DB_BELONGUSERID, sqlLiteral(belongUserId)), null);
			if(dbFriend !=null && dbFriend.size() > 0){
				entity.getValues(dbFriend.get(0));
				entity.setMsgState(2);
				genericDao.update(entity);
			}else{
				genericDao.insert(entity);
				entity.setMsgState(2);
				entity.setDbID(readDao.getAutoIncreaselastInsertId(FriendEntity.class));
			}
		}catch(Exception ex){
			ex.printStackTrace();
			entity = null;
		}
		return entity;
	}

	public static FriendEntity jsonToEntity(Context context, JSONObject source, String belongUserId){
		// Imports one contact-list entry whose fields sit at the top level (UserId, ContactId,
		// Comment and others), then writes it keyed by friend id and belongUserId. Role comes only
		// from the optional ExtProperties object. Without it, userRole stays at 2, and getValues
		// keeps that 2 because it replaces only zero.
		FriendEntity entity = new FriendEntity();
		try{
			GenericDao genericDao = FZZSApplication.getInstance().getGenericDao(); 
			GenericReadDao readDao = FZZSApplication.getInstance().getGenericReadDao();
			entity.setBelongUserId(belongUserId);

			String friendId = JSONUtil.getJSONValue(source, "UserId");
			entity.setId(friendId);
			entity.setPortraitUrl(JSONUtil.getJSONValue(source, "DisplayImage"));
			entity.setNickname(JSONUtil.getJSONValue(source, "DisplayName"));
			entity.setPhoneNum(JSONUtil.getJSONValue(source, "PhoneNum"));
			entity.setContactId(JSONUtil.getJSONValue(source, "ContactId"));
			entity.setRequestComment(JSONUtil.getJSONValue(source, "Comment"));
			// Boolean.parseBoolean returns true only for the text true in any letter case, so a
			// missing or null IsBackList value leaves the contact off the blacklist.
			entity.setBlackList(Boolean.parseBoolean(JSONUtil.getJSONValue(source, "IsBackList")));
			JSONObject extPropertiesObj = null;
			// The has check means a contact without ExtProperties never reaches the JSON parser
			// for that key.
			if(source.has("ExtProperties")){
				extPropertiesObj = JSONUtil.getJSONObject(JSONUtil.getJSONValue(source, "ExtProperties"));
			}
			if(extPropertiesObj != null){
				entity.setUserRole(JSONUtil.getJSONValue(extPropertiesObj, "Role").equalsIgnoreCase("doctor") ? 2 : 1);
			}

			List<FriendEntity> dbFriend = readDao.select(FriendEntity.class, String.format("%s=%s and %s=%s", FriendEntity.DB_ID, sqlLiteral(entity.getId()), FriendEntity.DB_BELONGUSERID, sqlLiteral(belongUserId)), null);
			if(dbFriend !=null && dbFriend.size() > 0){
				entity.getValues(dbFriend.get(0));
				entity.setMsgState(2);
				genericDao.update(entity);
			}else{
				genericDao.insert(entity);
				entity.setMsgState(2);
				entity.setDbID(readDao.getAutoIncreaselastInsertId(FriendEntity.class));
			}
		}catch(Exception ex){
			ex.printStackTrace();
			entity = null;
		}
		return entity;
	}

  public static FriendEntity jsonToRemindEntity(JSONObject source, String belongUserId){
    // Reads the same top-level keys as the three-argument jsonToEntity, step for step, and writes
    // the row keyed by friend id and belongUserId in the same way.
    FriendEntity entity = new FriendEntity();
    try{
      GenericDao genericDao = FZZSApplication.getInstance().getGenericDao();
      GenericReadDao readDao = FZZSApplication.getInstance().getGenericReadDao();
      entity.setBelongUserId(belongUserId);

      String friendId = JSONUtil.getJSONValue(source, "UserId");
      entity.setId(friendId);
      entity.setPortraitUrl(JSONUtil.getJSONValue(source, "DisplayImage"));
      entity.setNickname(JSONUtil.getJSONValue(source, "DisplayName"));
      entity.setPhoneNum(JSONUtil.getJSONValue(source, "PhoneNum"));
      entity.setContactId(JSONUtil.getJSONValue(source, "ContactId"));
      entity.setRequestComment(JSONUtil.getJSONValue(source, "Comment"));
      entity.setBlackList(Boolean.parseBoolean(JSONUtil.getJSONValue(source, "IsBackList")));
      JSONObject extPropertiesObj = null;
      if(source.has("ExtProperties")){
        extPropertiesObj = JSONUtil.getJSONObject(JSONUtil.getJSONValue(source, "ExtProperties"));
      }
      if(extPropertiesObj != null){
        entity.setUserRole(JSONUtil.getJSONValue(extPropertiesObj, "Role").equalsIgnoreCase("doctor") ? 2 : 1);
      }

      List<FriendEntity> dbFriend = readDao.select(FriendEntity.class, String.format("%s=%s and %s=%s", FriendEntity.DB_ID, sqlLiteral(entity.getId()), FriendEntity.DB_BELONGUSERID, sqlLiteral(belongUserId)), null);
      if(dbFriend !=null && dbFriend.size() > 0){
        entity.getValues(dbFriend.get(0));
        entity.setMsgState(2);
        genericDao.update(entity);
      }else{
        genericDao.insert(entity);
        entity.setMsgState(2);
        entity.setDbID(readDao.getAutoIncreaselastInsertId(FriendEntity.class));
      }
    }catch(Exception ex){
      ex.printStackTrace();
      entity = null;
    }
    return entity;
  }

	public static FriendEntity jsonToNewFriend(JSONObject source){
		// Builds an unsaved entity for a pending friend request. Each key is copied only when
		// present, and the database is not touched. A null source yields an empty entity rather
		// than null. Only an exception, such as a non-numeric ContactRequestStatus, makes the
		// result null.
		FriendEntity entity = new FriendEntity();
		try{
			if(source != null){
				if(source.has("UserId"))entity.setId(JSONUtil.getJSONValue(source, "UserId"));
				if(source.has("ContactRequestStatus"))entity.setRequestStatus(Integer.valueOf(JSONUtil.getJSONValue(source, "ContactRequestStatus")));
				if(source.has("DisplayName"))entity.setNickname(JSONUtil.getJSONValue(source, "DisplayName"));
				if(source.has("DisplayImage")){
					String portalUrl = JSONUtil.getJSONValue(source, "DisplayImage");
					// A DisplayImage containing http anywhere is kept as is. Any other value is
					// treated as a relative path and gets the fixed server prefix, so avatar/7.png
					// becomes the prefix followed by avatar/7.png.
					if(portalUrl != null && portalUrl.contains("http")){
						entity.setPortraitUrl(portalUrl);	
					}else{
						entity.setPortraitUrl(String.format("%s%s", "http://office.example:8855/", portalUrl));
					}
				}
				if(source.has("Comment"))entity.setRequestComment(JSONUtil.getJSONValue(source, "Comment"));
				if(source.has("VerificationMessage")){
					String verificationMessage = JSONUtil.getJSONValue(source, "VerificationMessage");
					entity.setRequestVerificationMessage(verificationMessage);
				}
				if(source.has("ContactId"))entity.setContactId(JSONUtil.getJSONValue(source, "ContactId"));
			}
		}catch(Exception ex){
			entity = null;
		}
		return entity;
	}

	/**
	 * 获取给问卷时的医生信息实体
	 * 
	 * @param doctorEntityObj
	 */
	public static FriendEntity getDoctorEntityForQuestionnaire(JSONObject doctorEntityObj) {
		// Builds an unsaved doctor entity holding only id, name and portrait. The portrait always
		// gets the server prefix, without the http check that jsonToNewFriend makes.
		FriendEntity doctorEntity = new FriendEntity();
		try {
			if (doctorEntityObj != null && doctorEntityObj.has("Id")){
				doctorEntity.setId(JSONUtil.getJSONValue(doctorEntityObj, "Id"));
			}
			if (doctorEntityObj != null && doctorEntityObj.has("DisplayName")){
				doctorEntity.setNickname(JSONUtil.getJSONValue(doctorEntityObj, "DisplayName"));
			}
			if (doctorEntityObj != null && doctorEntityObj.has("DisplayImage")) {
				doctorEntity.setPortraitUrl(String.format("%s%s", "http://office.example:8855/", JSONUtil.getJSONValue(doctorEntityObj, "DisplayImage")));
			}
		} catch (Exception e) {
			doctorEntity = null;
		}
		return doctorEntity;
	}

	/**
	 * 获取医生信息实体
	 * @param result
	 */
	public static FriendEntity getInfoOfDoctorEntity(JSONObject result) {
		// Reads a doctor profile. The phone number comes from the top level; id, portrait, name,
		// gender, QR code and title come from the nested Doctor object; hospital, department and
		// age come from the first DoctorHospitalDepartments entry. Nothing is saved, and any
		// exception yields null.
		FriendEntity doctorEntity = new FriendEntity();
		JSONArray hospitalDepartmentsJSONArray = null;
		try{
			if(result != null && result.has("PhoneNumber")){
				doctorEntity.setPhoneNum(JSONUtil.getJSONValue(result,"PhoneNumber"));
			}
			if(result != null && result.has("Doctor")){
				JSONObject currentInfo = JSONUtil.getJSONObject(result, "Doctor");
				if(currentInfo != null && currentInfo.has("Id")){
					doctorEntity.setId(JSONUtil.getJSONValue(currentInfo,"Id"));
				}
				if(currentInfo != null && currentInfo.has("DisplayImage")){
					doctorEntity.setPortraitUrl(JSONUtil.getJSONValue(currentInfo,"DisplayImage"));
				}
				if(currentInfo != null && currentInfo.has("DisplayName")){
					doctorEntity.setNickname(JSONUtil.getJSONValue(currentInfo,"DisplayName"));
				}
				if(currentInfo != null && currentInfo.has("Gender")){
					doctorEntity.setSex(ConvertUtil.strToInt(JSONUtil.getJSONValue(currentInfo,"Gender")));
				}
				if(currentInfo != null && currentInfo.has("QRCode")){
					doctorEntity.setQrcode(JSONUtil.getJSONValue(currentInfo,"QRCode"));
				}
				if(currentInfo != null && currentInfo.has("DoctorHospitalDepartments")){
					hospitalDepartmentsJSONArray = JSONUtil.getJSONArray(currentInfo,"DoctorHospitalDepartments");
				}
				if(currentInfo != null && currentInfo.has("Title")){
					// Title is the numeric code that getTitleName later turns into a label. A
					// non-numeric Title throws and makes the whole result null.
					doctorEntity.setPosition(Integer.valueOf(JSONUtil.getJSONValue(currentInfo,"Title")));
				}
			}

			// Only index 0 is read, so a doctor listed under several departments is shown with the
			// first one.
			JSONObject hospitalDepartmentsByIndex = JSONUtil.getJSONObjectByIndex(hospitalDepartmentsJSONArray, 0);
			if(hospitalDepartmentsByIndex != null && hospitalDepartmentsByIndex.has("Id")){
				int doctorHospitalDepartmentsId = ConvertUtil.strToInt(JSONUtil.getJSONValue(hospitalDepartmentsByIndex,"Id"));
				doctorEntity.setDoctorHospitalDepartmentsId(doctorHospitalDepartmentsId);
			}
			if(hospitalDepartmentsByIndex != null && hospitalDepartmentsByIndex.has("HospitalDepartment")){
				JSONObject hospitalDepartment = JSONUtil.getJSONObject(hospitalDepartmentsByIndex, "HospitalDepartment");
				if(hospitalDepartment!= null && hospitalDepartment.has("Hospital")){
					JSONObject hospitalObject = JSONUtil.getJSONObject(hospitalDepartment, "Hospital");
					if(hospitalObject!= null && hospitalObject.has("Name")){
						doctorEntity.setHospital(JSONUtil.getJSONValue(hospitalObject, "Name"));
						// hospitalId is copied only inside the Name check, so a hospital object
						// without Name leaves both hospital and hospitalId unset.
						doctorEntity.setHospitalId(JSONUtil.getJSONValue(hospitalObject, "Id"));
					}
				}

				if(hospitalDepartment != null && hospitalDepartment.has("Department")){
					JSONObject departmentObject = JSONUtil.getJSONObject(hospitalDepartment, "Department");
					if(departmentObject!= null && departmentObject.has("Name")){
						doctorEntity.setDepartment(JSONUtil.getJSONValue(departmentObject, "Name"));
					}
					//年龄
					if(result != null && result.has("Birthday")){
						// Age is set only when the first department entry also has a Department
						// object, even though Birthday is read from the top level. It is the
						// difference of calendar years alone, so a birth year 40 below the current
						// one gives 40 even before this year's birthday.
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(Utils.getTimeInMilli(JSONUtil.getJSONValue(result,"Birthday")));
						int age = Calendar.getInstance().get(Calendar.YEAR) - cal.get(Calendar.YEAR);
						doctorEntity.setAge(age);
					}
				}
			}
		}catch(Exception ex){
			doctorEntity = null;
		}
		return doctorEntity;
	}

	/**
	 * 获取我的患者的信息实体
	 * @param result
	 */
	public static FriendEntity getInfoOfPatientEntity(JSONObject result) {
		// Reads a profile from the top level of result rather than from a nested Doctor object. It
		// stores birthday next to age, and takes hospital and department names from the first
		// DoctorHospitalDepartments entry. Neither the hospital id nor the department entry id is
		// read. Any exception yields null.
		FriendEntity patientEntity = new FriendEntity();
		try{
			//ID
			if(result != null && result.has("Id")){
				String id = JSONUtil.getJSONValue(result,"Id");
				patientEntity.setId(id);
			}
			//手机号
			if(result != null && result.has("PhoneNumber")){
				String phoneNum = JSONUtil.getJSONValue(result,"PhoneNumber");
				patientEntity.setPhoneNum(phoneNum);
			}
			//头像
			if(result != null && result.has("DisplayImage")){
				String portraitUrl = JSONUtil.getJSONValue(result,"DisplayImage");
				patientEntity.setPortraitUrl(portraitUrl);
			}
			//姓名
			if(result != null && result.has("DisplayName")){
				String nickname = JSONUtil.getJSONValue(result,"DisplayName");
				patientEntity.setNickname(nickname);
			}
			//年龄
			if(result != null && result.has("Birthday")){
				// Birthday becomes epoch milliseconds. Age is the plain difference of calendar
				// years, so a birth year 8 below the current year gives 8 whatever the month.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(Utils.getTimeInMilli(JSONUtil.getJSONValue(result, "Birthday")));
				patientEntity.setBirthday(cal.getTimeInMillis());
				int age = Calendar.getInstance().get(Calendar.YEAR) - cal.get(Calendar.YEAR);
				patientEntity.setAge(age);
			}
			//性别
			if(result != null && result.has("Gender")){
				// Integer.parseInt throws on a non-numeric Gender, which makes the method return
				// null.
				int sex = Integer.parseInt(JSONUtil.getJSONValue(result, "Gender"));
				patientEntity.setSex(sex);
			}
			//职称
			if(result != null && result.has("Title")){
				int title = Integer.valueOf(JSONUtil.getJSONValue(result, "Title"));
				patientEntity.setPosition(title);
			}

			if(result != null && result.has("DoctorHospitalDepartments")){
				JSONArray hospitalDepartmentsJSONArray = JSONUtil.getJSONArray(result,"DoctorHospitalDepartments");
				JSONObject hospitalDepartmentsByIndex = JSONUtil.getJSONObjectByIndex(hospitalDepartmentsJSONArray, 0);

				if(hospitalDepartmentsByIndex != null && hospitalDepartmentsByIndex.has("HospitalDepartment")){
					JSONObject hospitalDepartment = JSONUtil.getJSONObject(hospitalDepartmentsByIndex, "HospitalDepartment");
					if(hospitalDepartment!= null && hospitalDepartment.has("Hospital")){
						JSONObject hospitalObject = JSONUtil.getJSONObject(hospitalDepartment, "Hospital");
						if(hospitalObject!= null && hospitalObject.has("Name")){
							String hospital = JSONUtil.getJSONValue(hospitalObject, "Name");
							patientEntity.setHospital(hospital);
						}
					}

					if(hospitalDepartment != null && hospitalDepartment.has("Department")){
						JSONObject departmentObject = JSONUtil.getJSONObject(hospitalDepartment, "Department");
						if(departmentObject!= null && departmentObject.has("Name")){
							String department = JSONUtil.getJSONValue(departmentObject, "Name");
							patientEntity.setDepartment(department);
						}
					}
				}
			}

		}catch(Exception ex){
			patientEntity = null;
		}
		return patientEntity;
	}

	/**
	 * 医生搜索结果
	 * @param obj
	 */
	public static FriendEntity jsonToSearchResultEntity(JSONObject obj){
		// Parses a doctor search hit from its Doctor object. Unlike most factories here, a failure
		// only prints the stack trace. It then returns the entity filled up to the failing step,
		// never null.
		FriendEntity entity = new FriendEntity();
		try{
			JSONObject userInfoObj = JSONUtil.getJSONObject(obj,"Doctor");
			entity.setId(JSONUtil.getJSONValue(userInfoObj, "Id"));
			entity.setNickname(JSONUtil.getJSONValue(userInfoObj, "DisplayName"));
			entity.setPosition(Integer.parseInt(JSONUtil.getJSONValue(userInfoObj, "Title")));
			String displayImage = JSONUtil.getJSONValue(userInfoObj, "DisplayImage");
			// The portrait stays null when DisplayImage is empty or the literal text null.
			// Otherwise the server prefix is always added.
			if(displayImage != null && !"".equals(displayImage) && !"null".equals(displayImage)){
				entity.setPortraitUrl(String.format("%s%s", "http://office.example:8855/", displayImage));
			}

			/**
			 * 医院部门
			 */
			if(userInfoObj.has("DoctorHospitalDepartments")){
				// Hospital and department names come from the first DoctorHospitalDepartments
				// entry only.
				JSONArray hospitalDepartmentsJSONArray = JSONUtil.getJSONArray(userInfoObj,"DoctorHospitalDepartments");
				JSONObject hospitalDepartmentsByIndex = JSONUtil.getJSONObjectByIndex(hospitalDepartmentsJSONArray, 0);
				if(hospitalDepartmentsByIndex != null && hospitalDepartmentsByIndex.has("HospitalDepartment")){
					JSONObject hospitalDepartment = JSONUtil.getJSONObject(hospitalDepartmentsByIndex, "HospitalDepartment");
					if(hospitalDepartment!= null && hospitalDepartment.has("Hospital")){
						JSONObject hospitalObject = JSONUtil.getJSONObject(hospitalDepartment, "Hospital");
						if(hospitalObject!= null && hospitalObject.has("Name")){
							entity.setHospital(JSONUtil.getJSONValue(hospitalObject, "Name"));
						}
					}

					if(hospitalDepartment != null && hospitalDepartment.has("Department")){
						JSONObject departmentObject = JSONUtil.getJSONObject(hospitalDepartment, "Department");
						if(departmentObject!= null && departmentObject.has("Name")){
							entity.setDepartment(JSONUtil.getJSONValue(departmentObject, "Name"));
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return entity;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 获取问卷中的好友信息实体
	 * @param friendItem
	 */
	public static FriendEntity getFriendEntityOfQestionnaire(JSONObject friendItem){
		// Builds an unsaved contact for a questionnaire recipient list. Each key is copied when
		// present, the portrait always gets the server prefix, and category is set to
		// FRIEND_CATEGORY instead of the default LABEL_CATEGORY.
		FriendEntity entity = new FriendEntity();
		try{
			if (friendItem != null && friendItem.has("UserId")){
				entity.setId(JSONUtil.getJSONValue(friendItem, "UserId"));
			}
			if (friendItem != null && friendItem.has("ContactId")){
				entity.setContactId(JSONUtil.getJSONValue(friendItem, "ContactId"));
			}
			if (friendItem != null && friendItem.has("DisplayName")){
				entity.setNickname(JSONUtil.getJSONValue(friendItem, "DisplayName"));
			}
			if (friendItem != null && friendItem.has("DisplayImage")){
				entity.setPortraitUrl(String.format("%s%s", "http://office.example:8855/", JSONUtil.getJSONValue(friendItem, "DisplayImage")));
			}
			if (friendItem != null && friendItem.has("Comment")){
				entity.setRequestComment(JSONUtil.getJSONValue(friendItem,  "Comment"));
			}
			entity.setCategory(FRIEND_CATEGORY);
		}catch(Exception ex){
			entity = null;
		}
		return entity;
	}

	public boolean isBind() {
		return isBind;
	}

	public void setIsBind(boolean isBind) {
		this.isBind = isBind;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * 我的医生列表
	 * @param json
	 */
	public static FriendEntity myJsonToEntity(String json){
		// Parses one entry of the user's doctor list from raw JSON text. It reads the top-level
		// Count, the membership under Member, optional WatchDetail records, the patient's name and
		// the doctor's profile. Only JSONException is caught, so a non-numeric Count, MemberStatus
		// or Title reaches the caller as NumberFormatException. A caught error returns the entity
		// filled so far.
		FriendEntity entity = new FriendEntity();
		try {
			JSONObject Obj = JSONUtil.getJSONObject(json);
			JSONObject memberObj = JSONUtil.getJSONObject(Obj, "Member");
			// The top-level Count is kept in unReadCount.
			entity.setUnReadCount(Integer.parseInt(JSONUtil.getJSONValue(Obj, "Count")));
			String endTime = JSONUtil.getJSONValue(memberObj, "EndTime");
			// Keeps only the text before the first T, so an ISO-8601 timestamp is cut down to its
			// date part.
			endTime = endTime.split("T")[0];
			entity.setEndTime(endTime);
			int memberStatus = Integer.parseInt(JSONUtil.getJSONValue(memberObj, "MemberStatus"));
			// MemberStatus values 1, 2 and 4 map to fixed level labels. Any other value, including
			// 3, gives an empty level.
			if(memberStatus == 1){
				entity.setLevel("免费");
			}else if(memberStatus == 2){
				entity.setLevel("普通");
			}else if(memberStatus == 4){
				entity.setLevel("Vip");
			}else{
				entity.setLevel("");
			}

			/**
			 * 监测记录
			 */
			if(Obj.has("WatchDetail")){
				JSONArray watchDetailArray = JSONUtil.getJSONArray(Obj, "WatchDetail");
				List<Map<String,Object>> lstWatchs = new ArrayList<Map<String,Object>>();
				// Each WatchDetail element becomes a map with keys Id, WatchTime and
				// WatchTypeName, the last taken from the nested WatchType's Name. JSONObject.get
				// throws JSONException for a missing key, which ends parsing at that element.
				for(int i=0; i<watchDetailArray.length(); i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject watch = JSONUtil.getJSONObjectByIndex(watchDetailArray, i);
					JSONObject WatchType = JSONUtil.getJSONObject(watch, "WatchType");
					map.put("Id", watch.get("Id"));
					map.put("WatchTime", watch.get("WatchTime"));
					map.put("WatchTypeName", WatchType.get("Name"));
					lstWatchs.add(map);
				}
				entity.setLstWatchs(lstWatchs);
			}


			// belongTo receives the display name of the patient the membership belongs to.
			if(memberObj.has("Patient")) {
				JSONObject patientObj = JSONUtil.getJSONObject(memberObj, "Patient");
				entity.setBelongTo(JSONUtil.getJSONValue(patientObj,  "DisplayName"));
			}

			if(memberObj.has("Doctor")) {
				JSONObject doctorObj = JSONUtil.getJSONObject(memberObj, "Doctor");
				// The doctor fields follow the search-result mapping: the portrait is prefixed
				// unless empty or the text null, and only the first department entry is used.
				entity.setId(JSONUtil.getJSONValue(doctorObj, "Id"));
				entity.setNickname(JSONUtil.getJSONValue(doctorObj, "DisplayName"));
				entity.setPosition(Integer.parseInt(JSONUtil.getJSONValue(doctorObj, "Title")));
				String displayImage = JSONUtil.getJSONValue(doctorObj, "DisplayImage");
				if(displayImage != null && !"".equals(displayImage) && !"null".equals(displayImage)){
					entity.setPortraitUrl(String.format("%s%s", "http://office.example:8855/", displayImage));
				}
				/**
				 * 医院部门
				 */
				if(doctorObj.has("DoctorHospitalDepartments")){
					JSONArray hospitalDepartmentsJSONArray = JSONUtil.getJSONArray(doctorObj,"DoctorHospitalDepartments");
					JSONObject hospitalDepartmentsByIndex = JSONUtil.getJSONObjectByIndex(hospitalDepartmentsJSONArray, 0);
					if(hospitalDepartmentsByIndex != null && hospitalDepartmentsByIndex.has("HospitalDepartment")){
						JSONObject hospitalDepartment = JSONUtil.getJSONObject(hospitalDepartmentsByIndex, "HospitalDepartment");
						if(hospitalDepartment!= null && hospitalDepartment.has("Hospital")){
							JSONObject hospitalObject = JSONUtil.getJSONObject(hospitalDepartment, "Hospital");
							if(hospitalObject!= null && hospitalObject.has("Name")){
								entity.setHospital(JSONUtil.getJSONValue(hospitalObject, "Name"));
							}
						}
						if(hospitalDepartment != null && hospitalDepartment.has("Department")){
							JSONObject departmentObject = JSONUtil.getJSONObject(hospitalDepartment, "Department");
							if(departmentObject!= null && departmentObject.has("Name")){
								entity.setDepartment(JSONUtil.getJSONValue(departmentObject, "Name"));
							}
						}
					}
				}
			}


			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}

	public static FriendEntity getEntityForFamilyMember(JSONObject object){
		// Reads a family member from the PatientId, PatientName and PatientPicture keys, copying
		// each only when present and not null. Failures print the trace and still return the
		// entity, never null.
		FriendEntity entity = new FriendEntity();
		try{
			if(object != null && object.has("PatientId") && JSONUtil.getJSONValue(object,  "PatientId") != null){
				entity.setId(JSONUtil.getJSONValue(object,  "PatientId"));
			}
			if(object != null && object.has("PatientName") && JSONUtil.getJSONValue(object,  "PatientName") != null){
				entity.setNickname(JSONUtil.getJSONValue(object,  "PatientName"));
			}
			if(object != null && object.has("PatientPicture") && JSONUtil.getJSONValue(object,  "PatientPicture") != null){
				entity.setPortraitUrl(JSONUtil.getJSONValue(object,  "PatientPicture"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return entity;
	}

	/**
	 * 获取家庭成员信息实体
	 * @param doctorEntityObj
	 */
	public static FriendEntity getEntityForMyFamilyMember(JSONObject doctorEntityObj) {
		FriendEntity doctorEntity = new FriendEntity();
		// Reads a family member profile: id, birthday in epoch milliseconds, numeric gender, name
		// and portrait. DisplayImage is stored as given without the server prefix. A non-numeric
		// Gender makes the result null.
		try {
			if (doctorEntityObj != null && doctorEntityObj.has("Id")){
				doctorEntity.setId(JSONUtil.getJSONValue(doctorEntityObj, "Id"));
			}
			if (doctorEntityObj != null && doctorEntityObj.has("Birthday")){
				doctorEntity.setBirthday(Utils.getTimeInMilli(JSONUtil.getJSONValue(doctorEntityObj, "Birthday")));
			}
			if (doctorEntityObj != null && doctorEntityObj.has("Gender")){
				doctorEntity.setSex(Integer.parseInt(JSONUtil.getJSONValue(doctorEntityObj, "Gender")));
			}
			if (doctorEntityObj != null && doctorEntityObj.has("DisplayName")){
				doctorEntity.setNickname(JSONUtil.getJSONValue(doctorEntityObj, "DisplayName"));
			}
			if (doctorEntityObj != null && doctorEntityObj.has("DisplayImage")) {
				doctorEntity.setPortraitUrl(String.format("%s", JSONUtil.getJSONValue(doctorEntityObj, "DisplayImage")));
			}
		} catch (Exception e) {
			doctorEntity = null;
		}
		return doctorEntity;
	}  


	private static String sqlLiteral(String value) {
		// Turns a value into a quoted SQLite string literal for the importers' WHERE clauses.
		// String.valueOf turns null into the text null. DatabaseUtils.sqlEscapeString wraps the
		// text in single quotes and doubles any quote inside, so O'Neil becomes 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 获取职称名称
	 */
	public String getTitleName(){
		// position holds the numeric title code from the server. Codes 1, 2, 4 and 8 select fixed
		// title labels, from resident up to chief physician. Any other code, including the default
		// 0, gives an empty string.
		String value = "";
		switch (position) {
		case 1:
			value = "住院医师";
			break;
		case 2:
			value = "主治医师";
			break;
		case 4:
			value = "副主任医师";
			break;
		case 8:
			value = "主任医师";
			break;
		}	    	
		return value;
	}



}
