/*
 * Plain holder for one doctor recommendation: doctor name, department, rating, creation time and
 * an attachment.
 */
package com.alderen.mobile.android.base.lib.entity;

import java.io.Serializable;

public class DoctorRecommendEntity implements Serializable{
	private int id;
	private String doctorName;
	private String department;
	private int evaluateRating;
	private long createTime;
	private AttachEntity attachEntity;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDoctorName() {
		return doctorName;
	}
	/**
	 * Setters other than setId return this, so calls can be chained, for example new
	 * DoctorRecommendEntity().setDoctorName(n).setDepartment(d).
	 */
	public DoctorRecommendEntity setDoctorName(String doctorName) {
		this.doctorName = doctorName;
		return this;
	}
	public String getDepartment() {
		return department;
	}
	public DoctorRecommendEntity setDepartment(String department) {
		this.department = department;
		return this;
	}
	public int getEvaluateRating() {
		return evaluateRating;
	}
	public DoctorRecommendEntity setEvaluateRating(int evaluateRating) {
		this.evaluateRating = evaluateRating;
		return this;
	}
	public long getCreateTime() {
		return createTime;
	}
	public DoctorRecommendEntity setCreateTime(long createTime) {
		this.createTime = createTime;
		return this;
	}
	/**
	 * Returns the object stored by setAttachEntity.
	 */
	public AttachEntity getImageItem() {
		return attachEntity;
	}
	public DoctorRecommendEntity setAttachEntity(AttachEntity attachEntity) {
		this.attachEntity = attachEntity;
		return this;
	}
	
	
}
