/*
 * Holds one answer option's text together with its percent, count and selection flag;
 * getContentEntityForTotal fills in the text, percent and count from a JSON object.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @ClassName: ContentEntity
 * @Description: 内容实体
 */
public class ContentEntity implements Serializable {

	private String content;
	private int percent;
	private int count;
	/**
	 * Set only through the two-argument constructor or setSelect; parsing leaves it false.
	 */
	private boolean isSelect = false;

	public ContentEntity() {

	}

	public ContentEntity(String content) {
		this.content = content;
	}

	public ContentEntity(String content, int percent, int count) {
		this.content = content;
		this.percent = percent;
		this.count = count;
	}

	public ContentEntity(String content, boolean isSelect) {
		this.content = content;
		this.isSelect = isSelect;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * 
	 * @Title: getContentEntityForTotal
	 * @Description: 得到问卷调查内容实体
	 * @return the parsed entity, or null on error
	 */
	public static ContentEntity getContentEntityForTotal(JSONObject jsonObject) {
		ContentEntity contentEntity = null;
		try {
			contentEntity = new ContentEntity();
			if (jsonObject != null && jsonObject.has("Percent")) {
				String percent = JSONUtil.getJSONValue(jsonObject, "Percent");
				contentEntity.setPercent(ConvertUtil.strToInt(percent));
			}
			if (jsonObject != null && jsonObject.has("AnswerOption")) {
				String content = JSONUtil.getJSONValue(jsonObject,
						"AnswerOption");
				contentEntity.setContent(content);
			}
			if (jsonObject != null && jsonObject.has("Count")) {
				String count = JSONUtil.getJSONValue(jsonObject, "Count");
				contentEntity.setCount(ConvertUtil.strToInt(count));
			}
		} catch (Exception e) {
			contentEntity = null;
		}

		return contentEntity;
	}

}
