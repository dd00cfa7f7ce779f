/*
 * Holds one consultation topic (description, type, status, price, times, unread counts, creator,
 * attachments and replies) and builds it from server JSON through three static factories.
 * getTopicEntity and getPatientDetailEntity read list-style payloads that carry a single LastReply
 * object and the unread counters. getDetailEntity reads the full ReplyConsultings array together
 * with Price, ReplyTime and ServicePriceType. Each factory fills a new instance field by field
 * inside one try block, so a failure part way stops further reading and returns the partly filled
 * object rather than null. The description, check type and price getters turn missing values into
 * display defaults.
 */
package com.alderen.mobile.android.base.lib.entity;

import android.content.Context;
import android.util.Log;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationTopicEntity implements Serializable {
	private String id;
	private String problemDescription;
	private String checkType;
	private String reply;
    /**
     * Set from the IsReply key by all three factories; it is kept apart from HasReply, which only
     * getTopicEntity and getPatientDetailEntity read.
     */
    private boolean isReply;
    //有没有回复
    private boolean HasReply;
    //1:轻问诊,2:深度问诊 3.面审
    private int type;
    /**
     * Value produced by Utils.getTimeInMilli from the CreateTime string; the three time-string
     * getters format it for display.
     */
    private long createTime;
    /**
     * Only getDetailEntity fills this, and only when ReplyTime is present and is not the text
     * "null".
     */
    private int replyTime;
    //医生、患者的未读数
    private int doctorUnReadCount;
	private int patientUnReadCount;
    private FriendEntity createUser;
    /**
     * Starts as an empty list, so getReplies returns an empty list for JSON with no usable
     * replies; the factories replace this list rather than append to it.
     */
    private List<ConversationContentItemEntity> lstReplies=new ArrayList<ConversationContentItemEntity>();
    //检查类型ID
    private int checkTypeId;
    //提问服务费用
    private String price;
    private int lastReplyId;
    //付款期限
    private long urgentExpirationTime;
    
    //============服务定价方式:服务价格方式  0:定价,1:议价===================
	private int servicePriceType;
	//================问诊状态:1,未付款，2,已付款未回复，3,已回复未评价,4,已完成,5,已取消===========
	private int consultingStatus;
	/**
	 * Defaults to 2 and changes only when the JSON carries a non-null ServiceType.
	 */
	private int serviceType = 2;
	
    /**
     * Starts empty; a factory swaps in a new list only when the JSON has an Attachment array.
     */
    private List<AttachEntity> lstAttachs=new ArrayList<AttachEntity>();
	private int messageNum;//代表留言的条数
	/**
	 * Every factory fills this from the DoctorReplyTimes key.
	 */
	private int replyTimes;//代表留言的次数
	
	public int getDoctorUnReadCount() {
		return doctorUnReadCount;
	}
	public void setDoctorUnReadCount(int doctorUnReadCount) {
		this.doctorUnReadCount = doctorUnReadCount;
	}

	public int getPatientUnReadCount() {
		return patientUnReadCount;
	}
	public void setPatientUnReadCount(int patientUnReadCount) {
		this.patientUnReadCount = patientUnReadCount;
	}

	/**
	 * Derived from the counter rather than stored, so it always follows setDoctorUnReadCount; a
	 * count of 0 or below reads as no unread messages.
	 */
	public boolean isHasDoctorUnRead(){
		return doctorUnReadCount>0;
	}
	public boolean isHasPatientUnRead(){
		return patientUnReadCount>0;
	}
	
	public boolean isHasReply() {
		return HasReply;
	}
	public void setHasReply(boolean hasReply) {
		HasReply = hasReply;
	}
	public long getUrgentExpirationTime() {
		return urgentExpirationTime;
	}
	public void setUrgentExpirationTime(long urgentExpirationTime) {
		this.urgentExpirationTime = urgentExpirationTime;
	}
	/**
	 * A price that was never set, as after getTopicEntity, which does not read Price, comes back
	 * as "0"; the stored field itself stays null.
	 */
	public String getPrice() {
		return price!=null?price:"0";
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public long getCreateTime() {
		return createTime;
	}
	/**
	 * Unlike getMCreateTimeString, this passes the Context on to the formatter.
	 */
	public String getCreateTimeString(Context mContext) {
		return Utils.dealConversationTopicTime(createTime,mContext);
	}
	public String getCreateTimeForDetail() {
		return Utils.getDateFormateForChina(createTime);
	}
	/**
	 * The result depends only on createTime; the Context argument is not passed to
	 * Utils.getMDateFormate.
	 */
	public String getMCreateTimeString(Context mContext) {
		return Utils.getMDateFormate(createTime);
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(int replyTime) {
		this.replyTime = replyTime;
	}
	/**
	 * Returns the entity's own list, not a copy, so callers that add or remove items change this
	 * entity.
	 */
	public List<ConversationContentItemEntity> getReplies() {
		return lstReplies;
	}
	public void setReplies(List<ConversationContentItemEntity> lstReplies) {
		this.lstReplies = lstReplies;
	}
	public FriendEntity getCreateUser() {
		return createUser;
	}
	public void setCreateUser(FriendEntity createUser) {
		this.createUser = createUser;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getCheckTypeId() {
		return checkTypeId;
	}
	public void setCheckTypeId(int checkTypeId) {
		this.checkTypeId = checkTypeId;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public int getServicePriceType() {
		return servicePriceType;
	}
	public void setServicePriceType(int servicePriceType) {
		this.servicePriceType = servicePriceType;
	}
	public int getConsultingStatus() {
		return consultingStatus;
	}
	public void setConsultingStatus(int consultingStatus) {
		this.consultingStatus = consultingStatus;
	}
	public int getServiceType() {
		return serviceType;
	}
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}
	public List<AttachEntity> getAttachs() {
		return lstAttachs;
	}
	public void setAttachs(List<AttachEntity> lstAttachs) {
		this.lstAttachs = lstAttachs;
	}
	/**
	 * Both null and the literal text "null" in any letter case count as absent, so "NULL" or a
	 * missing value yields "".
	 */
	public String getProblemDescription() {
		return problemDescription!=null&&!"null".equalsIgnoreCase(problemDescription)?problemDescription:"";
	}
	public void setProblemDescription(String problemDescription) {
		this.problemDescription = problemDescription;
	}
    /**
     * Same rule as getProblemDescription: null or "null" in any case becomes "", so type-1 topics,
     * which never receive a check type, show an empty string.
     */
    public String getCheckType() {
        return checkType!=null&&!"null".equalsIgnoreCase(checkType)?checkType:"";
    }
    public void setCheckType(String checkType) {
		this.checkType = checkType;
	}
    public boolean isReply() {
		return isReply;
	}
	public void setIsReply(boolean isReply) {
		this.isReply = isReply;
	}	
	public int getLastReplyId() {
		return lastReplyId;
	}
	public void setLastReplyId(int lastReplyId) {
		this.lastReplyId = lastReplyId;
	}
    public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * None of the factories here set messageNum, so it stays 0 unless setMessageNum is called.
	 */
	@Deprecated
	public int getMessageNum(){
		return messageNum;
	}
	@Deprecated
	public void setMessageNum(int messageNum){
		this.messageNum=messageNum;
	}
	public int getReplyTimes() {
		return this.replyTimes;
	}
	public void setReplyTimes(int replyTimes) {
		this.replyTimes=replyTimes;
	}

	/**
	 * Parses a list item. Keys are read in order, and LastReply is used twice: first stored as raw
	 * text in reply, then turned into a one-item reply list when it is an object with an Id and a
	 * Creator.
	 */
	public static ConversationTopicEntity getTopicEntity(JSONObject jsonObject) {
		ConversationTopicEntity entity = new ConversationTopicEntity();
		try {

			entity.setId(JSONUtil.getJSONValue(jsonObject, "Id"));
			entity.setReply(JSONUtil.getJSONValue(jsonObject, ("LastReply")));
			// Boolean.parseBoolean gives true only for "true" in any letter case; null or any
			// other text gives false.
			entity.setHasReply(Boolean.parseBoolean(JSONUtil.getJSONValue(jsonObject, ("HasReply"))));
			// CType has no guard. If it does not parse as an integer, Integer.valueOf throws, the
			// catch logs it, and every later field, including ProblemDescription, keeps its
			// default.
			int ctype=Integer.valueOf(JSONUtil.getJSONValue(jsonObject, "CType"));
			entity.setType(ctype);
			String problemDescription=JSONUtil.getJSONValue(jsonObject, "ProblemDescription");
			entity.setProblemDescription(problemDescription);

			// Only type 2 reads ConsultingTypeName and ConsultingTypeId; for other types checkType
			// stays null and getCheckType returns "".
			if(ctype == 2){
				entity.setCheckType(JSONUtil.getJSONValue(jsonObject, ("ConsultingTypeName")));
				if(jsonObject.has("ConsultingTypeId")&&JSONUtil.getJSONValue(jsonObject, ("ConsultingTypeId"))!=null)
					entity.setCheckTypeId(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("ConsultingTypeId"))));
			}
			// Optional integer keys are checked with has() and a non-null value. When one is
			// missing, the field keeps its default (serviceType 2, the others 0) and parsing goes
			// on.
			if(jsonObject.has("ServiceType")&&JSONUtil.getJSONValue(jsonObject, "ServiceType")!=null)
				entity.setServiceType(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("ServiceType"))));

			if(jsonObject.has("ConsultingStatus")&&JSONUtil.getJSONValue(jsonObject, "ConsultingStatus")!=null)
				entity.setConsultingStatus(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("ConsultingStatus"))));

			entity.setIsReply(Boolean.valueOf(JSONUtil.getJSONValue(jsonObject, ("IsReply"))));

			entity.setCreateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(jsonObject, "CreateTime")));

			if(jsonObject.has("DoctorUnReadCount")&&JSONUtil.getJSONValue(jsonObject, "DoctorUnReadCount")!=null)
				entity.setDoctorUnReadCount(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("DoctorUnReadCount"))));
			if(jsonObject.has("PatientUnReadCount")&&JSONUtil.getJSONValue(jsonObject, "PatientUnReadCount")!=null)
				entity.setPatientUnReadCount(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("PatientUnReadCount"))));

			// Role maps to 1 only for "patient" in any letter case; anything else, including null,
			// maps to 2. For example "Patient" gives 1 and "Doctor" gives 2.
			if(jsonObject.has("Owner")){
				JSONObject ownerObject=JSONUtil.getJSONObject(jsonObject, "Owner");

				FriendEntity friendEntity=new FriendEntity();
				String id=JSONUtil.getJSONValue(ownerObject, "Id");
				friendEntity.setId(id);
				friendEntity.setNickname(JSONUtil.getJSONValue(ownerObject, "DisplayName"));
				String imgUrl=JSONUtil

						.getJSONValue(ownerObject, "DisplayImage");
				friendEntity.setPortraitUrl(imgUrl);
				String userRole=JSONUtil.getJSONValue(ownerObject, ("Role"));              	
				friendEntity.setUserRole("patient".equalsIgnoreCase(userRole)?1:2);
				entity.setCreateUser(friendEntity);
			}
			// Each attachment gets its URL. Only AttachmentType 2 also gets category 2 and a
			// thumbnail URL, so other types keep AttachEntity's default category.
			if(jsonObject.has("Attachment")){
				JSONArray allAttachArray = JSONUtil.getJSONArray(jsonObject,"Attachment");
				if(allAttachArray!=null){
					List<AttachEntity> lstAttachs=new ArrayList<AttachEntity>();
					for(int i=0;i<allAttachArray.length();i++){
						JSONObject attachObject=JSONUtil.getJSONObjectByIndex(allAttachArray, i);
						JSONUtil.getJSONValue(attachObject, "Id");
						String url=JSONUtil.getJSONValue(attachObject, "Url");
						// If an AttachmentType fails to parse, the exception leaves the loop
						// before setAttachs runs. The attachments already built are dropped and
						// the keys after this point are not read.
						int attachType=Integer.valueOf( JSONUtil.getJSONValue(attachObject, "AttachmentType"));
						AttachEntity attachEntity=new AttachEntity();
						attachEntity.setAttachUrl(url);
						if(attachType==2){
							String thumbNailUrl=JSONUtil.getJSONValue(attachObject, "Thumbnail");
							attachEntity.setAttachCategory(2);
							attachEntity.setAttchThumbnailUrl(thumbNailUrl);
						}
						lstAttachs.add(attachEntity);
					}
					entity.setAttachs(lstAttachs);
				}
			}
			
			// LastReply must be present, non-null, not the text "null", and an object holding an
			// Id before it becomes a reply item.
			if(jsonObject.has("LastReply")&&JSONUtil.getJSONValue(jsonObject, "LastReply")!=null&&!"null".equalsIgnoreCase(JSONUtil.getJSONValue(jsonObject, "LastReply"))){
				if(JSONUtil.getJSONObject(jsonObject, "LastReply").has("Id")){
					List<ConversationContentItemEntity> lstReplies=new ArrayList<ConversationContentItemEntity>();
					JSONObject replyObject=JSONUtil.getJSONObject(jsonObject, "LastReply");
					// A reply whose Creator is null, "null" or empty is skipped, leaving the
					// default empty list in place.
					if(JSONUtil.getJSONValue(replyObject, "Creator")!=null&&!"null".equalsIgnoreCase(JSONUtil.getJSONValue(replyObject, "Creator"))&&
									!"".equalsIgnoreCase(JSONUtil.getJSONValue(replyObject, "Creator"))){
						ConversationContentItemEntity itemEntity=ConversationContentItemEntity.getEntity(replyObject);
						lstReplies.add(itemEntity);
						entity.setReplies(lstReplies);
					}
				}
			}
			
			// DoctorReplyTimes has no has() guard. A value that does not parse throws here and
			// leaves UrgentExpirationTime unset.
			entity.setReplyTimes(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, "DoctorReplyTimes")));
			
			entity.setUrgentExpirationTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(jsonObject, "UrgentExpirationTime")));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("com.alderen.fzzs", "ConversationTopicEntity->getTopicEntity:" + e.toString());
		}
		return entity;
	}

	/**
	 * Parses the detail payload. Compared with getTopicEntity, it also reads Price, ReplyTime and
	 * ServicePriceType, skips HasReply, LastReply and the unread counters, and collects every
	 * reply from ReplyConsultings.
	 */
	public static ConversationTopicEntity getDetailEntity(JSONObject jsonObject) {
		ConversationTopicEntity entity = new ConversationTopicEntity();
		try {

			entity.setId(JSONUtil.getJSONValue(jsonObject, "Id"));
			int ctype=Integer.valueOf(JSONUtil.getJSONValue(jsonObject, "CType"));
			entity.setType(ctype);
			String problemDescription=JSONUtil.getJSONValue(jsonObject, "ProblemDescription");
			entity.setProblemDescription(problemDescription);

			if(ctype == 2){
				entity.setCheckType(JSONUtil.getJSONValue(jsonObject, ("ConsultingTypeName")));
				if(jsonObject.has("ConsultingTypeId")&&JSONUtil.getJSONValue(jsonObject, ("ConsultingTypeId"))!=null)
					entity.setCheckTypeId(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("ConsultingTypeId"))));
			}

			entity.setCreateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(jsonObject,"CreateTime")));
			entity.setIsReply(Boolean.valueOf(JSONUtil.getJSONValue(jsonObject, ("IsReply"))));
			// Price may come back null here; getPrice then reports "0".
			entity.setPrice(JSONUtil.getJSONValue(jsonObject, "Price"));
			// ReplyTime and ConsultingStatus are also skipped when they hold the text "null". A
			// ConsultingStatus of "null" is ignored here, whereas getTopicEntity would pass it to
			// Integer.valueOf and stop parsing.
			if(jsonObject.has("ReplyTime")&&JSONUtil.getJSONValue(jsonObject, ("ReplyTime"))!=null&&!"null".equalsIgnoreCase(JSONUtil.getJSONValue(jsonObject, ("ReplyTime"))))
				entity.setReplyTime(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("ReplyTime"))));
			if(jsonObject.has("ConsultingStatus")&&JSONUtil.getJSONValue(jsonObject,("ConsultingStatus"))!=null&&!"null".equalsIgnoreCase(JSONUtil.getJSONValue(jsonObject,("ConsultingStatus"))))
				entity.setConsultingStatus(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("ConsultingStatus"))));

			if(jsonObject.has("ServicePriceType")&&JSONUtil.getJSONValue(jsonObject,("ServicePriceType"))!=null)
				entity.setServicePriceType(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("ServicePriceType"))));
			
			if(jsonObject.has("ServiceType")&&JSONUtil.getJSONValue(jsonObject, "ServiceType")!=null)
				entity.setServiceType(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("ServiceType"))));
			
			if(jsonObject.has("Owner")){
				JSONObject ownerObject=JSONUtil.getJSONObject(jsonObject, "Owner");

				FriendEntity friendEntity=new FriendEntity();
				String id=JSONUtil.getJSONValue(ownerObject, "Id");
				friendEntity.setId(id);
				friendEntity.setNickname(JSONUtil.getJSONValue(ownerObject, "DisplayName"));
				String imgUrl=JSONUtil

						.getJSONValue(ownerObject, "DisplayImage");
				friendEntity.setPortraitUrl(imgUrl);
				String userRole=JSONUtil.getJSONValue(ownerObject, ("Role"));              	
				friendEntity.setUserRole("patient".equalsIgnoreCase(userRole)?1:2);
				entity.setCreateUser(friendEntity);
			}
			if(jsonObject.has("Attachment")){
				JSONArray allAttachArray = JSONUtil.getJSONArray(jsonObject,"Attachment");
				if(allAttachArray!=null){
					List<AttachEntity> lstAttachs=new ArrayList<AttachEntity>();
					for(int i=0;i<allAttachArray.length();i++){
						JSONObject attachObject=JSONUtil.getJSONObjectByIndex(allAttachArray, i);
						JSONUtil.getJSONValue(attachObject, "Id");
						String url=JSONUtil.getJSONValue(attachObject, "Url");
						int attachType=Integer.valueOf( JSONUtil.getJSONValue(attachObject, "AttachmentType"));
						AttachEntity attachEntity=new AttachEntity();
						attachEntity.setAttachUrl(url);
						if(attachType==2){
							String thumbNailUrl=JSONUtil.getJSONValue(attachObject, "Thumbnail");
							attachEntity.setAttachCategory(2);
							attachEntity.setAttchThumbnailUrl(thumbNailUrl);
						}
						lstAttachs.add(attachEntity);
					}
					entity.setAttachs(lstAttachs);
				}
			}
			
			// Replies keep the array's order. Items with no Creator (null, "null" or empty), and
			// items for which getEntity returns null, are left out.
			if(jsonObject.has("ReplyConsultings")){
				JSONArray replyArray = JSONUtil.getJSONArray(jsonObject,("ReplyConsultings"));
				if(replyArray!=null){
					List<ConversationContentItemEntity> lstReplies=new ArrayList<ConversationContentItemEntity>();
					for(int i=0;i<replyArray.length();i++){
						JSONObject replyObject=JSONUtil.getJSONObjectByIndex(replyArray, i);
						if(JSONUtil.getJSONValue(replyObject, "Creator")!=null&&!"null".equalsIgnoreCase(JSONUtil.getJSONValue(replyObject, "Creator"))&&
								!"".equalsIgnoreCase(JSONUtil.getJSONValue(replyObject, "Creator"))){
							ConversationContentItemEntity itemEntity=ConversationContentItemEntity.getEntity(replyObject);
							if(itemEntity!=null)
								lstReplies.add(itemEntity);
						}
					}
					// Set even when no item qualifies, so the entity then holds a new empty list.
					entity.setReplies(lstReplies);
				}
			}
			
			entity.setReplyTimes(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, "DoctorReplyTimes")));
			
			entity.setUrgentExpirationTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(jsonObject, "UrgentExpirationTime")));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("com.alderen.fzzs", "ConversationTopicEntity->getDetailEntity:" + e.toString());
		}
		return entity;
	}

	/**
	 * Reads the same keys as getTopicEntity, except that the LastReply item is added without
	 * checking its Creator.
	 */
	public static ConversationTopicEntity getPatientDetailEntity(JSONObject jsonObject) {
		ConversationTopicEntity entity = new ConversationTopicEntity();
		try {

			entity.setId(JSONUtil.getJSONValue(jsonObject, "Id"));
			entity.setReply(JSONUtil.getJSONValue(jsonObject, ("LastReply")));
			entity.setHasReply(Boolean.parseBoolean(JSONUtil.getJSONValue(jsonObject, ("HasReply"))));
			int ctype=Integer.valueOf(JSONUtil.getJSONValue(jsonObject, "CType"));
			entity.setType(ctype);
			String problemDescription=JSONUtil.getJSONValue(jsonObject, "ProblemDescription");
			entity.setProblemDescription(problemDescription);

			if(ctype == 2){
				entity.setCheckType(JSONUtil.getJSONValue(jsonObject, ("ConsultingTypeName")));
				if(jsonObject.has("ConsultingTypeId")&&JSONUtil.getJSONValue(jsonObject, ("ConsultingTypeId"))!=null)
					entity.setCheckTypeId(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("ConsultingTypeId"))));
			}
			if(jsonObject.has("ServiceType")&&JSONUtil.getJSONValue(jsonObject, "ServiceType")!=null)
				entity.setServiceType(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("ServiceType"))));

			if(jsonObject.has("ConsultingStatus")&&JSONUtil.getJSONValue(jsonObject, "ConsultingStatus")!=null)
				entity.setConsultingStatus(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("ConsultingStatus"))));

			entity.setIsReply(Boolean.valueOf(JSONUtil.getJSONValue(jsonObject, ("IsReply"))));

			entity.setCreateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(jsonObject, "CreateTime")));

			if(jsonObject.has("DoctorUnReadCount")&&JSONUtil.getJSONValue(jsonObject, "DoctorUnReadCount")!=null)
				entity.setDoctorUnReadCount(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("DoctorUnReadCount"))));
			if(jsonObject.has("PatientUnReadCount")&&JSONUtil.getJSONValue(jsonObject, "PatientUnReadCount")!=null)
				entity.setPatientUnReadCount(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, ("PatientUnReadCount"))));

			if(jsonObject.has("Owner")){
				JSONObject ownerObject=JSONUtil.getJSONObject(jsonObject, "Owner");

				FriendEntity friendEntity=new FriendEntity();
				String id=JSONUtil.getJSONValue(ownerObject, "Id");
				friendEntity.setId(id);
				friendEntity.setNickname(JSONUtil.getJSONValue(ownerObject, "DisplayName"));
				String imgUrl=JSONUtil

						.getJSONValue(ownerObject, "DisplayImage");
				friendEntity.setPortraitUrl(imgUrl);
				String userRole=JSONUtil.getJSONValue(ownerObject, ("Role"));              	
				friendEntity.setUserRole("patient".equalsIgnoreCase(userRole)?1:2);
				entity.setCreateUser(friendEntity);
			}
			if(jsonObject.has("Attachment")){
				JSONArray allAttachArray = JSONUtil.getJSONArray(jsonObject,"Attachment");
				if(allAttachArray!=null){
					List<AttachEntity> lstAttachs=new ArrayList<AttachEntity>();
					for(int i=0;i<allAttachArray.length();i++){
						JSONObject attachObject=JSONUtil.getJSONObjectByIndex(allAttachArray, i);
						JSONUtil.getJSONValue(attachObject, "Id");
						String url=JSONUtil.getJSONValue(attachObject, "Url");
						int attachType=Integer.valueOf( JSONUtil.getJSONValue(attachObject, "AttachmentType"));
						AttachEntity attachEntity=new AttachEntity();
						attachEntity.setAttachUrl(url);
						if(attachType==2){
							String thumbNailUrl=JSONUtil.getJSONValue(attachObject, "Thumbnail");
							attachEntity.setAttachCategory(2);
							attachEntity.setAttchThumbnailUrl(thumbNailUrl);
						}
						lstAttachs.add(attachEntity);
					}
					entity.setAttachs(lstAttachs);
				}
			}

			if(jsonObject.has("LastReply")&&JSONUtil.getJSONValue(jsonObject, "LastReply")!=null&&!"null".equalsIgnoreCase(JSONUtil.getJSONValue(jsonObject, "LastReply"))){
				if(JSONUtil.getJSONObject(jsonObject, "LastReply").has("Id")){
					List<ConversationContentItemEntity> lstReplies=new ArrayList<ConversationContentItemEntity>();
					JSONObject replyObject=JSONUtil.getJSONObject(jsonObject, "LastReply");
					// With no Creator filter and no null check, whatever getEntity returns becomes
					// the single entry in the reply list.
					ConversationContentItemEntity itemEntity=ConversationContentItemEntity.getEntity(replyObject);
					lstReplies.add(itemEntity);
					entity.setReplies(lstReplies);
				}
			}

			entity.setReplyTimes(Integer.valueOf(JSONUtil.getJSONValue(jsonObject, "DoctorReplyTimes")));

			entity.setUrgentExpirationTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(jsonObject, "UrgentExpirationTime")));
		} catch (Exception e) {
			e.printStackTrace();
			// This log tag names getTopicEntity, so failures from the two list-style factories
			// look the same in the log.
			Log.e("com.alderen.fzzs", "ConversationTopicEntity->getTopicEntity:" + e.toString());
		}
		return entity;
	}
	

}
