/*
 * Builds the visit list's rows from the server's session JSON. doctorSessionToEntity reads one
 * session object: it parses the counts, the category and the time, and derives the unread badge
 * from the two counts. patientToEntityList applies it to each element of "Items". Only the
 * content, the time and the two counts can change after construction.
 */
package com.alderen.mobile.android.base.lib.entity;

import android.content.Context;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the visit list: a category with its latest message and its unread counts (open
 * consultations and results to check).
 */
public class VisitEntity implements Serializable {
	/**
	 * Always 2 for rows built from JSON here. The constructor is the only other way to set it.
	 */
	private int type;
	private int category;
	private String content;
	private long dateTime;
	private boolean hasNewMessage;
	/**
	 * The badge number. For JSON rows it is the sum of the two counts below.
	 */
	private int messageNum;
	private int consultingCount;
	private int resultFeedbackCount;

	public VisitEntity(int type, int category, String content, long dateTime, boolean hasNewMessage, int messageNum) {
		this.type = type;
		this.category = category;
		this.content = content;
		this.dateTime = dateTime;
		this.hasNewMessage = hasNewMessage;
		this.messageNum = messageNum;
	}

	/** A session summary: {Category, Content, CreateTime, ConsultingCount, ResultFeedbackCount}. */
	public static VisitEntity doctorSessionToEntity(Context context, JSONObject obj) {
		// Both counts are parsed with ConvertUtil.strToInt from the JSON text, and they are added
		// together for the badge.
		int consulting = ConvertUtil.strToInt(JSONUtil.getJSONValue(obj, "ConsultingCount"));
		int feedback = ConvertUtil.strToInt(JSONUtil.getJSONValue(obj, "ResultFeedbackCount"));
		// Example: ConsultingCount 1 and ResultFeedbackCount 2 give messageNum 3 and hasNewMessage
		// true. Counts of 0 and 0 give false and 0. CreateTime goes through Utils.getTimeInMilli,
		// so a missing or unreadable time becomes 0.
		VisitEntity entity = new VisitEntity(2, ConvertUtil.strToInt(JSONUtil.getJSONValue(obj, "Category")),
				JSONUtil.getJSONValue(obj, "Content"), Utils.getTimeInMilli(JSONUtil.getJSONValue(obj, "CreateTime")),
				consulting + feedback > 0, consulting + feedback);
		// The constructor only takes the sum, so the two separate counts are set afterwards for
		// screens that show them apart.
		entity.setConsultingCount(consulting);
		entity.setResultFeedbackCount(feedback);
		return entity;
	}

	/** The sessions under "Items". */
	public static List<VisitEntity> patientToEntityList(Context context, JSONObject obj) {
		List<VisitEntity> list = new ArrayList<VisitEntity>();
		// A response without "Items" gives a null array here, and the loop condition then yields
		// an empty list instead of failing.
		JSONArray items = JSONUtil.getJSONArray(obj, "Items");
		for (int i = 0; items != null && i < items.length(); i++) {
			list.add(doctorSessionToEntity(context, JSONUtil.getJSONObjectByIndex(items, i)));
		}
		return list;
	}

	public int getCategory() {
		return category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public boolean hasNewMessage() {
		return hasNewMessage;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public int getConsultingCount() {
		return consultingCount;
	}

	public void setConsultingCount(int consultingCount) {
		this.consultingCount = consultingCount;
	}

	public int getResultFeedbackCount() {
		return resultFeedbackCount;
	}

	public void setResultFeedbackCount(int resultFeedbackCount) {
		this.resultFeedbackCount = resultFeedbackCount;
	}
}
