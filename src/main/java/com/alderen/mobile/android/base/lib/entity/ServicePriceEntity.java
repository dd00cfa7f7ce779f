/*
 * Holds a service price with its owner and creator, reply time and price type. getEntity parses it
 * from a server JSON object, and toJSONObject sends back just its id and price. The price is kept
 * as text but read back through getPrice as a whole number, and isChanged is a flag that only
 * callers set.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.lib.util.JSONUtil;

import org.json.JSONObject;

/**
 * @desc <p>服务价格实体</p>
 *
 */
public class ServicePriceEntity {

	private int id;
	private int ownerId;
	private int creatorId;
	/**
	 * Kept as a string; getEntity only stores whole-number text, while setPrice accepts any
	 * string.
	 */
	private String price;
	private int replyTime;
	private int servicePriceType;
	private UserEntity creator;
	private long createTime;
	private UserEntity owner;
	private boolean isChanged;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}
	public int getPrice() {
		// Parses the text as a double and truncates toward zero, e.g. "12.8" gives 12; a null
		// price gives 0.
		return price == null ? 0 : Double.valueOf(price).intValue();
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(int replyTime) {
		this.replyTime = replyTime;
	}
	public int getServicePriceType() {
		return servicePriceType;
	}
	public void setServicePriceType(int servicePriceType) {
		this.servicePriceType = servicePriceType;
	}
	public int getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}
	public UserEntity getCreator() {
		return creator;
	}
	public void setCreator(UserEntity creator) {
		this.creator = creator;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public UserEntity getOwner() {
		return owner;
	}
	public void setOwner(UserEntity owner) {
		this.owner = owner;
	}
	public boolean isChanged() {
		return isChanged;
	}
	public void setChanged(boolean changed) {
		isChanged = changed;
	}
	/**
	 * Creates a fresh entity and fills each field whose key is present and non-null, parsing
	 * numbers from their string form. All fields share one try, so a parse failure skips the rest
	 * and returns the partly filled entity.
	 */
	public static ServicePriceEntity getEntity(JSONObject object) {
		ServicePriceEntity entity = new ServicePriceEntity();
		try {
			if(null != object && object.has("Id") && JSONUtil.getJSONValue(object,"Id") != null)
				entity.setId(Integer.valueOf(JSONUtil.getJSONValue(object, "Id")));
			if(null != object && object.has("OwnerId") && JSONUtil.getJSONValue(object,"OwnerId") != null)
				entity.setOwnerId(Integer.valueOf(JSONUtil.getJSONValue(object, "OwnerId")));
			if(null != object && object.has("CreatorId") && JSONUtil.getJSONValue(object,"CreatorId") != null)
				entity.setCreatorId(Integer.valueOf(JSONUtil.getJSONValue(object, "CreatorId")));
			if (null != object && object.has("Price") && JSONUtil.getJSONValue(object,"Price") != null) {
				String value = JSONUtil.getJSONValue(object, "Price");
				// 价格非整数时取整后保存
				try {
					Integer.valueOf(value);
					entity.setPrice(value);
				} catch (Exception e) {
					e.printStackTrace();
					// Reached when Integer.valueOf rejects the text, e.g. "99.5" is stored as
					// "99". A value that is not a number at all fails here too and ends the outer
					// parse.
					entity.setPrice(String.valueOf(Double.valueOf(value).intValue()));
				}
			}
			// ReplyTime also skips the literal text "null" in any letter case, leaving replyTime
			// at 0.
			if(null != object && object.has("ReplyTime") && JSONUtil.getJSONValue(object,"ReplyTime") != null && !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,"ReplyTime"))){
				entity.setReplyTime(Integer.valueOf(JSONUtil.getJSONValue(object, "ReplyTime")));
			}
			if(null != object && object.has("ServicePriceType") && JSONUtil.getJSONValue(object,"ServicePriceType") != null)
				entity.setServicePriceType(Integer.valueOf(JSONUtil.getJSONValue(object, "ServicePriceType")));

			// Owner and Creator each need a present and non-null key; only Id, DisplayName and
			// DisplayImage are copied into the new UserEntity.
			if(null != object && object.has("Owner") && JSONUtil.getJSONValue(object,"Owner") != null){
				JSONObject ownerObj = JSONUtil.getJSONObject(object, "Owner");
				UserEntity ownerUserEntity = new UserEntity();
				ownerUserEntity.setId(JSONUtil.getJSONValue(ownerObj,"Id"));
				ownerUserEntity.setNickname(JSONUtil.getJSONValue(ownerObj,"DisplayName"));
				ownerUserEntity.setPortraitUrl(JSONUtil.getJSONValue(ownerObj, "DisplayImage"));
				entity.setOwner(ownerUserEntity);
			}
			if(null != object && object.has("Creator") && JSONUtil.getJSONValue(object,"Creator") != null){
				JSONObject creatorObj = JSONUtil.getJSONObject(object, "Creator");
				UserEntity createUserEntity = new UserEntity();
				createUserEntity.setId(JSONUtil.getJSONValue(creatorObj,"Id"));
				createUserEntity.setNickname(JSONUtil.getJSONValue(creatorObj,"DisplayName"));
				createUserEntity.setPortraitUrl(JSONUtil.getJSONValue(creatorObj, "DisplayImage"));
				entity.setCreator(createUserEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Emits only Id and Price, with Price as a JSON string; org.json drops the Price key when
	 * price is null.
	 */
	public JSONObject toJSONObject(){
		JSONObject object = new JSONObject();
		try {
			object.put("Id", id);
			object.put("Price", price);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
}
