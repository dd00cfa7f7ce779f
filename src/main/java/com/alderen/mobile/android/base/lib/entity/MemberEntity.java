/*
 * Carries one member's profile and chat-list state, filled from server JSON by two static
 * factories or field by field through setters, and merged with an earlier copy through getValues.
 * String setters ignore null and the literal text "null", and most string getters turn a null
 * field into an empty string, so a field once set can't be cleared through its setter and reads
 * rarely yield null. The copy constructor and getValues both read the other entity through these
 * getters, which changes what counts as unset afterwards.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberEntity implements Serializable
{
	/**
	 * String keys spelled the same as the matching fields below.
	 */
	public static final String DB_DBID = "dbID";
	public static final String DB_ID = "id";
	public static final String DB_CONTACT_ID = "contactId";
	public static final String DB_REFERER_ID = "refererId";
	public static final String DB_AGENT_ID = "agentId";
	public static final String DB_AGENT_RELATION = "agentRelation";
	public static final String DB_COINS = "coins";
	public static final String DB_SETTINGS = "settings";
	public static final String DB_QR_CODE = "qrCode";
	public static final String DB_NICKNAME = "nickname";
	public static final String DB_PHONENUM = "phoneNum";
	public static final String DB_PORTRAIT_URL = "portraitUrl";
	public static final String DB_PORTRAIT_LOCAL_PATH = "portraitLocalPath";
	public static final String DB_AGE = "age";
	public static final String DB_SEX = "sex";
	public static final String DB_REQUEST_COMMENT = "requestComment";
	public static final String DB_REQUEST_STATUS = "requestStatus";	

	/**
	 * -1 is the unset value; getValues replaces any negative dbID.
	 */
	private int dbID = -1;
	private String id;
	private String contactId;
	private String refererId;
	private String agentId;
	private String agentRelation;
	private String coins;
	private String settings;
	private String qrCode;
	private String nickname;
	private String phoneNum;
	private String portraitUrl;
	private String portraitLocalPath;
	private int age;
	/**
	 * Defaults to 1, so getValues, which only replaces a sex of 0 or less, leaves it alone unless
	 * it was set lower.
	 */
	private int sex = 1;
	private int owner;
	private String requestComment;
	private int requestStatus;
	
	private String lastMessage;
	private long dateTime;
	private boolean isUnRead;
	private boolean isChecked = false;
	/**
	 * ConsultingTypeName through UnReadCount are filled only by getEntityForFamilyMember or their
	 * setters, isHasNewMsg only by its setter; the copy constructor, getValues and toString skip
	 * all of them.
	 */
	private String ConsultingTypeName;
	private long CreateTime;
	private String ProblemDescription;
	private String CType;
	private String UnReadCount;
	private boolean isHasNewMsg;
	public MemberEntity(){}
	
	/**
	 * Copies through the getters of olderEntity, so a null string there arrives here as an empty
	 * string, except lastMessage whose getter returns the raw value; owner, isChecked and the
	 * consulting, CType, unread-count and new-message fields are not copied and keep their
	 * defaults.
	 */
	public MemberEntity(MemberEntity olderEntity)
	{
		this.dbID = olderEntity.getDbID();
		this.id = olderEntity.getId();
		this.contactId = olderEntity.getContactId();
		this.refererId = olderEntity.getRefererId();
		this.agentId = olderEntity.getAgentId();
		this.agentRelation = olderEntity.getAgentRelation();
		this.coins = olderEntity.getCoins();
		this.settings = olderEntity.getSettings();
		this.qrCode = olderEntity.getQrCode();
		this.nickname = olderEntity.getNickname();
		this.phoneNum = olderEntity.getPhoneNum();
		this.portraitUrl = olderEntity.getPortraitUrl();
		this.portraitLocalPath = olderEntity.getPortraitLocalPath();
		this.age = olderEntity.getAge();
		this.sex = olderEntity.getSex();
		this.requestComment = olderEntity.getRequestComment();
		this.requestStatus = olderEntity.getRequestStatus();
		this.lastMessage = olderEntity.getLastMessage();
		this.dateTime = olderEntity.getDateTime();
		this.isUnRead = olderEntity.isUnRead();
	}
	/**
	 * Assigns the fields directly, bypassing the setters, so a null or "null" argument is stored
	 * as given; every other field keeps its default.
	 */
	public MemberEntity(String id, String nickName,
			String portraitUrl, String phoneNum, String agentId,
			String agentRelation, String coins, String settings, String qrCode)
	{
		this.id = id;
		this.nickname = nickName;
		this.phoneNum = phoneNum;
		this.portraitUrl = portraitUrl;
		this.agentId = agentId;
		this.agentRelation = agentRelation;
		this.coins = coins;
		this.settings = settings;
		this.qrCode = qrCode;
	}
	public String getConsultingTypeName() {
		return ConsultingTypeName;
	}

	public void setConsultingTypeName(String consultingTypeName) {
		ConsultingTypeName = consultingTypeName;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}

	public String getProblemDescription() {
		return ProblemDescription;
	}

	public void setProblemDescription(String problemDescription) {
		ProblemDescription = problemDescription;
	}

	

	public String getCType() {
		return CType;
	}

	public void setCType(String cType) {
		CType = cType;
	}

	public String getUnReadCount() {
		return UnReadCount;
	}

	public void setUnReadCount(String unReadCount) {
		UnReadCount = unReadCount;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public boolean isHasNewMsg() {
		return isHasNewMsg;
	}

	public void setIsHasNewMsg(boolean isHasNewMsg) {
		this.isHasNewMsg = isHasNewMsg;
	}

	/**
	 * Always returns a new entity, never null: each top-level key is applied only when present
	 * with a non-null value, so with a null object every field keeps its default. An exception
	 * anywhere stops further parsing, is printed, and the entity filled so far is returned.
	 */
	public static MemberEntity getEntityForFamilyMember(JSONObject jsonParentObj)
	{
		MemberEntity memberEntity = null;
		memberEntity = new MemberEntity();
		try {
			if (jsonParentObj != null
					&& jsonParentObj.has("PatientId")
					&& JSONUtil.getJSONValue(jsonParentObj,
							"PatientId") != null) {
				String id = JSONUtil.getJSONValue(jsonParentObj,
						"PatientId");
				memberEntity.setId(id);
			}
			if (jsonParentObj != null
					&& jsonParentObj.has("PatientName")
					&& JSONUtil.getJSONValue(jsonParentObj,
							"PatientName") != null) {
				String nickName = JSONUtil.getJSONValue(
						jsonParentObj, "PatientName");
				memberEntity.setNickname(nickName);
			}
			if (jsonParentObj != null
					&& jsonParentObj.has("CType")
					&& JSONUtil.getJSONValue(jsonParentObj, "CType") != null) {
				String cType = JSONUtil.getJSONValue(
						jsonParentObj, "CType");
				memberEntity.setCType(cType);
			}
			if (jsonParentObj != null
					&& jsonParentObj.has("PatientPicture")
					&& JSONUtil.getJSONValue(jsonParentObj,
							"PatientPicture") != null) {
				String portraitUrl = JSONUtil.getJSONValue(
						jsonParentObj, "PatientPicture");
				memberEntity.setPortraitUrl(portraitUrl);
			}
			
			// ProblemDescription decides the whole nested block: without it the description
			// becomes an empty string and neither CreateTime nor the consulting type name is read.
			if (jsonParentObj != null
					&& jsonParentObj.has("Consulting")
					&& JSONUtil.getJSONValue(jsonParentObj,
							"Consulting") != null) 
			{
				JSONObject jsonConsulting = JSONUtil.getJSONObject(
						jsonParentObj, "Consulting");
				if (jsonConsulting != null
						&& jsonConsulting.has("ProblemDescription")
						&& JSONUtil.getJSONValue(jsonConsulting,
								"ProblemDescription") != null) {
					
					String s = JSONUtil.getJSONValue(jsonConsulting,
							"ProblemDescription");
					memberEntity.setProblemDescription(s);
					// CreateTime is converted by Utils.getTimeInMilli before it is stored as a
					// long.
					String dateTime = JSONUtil.getJSONValue(
							jsonConsulting, "CreateTime");
					long time = Utils.getTimeInMilli(dateTime);
					memberEntity.setCreateTime(time);
					
					JSONObject jsonConsultingType = JSONUtil
							.getJSONObject(jsonConsulting,
									"ConsultingType");
					// The consulting type name comes from a further nested ConsultingType object
					// and stays unset when that object or its Name is missing.
					if (jsonConsultingType != null
							&& jsonConsultingType.has("Name")
							&& JSONUtil.getJSONValue(
									jsonConsultingType, "Name") != null) {
						String con = JSONUtil.getJSONValue(
								jsonConsultingType, "Name");
						memberEntity.setConsultingTypeName(con);
					}
				}

				else {
					memberEntity.setProblemDescription("");
				}

			}
			if (jsonParentObj != null
					&& jsonParentObj.has("UnReadCount")
					&& JSONUtil.getJSONValue(jsonParentObj,
							"UnReadCount") != null) {
				String UnReadCount = JSONUtil
						.getJSONValue(jsonParentObj,"UnReadCount");
				// The unread count is kept as the string from the JSON, not parsed to a number.
				memberEntity.setUnReadCount(UnReadCount);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return memberEntity;

	}
	/**
	 * Returns null when the body can't be parsed as a JSON object, because the JSONException is
	 * caught while memberEntity is still null; on success the entity comes from the nine-argument
	 * constructor.
	 */
	public static MemberEntity parse(String body)
    {
		MemberEntity memberEntity = null;
        try
        {
            JSONObject jsonObject = new JSONObject(body);
            String id = JSONUtil.getJSONValue(jsonObject, "Id");
            String nickName = JSONUtil.getJSONValue(jsonObject, "DisplayName");
            String portraitUrl = JSONUtil.getJSONValue(jsonObject, "DisplayImage");           
            String refererId = JSONUtil.getJSONValue(jsonObject, "RefererId");
            String agentId = JSONUtil.getJSONValue(jsonObject, "AgentId");
            String agentRelation = JSONUtil.getJSONValue(jsonObject, "AgentRelation");
            String birthDayStr = JSONUtil.getJSONValue(jsonObject, "BirthDay");
            long birthDayMills = Utils.getTimeInMilli(birthDayStr);
            Date birthDay = new Date(birthDayMills);
            Date currentDay = new Date();
            int age = currentDay.getYear() - birthDay.getYear();
            if(currentDay.getMonth() - birthDay.getMonth() < 0)
            {
            	--age;
            }
            else if(currentDay.getDate() - birthDay.getDate() < 0)
            {
            	--age;
            }
            int gender = ConvertUtil.strToInt(JSONUtil.getJSONValue(jsonObject, "Gender"));
            String coins = JSONUtil.getJSONValue(jsonObject, "Coins");
            String settings = JSONUtil.getJSONValue(jsonObject, "Settings");
            String qrCode = JSONUtil.getJSONValue(jsonObject, "QRCode");            
            String role = JSONUtil.getJSONValue(jsonObject, "Role");
            
            // Phone number is passed as null; since the constructor skips the setters, the other
            // values are stored even when they are null.
            memberEntity = new MemberEntity(id, nickName, portraitUrl, null, 
            		agentId, agentRelation, coins, settings, qrCode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return memberEntity;
    }
    
	/**
	 * Fills only the fields still unset here from olderEntity: null strings, a negative dbID, an
	 * age, sex or requestStatus of 0 or less, a dateTime of 0, or isUnRead false; values already
	 * set here win. olderEntity must be non-null whenever some field is unset. Example: nickname
	 * null here and "abc" there gives "abc"; both null gives "" because the value is read through
	 * getNickname.
	 */
	public void getValues(MemberEntity olderEntity)
	{		
		if(this.dbID < 0)
			this.dbID = olderEntity.getDbID();
		if(this.id == null)
			this.id = olderEntity.getId();
		if(this.contactId == null)
			this.contactId = olderEntity.getContactId();
		if(this.refererId == null)
			this.refererId = olderEntity.getRefererId();
		if(this.agentId == null)
			this.agentId = olderEntity.getAgentId();
		if(this.agentRelation == null)
			this.agentRelation = olderEntity.getAgentRelation();
		if(this.coins == null)
			this.coins = olderEntity.getCoins();
		if(this.settings == null)
			this.settings = olderEntity.getSettings();
		if(this.qrCode == null)
			this.qrCode = olderEntity.getQrCode();
		if(this.nickname == null)
			this.nickname = olderEntity.getNickname();
		if(this.phoneNum == null)
			this.phoneNum = olderEntity.getPhoneNum();
		if(this.portraitUrl == null)
			this.portraitUrl = olderEntity.getPortraitUrl();
		if(this.portraitLocalPath == null)
			this.portraitLocalPath = olderEntity.getPortraitLocalPath();
		if(this.age <= 0)
			this.age = olderEntity.getAge();
		if(this.sex <= 0)
			this.sex = olderEntity.getSex();
		if(this.requestComment == null)
			this.requestComment = olderEntity.getRequestComment();
		if(this.requestStatus <= 0)
			this.requestStatus = olderEntity.getRequestStatus();
		if(this.lastMessage == null)
			this.lastMessage = olderEntity.getLastMessage();
		if(this.dateTime == 0)
			this.dateTime = olderEntity.getDateTime();
		// Only a false flag is replaced, so the result is true when either entity is unread.
		if(!this.isUnRead)
			this.isUnRead = olderEntity.isUnRead();
	}
    
    public boolean isUnRead()
	{
		return isUnRead;
	}

	public void setUnRead(boolean isUnRead)
	{
		this.isUnRead = isUnRead;
	}

	public int getDbID() 
	{
		return dbID;
	}

	public void setDbID(int dbID) 
	{
		this.dbID = dbID;
	}

	/**
	 * Returns an empty string for a null id; the other string getters below, except
	 * getLastMessage, follow the same rule.
	 */
	public String getId()
	{
		return ((id == null) ? "" : this.id);
	}

    public void setId(String id)
    {
        // Null and the literal string "null" are ignored and the earlier value kept, e.g.
        // setId("null") after setId("7") leaves "7"; the other string setters below, except
        // setLastMessage, do the same.
        if(id != null && !id.equals("null"))
            this.id = id;
    }

    public String getContactId()
	{
		return ((contactId == null) ? "" : this.contactId);
	}

    public void setContactId(String contactId)
    {
        if(contactId != null && !contactId.equals("null"))
            this.contactId = contactId;
    }

    public String getRefererId()
	{
		return ((refererId == null) ? "" : refererId);
	}

	public void setRefererId(String refererId)
	{
		if(refererId != null && !refererId.equals("null"))
            this.refererId = refererId;
	}

	public String getAgentId()
	{
		return ((agentId == null) ? "" : agentId);
	}

	public void setAgentId(String agentId)
	{
		if(agentId != null && !agentId.equals("null"))
            this.agentId = agentId;
	}

	public String getAgentRelation()
	{
		return ((agentRelation == null) ? "" : agentRelation);
	}

	public void setAgentRelation(String agentRelation)
	{
		if(agentRelation != null && !agentRelation.equals("null"))
            this.agentRelation = agentRelation;
	}

	public String getCoins()
	{
		return ((coins == null) ? "" : coins);
	}

	public void setCoins(String coins)
	{
		if(coins != null && !coins.equals("null"))
            this.coins = coins;
	}

	public String getSettings()
	{
		return ((settings == null) ? "" : settings);
	}

	public void setSettings(String settings)
	{
		if(settings != null && !settings.equals("null"))
            this.settings = settings;
	}

	public String getQrCode()
	{
		return ((qrCode == null) ? "" : qrCode);
	}

	public void setQrCode(String qrCode)
	{
		if(qrCode != null && !qrCode.equals("null"))
            this.qrCode = qrCode;
	}

	public String getNickname()
	{
		return ((nickname == null) ? "" : nickname);
	}

	public void setNickname(String nickName)
	{
		if(nickName != null && !nickName.equals("null"))
            this.nickname = nickName;
	}

	public String getPhoneNum()
	{
		return ((phoneNum == null) ? "" : phoneNum);
	}

	public void setPhoneNum(String phoneNum)
	{
		if(phoneNum != null && !phoneNum.equals("null"))
			this.phoneNum = phoneNum;
	}

	public String getPortraitUrl()
	{
		return ((portraitUrl == null) ? "" : portraitUrl);
	}
	
	/**
	 * Unlike getPortraitUrl this returns null when no portrait path is stored, otherwise the fixed
	 * server prefix followed by the stored path, e.g. "img/a.png" becomes the prefix plus
	 * "img/a.png".
	 */
	public String getPortraitUrlForDownLoad() 
	{
		return ((portraitUrl == null) ? null : String.format("%s%s", 
				"http://office.example:8855/", portraitUrl));
	}

	public void setPortraitUrl(String portraitUrl)
	{
		if(portraitUrl != null && !portraitUrl.equals("null"))
			this.portraitUrl = portraitUrl;
	}

	public String getPortraitLocalPath()
	{
		return ((portraitLocalPath == null) ? "" : portraitLocalPath);
	}

	public void setPortraitLocalPath(String portraitLocalPath)
	{
		if(portraitLocalPath != null && !portraitLocalPath.equals("null"))
			this.portraitLocalPath = portraitLocalPath;
	}

	public int getAge()
	{
		return age;
	}

	/**
	 * No range check here; getValues treats an age of 0 or less as unset.
	 */
	public void setAge(int age)
	{
		this.age = age;
	}

	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}
	
	public String getRequestComment() 
	{
		return ((requestComment == null) ? "" : requestComment);
	}
	
	public void setRequestComment(String requestComment) 
	{
		if(requestComment != null && !requestComment.equals("null"))
			this.requestComment = requestComment;
	}

	public int getRequestStatus() 
	{
		return requestStatus;
	}
	
	public void setRequestStatus(int requestStatus)
	{
		this.requestStatus = requestStatus;
	}
		
	/**
	 * Returns the raw field, so unlike most getters here this can be null.
	 */
	public String getLastMessage()
	{
		return lastMessage;
	}

	/**
	 * Unlike the other string setters, null and "null" are stored as given.
	 */
	public void setLastMessage(String lastMessage)
	{
		this.lastMessage = lastMessage;
	}

	public long getDateTime()
	{
		return dateTime;
	}

	public void setDateTime(long dateTime)
	{
		this.dateTime = dateTime;
	}

	public boolean isChecked()
	{
		return isChecked;
	}

	public void setIsChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
	}

	/**
	 * Lists the profile and chat fields but not owner, isChecked or the consulting fields.
	 */
	@Override
	public String toString()
	{
		return "MemberEntity [dbID=" + dbID + ", id=" + id + ", contactId="
				+ contactId + ", refererId=" + refererId + ", agentId="
				+ agentId + ", agentRelation=" + agentRelation + ", coins="
				+ coins + ", settings=" + settings + ", qrCode=" + qrCode
				+ ", nickname=" + nickname + ", phoneNum=" + phoneNum
				+ ", portraitUrl=" + portraitUrl + ", portraitLocalPath="
				+ portraitLocalPath + ", age=" + age + ", sex=" + sex
				+ ", requestComment=" + requestComment + ", requestStatus="
				+ requestStatus + ", lastMessage=" + lastMessage
				+ ", dateTime=" + dateTime + ", isUnRead=" + isUnRead + "]";
	}	
}
