/*
 * Describes one medication reminder: drug name, start and end dates in epoch milliseconds, dose,
 * daily frequency, whether it is taken before or after meals, up to three daily times, and ids
 * tying it to a calendar event and a local row. Each daily time is kept twice, as an {hour,
 * minute} int array used by the display code and as an "h:m" string. updateToDB copies the arrays
 * into the strings and updateFromDB parses the strings back into arrays, so the two forms only
 * agree after one of them runs. getTakeMedicineCycleStr and getTakeMedicineTimeStr turn the stored
 * codes into localized text.
 */
package com.alderen.mobile.android.base.lib.entity;

import android.content.Context;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.lib.util.ConvertUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 提醒吃药数据实体
 * 
 */

public class RemindTakeMedicineEntity implements Serializable {

	/**
	 * 本地DB中对应的ID字段名
	 */
	public final static String DB_ID = "id";
	
	//无限期
    public final static int UNLIMITED_TAB = 0;
    
    /**
     * These values match the cases in getTakeMedicineTimeStr: BEFORE_EAT_TAB and AFTER_EAT_TAB
     * pick a fixed text, while UNLIMITED_TAB, the default of eatMedicineType, shows the next dose
     * time.
     */
    public final static int AFTER_EAT_TAB = 2;
    public final static int BEFORE_EAT_TAB = 1;
    //饭前还是饭后用药
    private int eatMedicineType = 0;
    
    private String medicineName;

    /**
     * 起始用药日期
     */
    private long startTakeMedicineDate;

    /**
     * 终止用药日期
     */
    private long endTakeMedicineDate;
    
    //一天一次
    public final static int THE_DAY_OF_ONE_TIME_TAB = 0;
    //一天两次
    public final static int THE_DAY_OF_TWO_TIME_TAB = 1;
    //一天三次
    public final static int THE_DAY_OF_THREE_TIME_TAB = 2;
     
    /**
     * 事件JSON字符串格式数据信息
     */
    private String eventJson;
    
    /**
     * 用药频次
     * 0：一天一次
     * 1：一天两次
     * 2：一天三次
     */
    private int takeMedicineCycle = -1;
    
    /**
     * Each time array holds the hour at index 0 and the minute at index 1, e.g. {8, 5} for 08:05;
     * null means that slot is unused.
     */
    private int[] firstTakeMedicineTime;
    
    private int[] secondTakeMedicineTime;
    
    private int[] thirdTakeMedicineTime;
    
    /**
     * String copies of the three time arrays in "h:m" form with no zero padding, written by
     * updateToDB and read by updateFromDB.
     */
    private String firstMedicineTime;
    
    private String secondMedicineTime;
    
    private String thirdMedicineTime;
    
    /**
     * 每次用药数量
     */
    private String numOfEachTime;
    
    //事件对应的系统的calendarId
    private long calendarId;
    
    //事件对应的系统的reminderId
    private long reminderId;
    
    /**
     * 唯一标识
     */
    private String id;

    /**
     * 该字段为该数据在本地DB中对应的存储ID
     */
    private int dbID;
    
    public RemindTakeMedicineEntity(){
    	
    }
    
    /**
     * Parses both dates through ConvertUtil.stringToDate and keeps only their millisecond values.
     * Only the first daily time is set here, so takeMedicineCycle stays -1 and the second and
     * third slots stay null.
     */
    public RemindTakeMedicineEntity(
    		String medicineName,
    		String startTakeMedicineDate, 
    		String endTakeMedicineDate,
    		int[] firstTakeMedicineTime,
    		String numOfEachTime,
    		int eatMedicineType
    		) {
    	this.medicineName = medicineName;
    	this.startTakeMedicineDate = ConvertUtil.stringToDate(startTakeMedicineDate).getTime();
    	this.endTakeMedicineDate = ConvertUtil.stringToDate(endTakeMedicineDate).getTime();
    	this.firstTakeMedicineTime = firstTakeMedicineTime;
    	this.numOfEachTime = numOfEachTime;
    	this.eatMedicineType = eatMedicineType;
    }

	public long getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(long calendarId) {
		this.calendarId = calendarId;
	}

	public long getReminderId() {
		return reminderId;
	}

	public void setReminderId(long reminderId) {
		this.reminderId = reminderId;
	}

	public int getEatMedicineType() {
		return eatMedicineType;
	}

	public void setEatMedicineType(int eatMedicineType) {
		this.eatMedicineType = eatMedicineType;
	}

	public String getMedicineName() {
		return medicineName;
	}
	
	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public int getTakeMedicineCycle() {
		return takeMedicineCycle;
	}

