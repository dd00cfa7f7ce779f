/*
 * Turns one JSON object from the exchanges API into a read-only record: an amount, a status code
 * and up to three timestamps. A time that Utils.getTimeInMilli turns into 0 is left null, and
 * nothing changes the fields after parse.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * One withdrawal of coins to Alipay, as /api/exchanges answers it: {Total (else Quantity),
 * Status, CreateTime, OperationTime, CompleteTime}. Status "10" is submitted, "20" processing,
 * "30" done and "40" failed; the times are null until reached.
 */
public class CoinExchangeEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private double total;
	private String status;
	private Date createTime;
	private Date operationTime;
	private Date completeTime;

	/** The entity for one JSON object, or null when the text is not an object. */
	public static CoinExchangeEntity parse(String text) {
		JSONObject json = JSONUtil.getJSONObject(text);
		if (json == null) {
			return null;
		}
		CoinExchangeEntity entity = new CoinExchangeEntity();
		// Total wins when present, otherwise Quantity, and 0 when neither is a number; e.g.
		// {"Quantity": 5} gives 5.0.
		entity.total = json.optDouble("Total", json.optDouble("Quantity", 0));
		entity.status = JSONUtil.getJSONValue(json, "Status");
		entity.createTime = toDate(json, "CreateTime");
		entity.operationTime = toDate(json, "OperationTime");
		entity.completeTime = toDate(json, "CompleteTime");
		return entity;
	}

	private static Date toDate(JSONObject json, String key) {
		// A JSON null becomes a null string before conversion, so optString's "null" text never
		// reaches getTimeInMilli.
		long time = Utils.getTimeInMilli(json.isNull(key) ? null : json.optString(key));
		return time == 0 ? null : new Date(time);
	}

	public double getTotal() {
		return total;
	}

	public String getStatus() {
		return status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getOperationTime() {
		return operationTime;
	}

	public Date getCompleteTime() {
		return completeTime;
	}
}
