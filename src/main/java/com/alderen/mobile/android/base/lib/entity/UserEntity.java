/*
 * Holds a user's profile, login state and session in a Serializable object, with column names for
 * id, phone number and password. Each of the three constructors fills a different subset of
 * fields: a basic profile, login credentials, or a doctor card with hospital, QR code and
 * assistant owner. Fields left out keep Java defaults (null, 0, false). getPortraitUrlForDownLoad
 * turns a stored portrait path into a full address on a fixed server.
 */
package com.alderen.mobile.android.base.lib.entity;

import java.io.Serializable;

/**
 * Serializable, so every non-transient field, including password and sessionId, goes into the
 * serialized form.
 */
public class UserEntity implements Serializable {

	public static final String DB_ID = "id";

	public static final String DB_PHONENUM = "phoneNum";

	public static final String DB_PASSWORD = "password";

	/** 数据库使用 **/
	private int dbID;

	/**
	 * Becomes true only through the second constructor or setLogin.
	 */
	private boolean isLogin = false;

	/** 会话ID,多次登录可能这个ID可能会不一样 **/
	private String sessionId;

	/** 用户ID **/
	private String id;

	/** 昵称 **/
	private String nickname;

	/** 1:医生; 2:病人 **/
	private int userRole;

	/** 手机号 **/
	private String phoneNum;

	/** 性别 **/
	private int sex;

	/** 年龄 **/
	private int age;

	/** 头像URL 可能存在不是Url地址的，比如去空间的性息，可能直接就是"/upload/image/imageName" **/
	private String portraitUrl;

	/** 头像本地 **/
	private String portraitLocalPath;

	/** 密码 **/
	private String password;

	/** 二维码URL **/
	private String qrCodeUrl;
	/** 二维码本地 **/
	private String qrCodeLocalPath;

	/** 医院 **/
	private String hospital;

	/** 科室名称 **/
	private String department;

	/** 医生所属助理 **/
	private int owner;// =2 所属功能小助手，=3所属主要功能不涉及小助手

	public UserEntity() {
		super();
	}

	/**
	 * Profile constructor: password, sessionId, hospital data and the QR code fields stay null,
	 * and isLogin stays false.
	 */
	public UserEntity(String id, String nickname, int userRole, String phoneNum,
			int sex, int age, String portraitUrl, String portraitLocalPath) {
		super();
		this.id = id;
		this.nickname = nickname;
		this.userRole = userRole;
		this.phoneNum = phoneNum;
		this.sex = sex;
		this.age = age;
		this.portraitUrl = portraitUrl;
		this.portraitLocalPath = portraitLocalPath;
	}

	/**
	 * Login constructor: the only one that sets password and isLogin; sex and age stay 0.
	 */
	public UserEntity(String id, String nickname, int userRole,
			String phoneNum, String password, String portraitLocalPath,boolean isLogin) {
		super();
		this.id = id;
		this.nickname = nickname;
		this.userRole = userRole;
		this.phoneNum = phoneNum;
		this.password = password;
		this.portraitLocalPath = portraitLocalPath;
		this.isLogin = isLogin;
	}

	/**
	 * Doctor card constructor: userRole stays 0, which is neither of the documented roles 1 or 2.
	 */
	public UserEntity(String id, String nickname, String qrCodeUrl,String qrCodeLocalPath,
			String hospital, String department, String portraitUrl,
			String portraitLocalPath, int owner) {
		super();
		this.id = id;
		this.nickname = nickname;
		this.qrCodeUrl = qrCodeUrl;
		this.qrCodeLocalPath = qrCodeLocalPath;
		this.hospital = hospital;
		this.department = department;
		this.portraitUrl = portraitUrl;
		this.portraitLocalPath = portraitLocalPath;
		this.owner = owner;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getUserRole() {
		return userRole;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getPortraitLocalPath() {
		return portraitLocalPath;
	}

	public void setPortraitLocalPath(String portraitLocalPath) {
		this.portraitLocalPath = portraitLocalPath;
	}

	public String getPortraitUrlForDownLoad() {
		if (portraitUrl != null && portraitUrl.contains("http://")) {
			return portraitUrl;
		} else if (portraitUrl != null) {
			return String.format("%s%s", "http://office.example:8855/",
					portraitUrl);
		} else {
			return "";
		}
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getQrCodeUrl() {
		return qrCodeUrl;
	}

	public void setQrCodeUrl(String qrCodeUrl) {
		this.qrCodeUrl = qrCodeUrl;
	}

	public String getQrCodeLocalPath() {
		return qrCodeLocalPath;
	}

	public void setQrCodeLocalPath(String qrCodeLocalPath) {
		this.qrCodeLocalPath = qrCodeLocalPath;
	}

	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * Touches only the flag; sessionId and password are left as they are.
	 */
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

}
