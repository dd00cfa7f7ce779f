/*
 * Holds one coin trade record and builds it from JSON. parseList walks a JSON array and passes
 * each element, as text, to parse. parse reads the keys named like the fields into a new entity.
 * The fields have no null handling and are stored as given. parse fills neither Creator nor Owner;
 * they are set only by the long constructor or their setters.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeEntity {
	private int id;

	private String ChangeCoins;

	private String SystemTax;

	private String OrderNumber;

	private String ExchangeNumber;

	private String Description;

	private String SettlementCoins;

	private String SettlementStatus;

	/**
	 * Filled by parse from the text of the UpdateTime key, converted by Utils.getTimeInMilli;
	 * CreateTime below is filled the same way.
	 */
	private long UpdateTime;

	private long CreateTime;

	private String CreatorId;

	private String OwnerId;

	private String Creator;

	private String Owner;
	
	/**
	 * Read by parse from the key "TargetUserName", not from the field name's spelling.
	 */
	private String targeUserName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChangeCoins() {
		return ChangeCoins;
	}

	public void setChangeCoins(String changeCoins) {
		ChangeCoins = changeCoins;
	}

	public String getSystemTax() {
		return SystemTax;
	}

	public void setSystemTax(String systemTax) {
		SystemTax = systemTax;
	}

	public String getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		OrderNumber = orderNumber;
	}

	public String getExchangeNumber() {
		return ExchangeNumber;
	}

	public void setExchangeNumber(String exchangeNumber) {
		ExchangeNumber = exchangeNumber;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getSettlementCoins() {
		return SettlementCoins;
	}

	public void setSettlementCoins(String settlementCoins) {
		SettlementCoins = settlementCoins;
	}

	public String getSettlementStatus() {
		return SettlementStatus;
	}

	public void setSettlementStatus(String settlementStatus) {
		SettlementStatus = settlementStatus;
	}

	public long getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(long updateTime) {
		UpdateTime = updateTime;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}

	public String getCreatorId() {
		return CreatorId;
	}

	public void setCreatorId(String creatorId) {
		CreatorId = creatorId;
	}

	public String getOwnerId() {
		return OwnerId;
	}

	public void setOwnerId(String ownerId) {
		OwnerId = ownerId;
	}

	public String getCreator() {
		return Creator;
	}

	public void setCreator(String creator) {
		Creator = creator;
	}

	public String getOwner() {
		return Owner;
	}

	public void setOwner(String owner) {
		Owner = owner;
	}

	/**
	 * Returns null when the text cannot be built into a JSONObject, because the entity is created
	 * only after that step. If a JSONException arises after the entity exists, the partly filled
	 * entity is returned instead. The exception is printed and not rethrown.
	 */
	public static TradeEntity parse(String json) {
		TradeEntity entity = null;
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			entity = new TradeEntity();
			// The id comes in as text and is turned into an int by ConvertUtil.strToInt.
			entity.setId(ConvertUtil.strToInt(JSONUtil.getJSONValue(obj, "Id")));
			entity.setChangeCoins(JSONUtil.getJSONValue(obj, "ChangeCoins"));
			entity.setSystemTax(JSONUtil.getJSONValue(obj, "SystemTax"));
			entity.setOrderNumber(JSONUtil.getJSONValue(obj, "OrderNumber"));
			entity.setExchangeNumber(JSONUtil.getJSONValue(obj, "ExchangeNumber"));
			entity.setDescription(JSONUtil.getJSONValue(obj, "Description"));
			entity.setSettlementCoins(JSONUtil.getJSONValue(obj, "SettlementCoins"));
			entity.setSettlementStatus(JSONUtil.getJSONValue(obj, "SettlementStatus"));
			entity.setUpdateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(obj, "UpdateTime")));
			entity.setCreateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(obj, "CreateTime")));
			entity.setCreatorId(JSONUtil.getJSONValue(obj, "CreatorId"));
			entity.setOwnerId(JSONUtil.getJSONValue(obj, "OwnerId"));
			entity.setTargeUserName(JSONUtil.getJSONValue(obj, "TargetUserName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * Always returns a list and never null. If the text is not a JSON array, the list is empty. If
	 * parsing fails partway, the entities already added are kept. For example, an array of two
	 * valid objects gives a list of two entities. Each element is turned back into a string and
	 * parsed again by parse, and null results are skipped.
	 */
	public static List<TradeEntity> parseList(String json) {
		List<TradeEntity> hospitalEntities = new ArrayList<TradeEntity>();
		JSONArray jArray;
		try {
			jArray = new JSONArray(json);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObj = JSONUtil.getJSONObjectByIndex(jArray, i);
				TradeEntity entity = parse(jObj.toString());
				if (entity != null) {
					hospitalEntities.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hospitalEntities;
	}

	/**
	 * Leaves every String null and every number 0.
	 */
	public TradeEntity() {
		super();
	}

	/**
	 * Takes no target user name, so targeUserName stays null.
	 */
	public TradeEntity(int id, String changeCoins, String systemTax, String orderNumber, String exchangeNumber, String description,
			String settlementCoins, String settlementStatus, long updateTime, long createTime, String creatorId, String ownerId,
			String creator, String owner) {
		super();
		this.id = id;
		ChangeCoins = changeCoins;
		SystemTax = systemTax;
		OrderNumber = orderNumber;
		ExchangeNumber = exchangeNumber;
		Description = description;
		SettlementCoins = settlementCoins;
		SettlementStatus = settlementStatus;
		UpdateTime = updateTime;
		CreateTime = createTime;
		CreatorId = creatorId;
		OwnerId = ownerId;
		Creator = creator;
		Owner = owner;
	}

	public String getTargeUserName() {
		return targeUserName;
	}

	public void setTargeUserName(String targeUserName) {
		this.targeUserName = targeUserName;
	}

}
