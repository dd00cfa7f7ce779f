/*
 * Holds one selectable group of people to remind, either a label with its id and name or one of
 * the fixed patient categories, along with how many people it covers and whether it is currently
 * selected.
 */
package com.alderen.mobile.android.base.lib.entity;

import java.io.Serializable;

/**
 * 提醒某人数据实体
 * 
 */

public class RemindSomeOneEntity implements Serializable {

	/**
     * 来自于标签的
     */
    public static int LABEL_CATEGORY = 0;
	
    /**
     * 新关注的病人
     */
    public static int NEW_ACCOUNT_PATIENT_CATEGORY = 1;
    
    /**
     * 普通患者分类
     */
    public static int GENERAL_PATIENT_CATEGORY = 2;
    
    /**
     * VIP患者分类
     */
    public static int VIP_PATIENT_CATEGORY = 4;
    
	/**
     * 分类标签
     */
    private int category = LABEL_CATEGORY;
	
	/**
	 * 标签ID
	 */
	private String labelId;
	/**
	 * 标签名称
	 */
	private String label;
	/**
	 * 该标签对应的人数
	 */
	private int total;
	/**
	 * 该标签的项是否被选中
	 */
	private boolean isSelected;
	
	public RemindSomeOneEntity() {
		
	}
	
	/**
	 * Builds a category row with no label id or name; pass one of the category constants, such as
	 * VIP_PATIENT_CATEGORY.
	 */
	public RemindSomeOneEntity(int category, int total){
		this.category = category;
		this.total = total;
	}
	
	/**
	 * Builds a label row; category is set to LABEL_CATEGORY explicitly, even though that is
	 * already the field's default.
	 */
	public RemindSomeOneEntity(String labelId, String label, int total) {
		this.labelId = labelId;
		this.label = label;
		this.category = LABEL_CATEGORY;
		this.total = total;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getCategory() {
		return category;
	}
	
	public void setCategory(int category) {
		this.category = category;
	}
	
	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