	public void setTakeMedicineCycle(int takeMedicineCycle) {
		this.takeMedicineCycle = takeMedicineCycle;
	}
	
	/**
	 * Maps takeMedicineCycle 0, 1 and 2 to the once, twice and three-times-a-day strings; -1 or
	 * any other value gives an empty string.
	 */
	public String getTakeMedicineCycleStr(Context context){
		String medicineCycle = "";
    	switch (takeMedicineCycle) {
			case 0:
				medicineCycle = context.getString(R.string.the_mediciation_cycle_one_time);
				break;
			case 1:
				medicineCycle = context.getString(R.string.the_mediciation_cycle_two_time);
				break;
			case 2:
				medicineCycle = context.getString(R.string.the_mediciation_cycle_three_time);
				break;
			default:
				break;
		}
    	return medicineCycle;
	}
	
	/**
	 * Returns the before-meal or after-meal text for those types. For UNLIMITED_TAB it sorts the
	 * set times and reports the earliest one still ahead of the current clock time. Any exception
	 * is printed and yields an empty string.
	 */
	public String getTakeMedicineTimeStr(Context context){
		String medicineTimeStr = "";
		try{
			switch (eatMedicineType) {
				case BEFORE_EAT_TAB:
					medicineTimeStr = context.getString(R.string.before_eat_take_medicine);
					break;
				case AFTER_EAT_TAB:
					medicineTimeStr = context.getString(R.string.after_eat_take_medicine);
					break;
				case UNLIMITED_TAB:{
					String firstTime = null;
					String secondTime = null;
					String thirdTime = null;
					
					if(firstTakeMedicineTime != null){
						// Zero-pads each part to two digits, e.g. {8, 5} becomes "08:05" while
						// {12, 30} stays "12:30"; with no first time set, a default text takes its
						// place.
						firstTime = String.format("%s:%s", 
								(firstTakeMedicineTime[0]>9) ? (firstTakeMedicineTime[0] + "") : ("0" + firstTakeMedicineTime[0]), 
								(firstTakeMedicineTime[1]>9) ? (firstTakeMedicineTime[1] + "") : ("0" + firstTakeMedicineTime[1]));
					}else{
						firstTime = context.getString(R.string.default_text_of_each_time);
					}
					if(secondTakeMedicineTime != null){
						String tempTime = String.format("%s:%s", 
								(secondTakeMedicineTime[0]>9)?(secondTakeMedicineTime[0] + ""):("0" + secondTakeMedicineTime[0]), 
								(secondTakeMedicineTime[1]>9)?(secondTakeMedicineTime[1] + ""):("0" + secondTakeMedicineTime[1]));
						// Keeps firstTime and secondTime in order: when compareShortTime(tempTime,
						// firstTime) is true, the new time moves ahead and the old first becomes
						// second.
						if(ConvertUtil.compareShortTime(tempTime, firstTime)){
							secondTime = firstTime;
							firstTime = tempTime;
						}else{
							secondTime = tempTime;
						}
					}
					if(thirdTakeMedicineTime != null){
						String tempTime = String.format("%s:%s", 
								(thirdTakeMedicineTime[0]>9)?(thirdTakeMedicineTime[0] + ""):("0" + thirdTakeMedicineTime[0]), 
								(thirdTakeMedicineTime[1]>9)?(thirdTakeMedicineTime[1] + ""):("0" + thirdTakeMedicineTime[1]));
						// Inserts the third time into the two already ordered and shifts later
						// entries down, so after this step first, second and third follow
						// compareShortTime's order.
						if(ConvertUtil.compareShortTime(tempTime, firstTime)){
							thirdTime = secondTime;
							secondTime = firstTime;
							firstTime = tempTime;
						}else if(ConvertUtil.compareShortTime(tempTime, secondTime)){
							thirdTime = secondTime;
							secondTime = tempTime;
						}else{
							thirdTime = tempTime;
						}
					}
					
					Date nowTime = new Date();
					// The current time is formatted without padding, e.g. 9:05 becomes "9:5", and
					// is then compared with the padded dose times.
					String nowTimeStr = String.format("%d:%d", nowTime.getHours(), nowTime.getMinutes());
					String nextRemindTakeMedicineTime = null;
					// Picks the first dose time, in order, for which compareShortTime(now, time)
					// is true; second and third are checked only when set.
					if(ConvertUtil.compareShortTime(nowTimeStr, firstTime)){
						
						nextRemindTakeMedicineTime = firstTime;
					}else if(secondTime != null && ConvertUtil.compareShortTime(nowTimeStr, secondTime)){
						
						nextRemindTakeMedicineTime = secondTime;
					}else if(thirdTime != null && ConvertUtil.compareShortTime(nowTimeStr, thirdTime)){
						
						nextRemindTakeMedicineTime = thirdTime;
					}
					
					// 今天的用药时间都已过，取第一次用药时间
					if(nextRemindTakeMedicineTime == null){
						
						nextRemindTakeMedicineTime = firstTime;
					}
					
					// Prefixes the chosen time with the next-dose label text.
					medicineTimeStr = String.format("%s%s", context.getString(R.string.the_next_time_of_take_medicine), nextRemindTakeMedicineTime);
				}
					break;
				default:
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return medicineTimeStr;
	}
	
	public int[] getFirstTakeMedicineTime() {
		return firstTakeMedicineTime;
	}

	public void setFirstTakeMedicineTime(int[] firstTakeMedicineTime) {
		this.firstTakeMedicineTime = firstTakeMedicineTime;
	}

	public int[] getSecondTakeMedicineTime() {
		return secondTakeMedicineTime;
	}

	public void setSecondTakeMedicineTime(int[] secondTakeMedicineTime) {
		this.secondTakeMedicineTime = secondTakeMedicineTime;
	}

	public int[] getThirdTakeMedicineTime() {
		return thirdTakeMedicineTime;
	}

	public void setThirdTakeMedicineTime(int[] thirdTakeMedicineTime) {
		this.thirdTakeMedicineTime = thirdTakeMedicineTime;
	}

	public String getNumOfEachTime() {
		return numOfEachTime;
	}

	public void setNumOfEachTime(String numOfEachTime) {
		this.numOfEachTime = numOfEachTime;
	}
	
	public long getStartTakeMedicineDate() {
		return startTakeMedicineDate;
	}
	
	public void setStartTakeMedicineDate(long startTakeMedicineDate) {
		this.startTakeMedicineDate =  startTakeMedicineDate;
	}

	public long getEndTakeMedicineDate() {
		return endTakeMedicineDate;
	}
	
	public void setEndTakeMedicineDate(long endTakeMedicineDate) {
		this.endTakeMedicineDate =  endTakeMedicineDate;
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getFirstMedicineTime() {
		return firstMedicineTime;
	}

	public void setFirstMedicineTime(String firstMedicineTime) {
		this.firstMedicineTime = firstMedicineTime;
	}	
	
	/**
	 * Writes each non-null array to its string field as "hour:minute" without padding, e.g. {8, 5}
	 * becomes "8:5"; a null array leaves the old string in place.
	 */
	public void updateToDB(){
		try{
			if(firstTakeMedicineTime != null){
				this.firstMedicineTime = String.format("%s:%s", firstTakeMedicineTime[0], firstTakeMedicineTime[1]);
			}
			if(secondTakeMedicineTime != null){
				this.secondMedicineTime = String.format("%s:%s", secondTakeMedicineTime[0], secondTakeMedicineTime[1]);
			}
			if(thirdTakeMedicineTime != null){
				this.thirdMedicineTime = String.format("%s:%s", thirdTakeMedicineTime[0], thirdTakeMedicineTime[1]);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the arrays from non-blank strings by splitting on ":", e.g. "8:5" gives {8, 5}. A
	 * string that fails to parse stops the remaining slots and leaves them as they were.
	 */
	public void updateFromDB(){
		try{
			String[] time = null;
			if(this.firstMedicineTime != null && this.firstMedicineTime.trim().length() > 0){
				time = this.firstMedicineTime.split(":");
				firstTakeMedicineTime = new int[]{Integer.valueOf(time[0]), Integer.valueOf(time[1])};
			}
			if(this.secondMedicineTime != null && this.secondMedicineTime.trim().length() > 0){
				time = this.secondMedicineTime.split(":");
				secondTakeMedicineTime = new int[]{Integer.valueOf(time[0]), Integer.valueOf(time[1])};
			}
			if(this.thirdMedicineTime != null && this.thirdMedicineTime.trim().length() > 0){
				time = this.thirdMedicineTime.split(":");
				thirdTakeMedicineTime = new int[]{Integer.valueOf(time[0]), Integer.valueOf(time[1])};
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public String getSecondMedicineTime() {
		return this.secondMedicineTime;
	}
	
	public void setSecondMedicineTime(String secondMedicineTime) {
		this.secondMedicineTime = secondMedicineTime;
	}
	
	public String getThirdMedicineTime() {
		return this.thirdMedicineTime;
	}
	
	public void setThirdMedicineTime(String thirdMedicineTime) {
		this.thirdMedicineTime = thirdMedicineTime;
	}

	public String getEventJson() {
		return eventJson;
	}

	public void setEventJson(String eventJson) {
		this.eventJson = eventJson;
	}

	
}
