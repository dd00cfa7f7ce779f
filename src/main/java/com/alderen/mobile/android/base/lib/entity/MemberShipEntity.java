/*
 * Holds a membership record with a doctor's display details, and orders records by end time so
 * that sorting puts the earliest end first and records with no end time last.
 */
package com.alderen.mobile.android.base.lib.entity;

import java.util.Date;

public class MemberShipEntity implements Comparable<MemberShipEntity>
{
	private String doctorId;
	private String displayName;
	private String displayImage;
	private String hospital;
	private int memberStatus;
	private String department;
	/**
	 * May be null; compareTo places a null end time after any non-null one.
	 */
	private Date endTime;
	/**
	 * Set only by the caller; nothing here derives it from endTime.
	 */
	private boolean willExpire;
	
	public MemberShipEntity(){}
	
	public MemberShipEntity(String doctorId, String displayName, 
			String displayImage, String hospital, int memberStatus,
			String department, Date endTime, boolean willExpire)
	{
		this.doctorId = doctorId;
		this.displayName = displayName;
		this.displayImage = displayImage;
		this.hospital = hospital;
		this.memberStatus = memberStatus;
		this.department = department;
		this.endTime = endTime;
		this.willExpire = willExpire;
	}
	public String getDoctorId()
	{
		return doctorId;
	}
	public void setDoctorId(String doctorId)
	{
		this.doctorId = doctorId;
	}
	public String getDisplayName()
	{
		return displayName;
	}
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	public String getDisplayImage()
	{
		return displayImage;
	}
	public void setDisplayImage(String displayImage)
	{
		this.displayImage = displayImage;
	}
	public String getHospital()
	{
		return hospital;
	}
	public void setHospital(String hospital)
	{
		this.hospital = hospital;
	}
	public int getMemberStatus()
	{
		return memberStatus;
	}
	public void setMemberStatus(int memberStatus)
	{
		this.memberStatus = memberStatus;
	}
	public String getDepartment()
	{
		return department;
	}
	public void setDepartment(String department)
	{
		this.department = department;
	}
	public Date getEndTime()
	{
		return endTime;
	}
	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}
	public boolean isWillExpire()
	{
		return willExpire;
	}
	public void setWillExpire(boolean willExpire)
	{
		this.willExpire = willExpire;
	}

	@Override
	public String toString()
	{
		return "MemberShipEntity [doctorId=" + doctorId + ", displayName="
				+ displayName + ", displayImage=" + displayImage
				+ ", hospital=" + hospital + ", memberStatus=" + memberStatus
				+ ", department=" + department + ", endTime=" + endTime
				+ ", willExpire=" + willExpire + "]";
	}

	/**
	 * Compares end times in milliseconds: result starts at -1 and keeps it when this one ends
	 * earlier or only the other end time is null. Example: 1000 against 2000 stays -1, 2000
	 * against 1000 gives 1, equal times give 0. A null end time here gives 1 against a non-null
	 * one and 0 against another null; another itself must not be null.
	 */
	@Override
	public int compareTo(MemberShipEntity another)
	{
		int result = -1;
		if(getEndTime() != null && another.getEndTime() != null)
		{
			if(getEndTime().getTime() >= another.getEndTime().getTime())
				result = (getEndTime().getTime() == another.getEndTime().getTime()) ? 0 : 1;
		}
		else if(getEndTime() == null && another.getEndTime() != null)
		{
			result = 1;
		}
		else if(getEndTime() == null && another.getEndTime() == null)
		{
			result = 0;
		}
		return result;
	}
}
