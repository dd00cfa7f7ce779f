/*
 * Holds one integral record with its amounts, order numbers, times, settlement status and owning
 * user. getEntity builds an instance from a server JSON object. It copies only the keys that are
 * present, turns the numeric settlement status into a display label, and turns the owner's role
 * text into a numeric role. The constructors fill only the count, date and category fields, and
 * these are also the only fields toString prints.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class IntegralEntity implements Serializable
{
	/**
	 * Settlement status codes as sent in SettlementStatus. The values are powers of two, but
	 * getEntity matches each one only as an exact value, so a combined value such as 6 gets no
	 * status name.
	 */
	public static final int SETTLEMENT_STATUS_UNKNOWN = 0;
	public static final int SETTLEMENT_STATUS_UNSETTLEMENT = 1;
	public static final int SETTLEMENT_STATUS_SETTLEMENTING = 2;
	public static final int SETTLEMENT_STATUS_SETTLEMENTED = 4;
	public static final int SETTLEMENT_STATUS_BACK = 8;

	private String integralCategory;

	/**
	 * Stored as a double although the constructors take an int; getEntity keeps fractional values
	 * from ChangeCoins.
	 */
	private double integralCount;
	private long useIntegralDate;
	private long startIntegralDate;
	private long endIntegralDate;
	private String orderNumber;
	private String exchangeNumber;
	private String targetUserName;
	private long createTime;

	private int settlementStatus;
	private double settlementCoins;
	private double systemTax;
	private long updateTime;
	private UserEntity owner;
	private String settlementStatusName;




	public void setIntegralCount(double integralCount) {
		this.integralCount = integralCount;
	}

	public int getSettlementStatus() {
		return settlementStatus;
	}

	public void setSettlementStatus(int settlementStatus) {
		this.settlementStatus = settlementStatus;
	}

	public double getSettlementCoins() {
		return settlementCoins;
	}

	public void setSettlementCoins(double settlementCoins) {
		this.settlementCoins = settlementCoins;
	}

	public double getSystemTax() {
		return systemTax;
	}

	public void setSystemTax(double systemTax) {
		this.systemTax = systemTax;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getExchangeNumber() {
		return exchangeNumber;
	}

	public void setExchangeNumber(String exchangeNumber) {
		this.exchangeNumber = exchangeNumber;
	}

	public UserEntity getOwner() {
		return owner;
	}

	public void setOwner(UserEntity owner) {
		this.owner = owner;
	}

	public String getSettlementStatusName() {
		return settlementStatusName;
	}

	public void setSettlementStatusName(String settlementStatusName) {
		this.settlementStatusName = settlementStatusName;
	}

	public String getTargetUserName() {
		return targetUserName;
	}

	public void setTargetUserName(String targetUserName) {
		this.targetUserName = targetUserName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}



	public IntegralEntity(){}

	/**
	 * Sets only the count, use date, period and category; every other field keeps its default of 0
	 * or null.
	 */
	public IntegralEntity(int integralCount, long useIntegralDate,long startIntegralDate,long endIntegralDate, String integralCategory)
	{
		this.integralCount = integralCount;
		this.useIntegralDate = useIntegralDate;
		this.startIntegralDate = startIntegralDate;
		this.endIntegralDate = endIntegralDate;
		this.integralCategory = integralCategory;
	}

	public IntegralEntity(long startIntegralDate,long endIntegralDate)
	{
		this.startIntegralDate = startIntegralDate;
		this.endIntegralDate = endIntegralDate;
	}

	public IntegralEntity(int integralCount, long useIntegralDate, String integralCategory)
	{
		this.integralCount = integralCount;
		this.useIntegralDate = useIntegralDate;
		this.integralCategory = integralCategory;
	}

	public String getIntegralCategory() {
		return integralCategory;
	}

	public void setIntegralCategory(String integralCategory) {
		this.integralCategory = integralCategory;
	}

	public long getUseIntegralDate() {
		return useIntegralDate;
	}

	public void setUseIntegralDate(long useIntegralDate) {
		this.useIntegralDate = useIntegralDate;
	}

	public double getIntegralCount() {
		return integralCount;
	}

	public long getStartIntegralDate() {
		return startIntegralDate;
	}

	public void setStartIntegralDate(long startIntegralDate) {
		this.startIntegralDate = startIntegralDate;
	}

	public long getEndIntegralDate() {
		return endIntegralDate;
	}

	public void setEndIntegralDate(long endIntegralDate) {
		this.endIntegralDate = endIntegralDate;
	}

	/**
	 * Fills each field only when its key exists, so absent keys leave defaults, and a null input
	 * yields an empty entity. All parsing shares one try block. A value that fails to parse, for
	 * example ChangeCoins "abc" making Double.valueOf throw, stops the remaining assignments, and
	 * the partly filled entity is still returned, never null.
	 */
	public static IntegralEntity getEntity(JSONObject withdrawObj){
		IntegralEntity integralEntity = new IntegralEntity();
		try {
			if(withdrawObj != null && withdrawObj.has("Description")){
				integralEntity.setIntegralCategory(JSONUtil.getJSONValue(withdrawObj, "Description"));
			}
			if(withdrawObj != null && withdrawObj.has("ChangeCoins")){
				// Parsed as a double, so a value such as "12.5" keeps its fraction.
				integralEntity.setIntegralCount(Double.valueOf(JSONUtil.getJSONValue(withdrawObj, "ChangeCoins")));
			}
			if(withdrawObj != null && withdrawObj.has("SystemTax")){
				integralEntity.setSystemTax(Double.valueOf(JSONUtil.getJSONValue(withdrawObj, "SystemTax")));
			}
			if(withdrawObj != null && withdrawObj.has("OrderNumber")){
				integralEntity.setOrderNumber(JSONUtil.getJSONValue(withdrawObj, "OrderNumber"));
			}
			if(withdrawObj != null && withdrawObj.has("ExchangeNumber")){
				integralEntity.setExchangeNumber(JSONUtil.getJSONValue(withdrawObj, "ExchangeNumber"));
			}
			if(withdrawObj != null && withdrawObj.has("TargetUserName")){
				integralEntity.setTargetUserName(JSONUtil.getJSONValue(withdrawObj, "TargetUserName"));
			}
			if(withdrawObj != null && withdrawObj.has("SettlementCoins")){
				integralEntity.setSettlementCoins(Double.valueOf(JSONUtil.getJSONValue(withdrawObj, "SettlementCoins")));
			}
			if(withdrawObj != null && withdrawObj.has("SettlementStatus")){
				// Integer.valueOf rejects decimal text such as "4.0". A number outside the five
				// codes is stored but leaves settlementStatusName null.
				int status = Integer.valueOf(JSONUtil.getJSONValue(withdrawObj, "SettlementStatus"));
				integralEntity.setSettlementStatus(status);
				switch (status){
					case IntegralEntity.SETTLEMENT_STATUS_BACK:
						integralEntity.setSettlementStatusName("退回");
						break;
					case IntegralEntity.SETTLEMENT_STATUS_SETTLEMENTED:
						integralEntity.setSettlementStatusName("已结算");
						break;
					case IntegralEntity.SETTLEMENT_STATUS_SETTLEMENTING:
						integralEntity.setSettlementStatusName("结算中");
						break;
					case IntegralEntity.SETTLEMENT_STATUS_UNSETTLEMENT:
						integralEntity.setSettlementStatusName("未结算");
						break;
					case IntegralEntity.SETTLEMENT_STATUS_UNKNOWN:
						integralEntity.setSettlementStatusName("未知");
						break;
					default:break;
				}
			}
			if(withdrawObj != null && withdrawObj.has("UpdateTime")){
				integralEntity.setUpdateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(withdrawObj, "UpdateTime")));
			}
			if(withdrawObj != null && withdrawObj.has("CreateTime")){
				integralEntity.setCreateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(withdrawObj, "CreateTime")));
			}

			// Builds a UserEntity from the nested Owner object, setting only its id, nickname,
			// portrait and role.
			if(withdrawObj != null && withdrawObj.has("Owner")){
				JSONObject friendObj = JSONUtil.getJSONObject(withdrawObj, "Owner");
				UserEntity ownerEntity = new UserEntity();
				ownerEntity.setId(JSONUtil.getJSONValue(friendObj, "Id"));
				ownerEntity.setNickname(JSONUtil.getJSONValue(friendObj, "DisplayName"));
				ownerEntity.setPortraitUrl(JSONUtil.getJSONValue(friendObj, "DisplayImage"));
				String userRole = JSONUtil.getJSONValue(friendObj, "Role");
				// The comparison ignores case, so "Patient" gives role 1. Any other value,
				// including a missing role, gives 2.
				if("patient".equalsIgnoreCase(userRole))
				{
					ownerEntity.setUserRole(1);
				}
				else
				{
					ownerEntity.setUserRole(2);
				}

				integralEntity.setOwner(ownerEntity);
			}
		} catch (Exception e) {
			// The exception is only logged, so callers cannot tell a partial entity from a
			// complete one.
			e.printStackTrace();
		}


		return integralEntity;


	}

	/**
	 * Prints only the five fields the constructors set; status, amounts, times and owner are left
	 * out.
	 */
	@Override
	public String toString() {
		return "IntegralEntity [integralCount=" + integralCount
				+ ", useIntegralDate=" + useIntegralDate
				+ ", startIntegralDate=" + startIntegralDate
				+ ", endIntegralDate=" + endIntegralDate
				+ ", integralCategory=" + integralCategory + "]";
	}

}
