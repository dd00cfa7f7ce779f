/*
 * Holds a doctor's membership status and its end time. The end time can be passed as a Date or as
 * text in the form yyyy-MM-dd'T'HH:mm:ss, which this object's own formatter parses in the default
 * time zone.
 */
package com.alderen.mobile.android.base.lib.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**VIP信息*/
public class VIPInfoEntity {
	
	private String doctorId;
	
	private Date endTime;
	
	private int memberStatus;

	/**
	 * A separate formatter for each instance; SimpleDateFormat is not thread-safe, so one instance
	 * should not parse on several threads at once.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	public VIPInfoEntity(){
	}

	public VIPInfoEntity(String doctorId,String endTime,int memberStatus){
		this.doctorId = doctorId;
		try {
			// If parsing fails, endTime stays null; text with only the date part fails, for
			// example.
			this.endTime =  dateFormat.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.memberStatus = memberStatus;
	}
	
	public VIPInfoEntity(String doctorId, Date endTime, int memberStatus) {
		this.doctorId = doctorId;
		this.endTime = endTime;
		this.memberStatus = memberStatus;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * If parsing fails, the earlier endTime is kept and the error is only printed.
	 */
	public void setEndTime(String endTime) {
		try {
			this.endTime = dateFormat.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
	}

	public int getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(int memberStatus) {
		this.memberStatus = memberStatus;
	}
	
}
