/*
 * Stores one account profile as a Realm row, with each field persisted as a column and reached
 * through a getter and setter pair. id is the primary key, so Realm refuses to insert a second row
 * with the same id and only lets an existing one be updated. On a managed instance Realm's
 * generated proxy overrides these accessors, so reads and writes must go through them, and setters
 * must run inside a write transaction. Never-set String fields read as null, while the numeric
 * fields read as zero.
 */
package com.alderen.mobile.android.fzzs.doctor.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A Realm row for the signed-in doctor's account, keyed by the doctor's id.
 */
public class AccountEntity extends RealmObject {

    /**
     * Realm indexes this key and keeps it unique across all account rows.
     */
    @PrimaryKey
    private String id;
    private String accountName;
    private String portraitUrl;
    private String portraitLocalPath;
    private String qrCodeUrl;
    private String hospital;
    private String hospitalId;
    private String department;
    private String departmentId;
    /**
     * Unlike hospitalId and departmentId, which are Strings and can be null, this is a primitive
     * int and reads as 0 when never set.
     */
    private int hospitalDepartmentId;
    /**
     * Stored as plain ints, so an unset title or sex cannot be told apart from a stored 0.
     */
    private int title;
    private int sex;
    private String phoneNum;
    private String email;
    private String inviteCode;
    private String password;
    /**
     * A primitive long, so a row that never stored a value reads 0 rather than null.
     */
    private long lastloginTime;
    /**
     * Kept as a double, so amounts are binary floating point and may not hold decimal fractions
     * exactly.
     */
    private double coins;

    public String getId() {
        return id;
    }

    /**
     * Realm refuses to change the primary key of an instance that is already managed, so this only
     * takes effect before the object is first stored.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * The getters return null for a String column that was never set, so callers must handle that
     * case.
     */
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

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public int getHospitalDepartmentId() {
        return hospitalDepartmentId;
    }

    public void setHospitalDepartmentId(int hospitalDepartmentId) {
        this.hospitalDepartmentId = hospitalDepartmentId;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLastloginTime() {
        return lastloginTime;
    }

    public void setLastloginTime(long lastloginTime) {
        this.lastloginTime = lastloginTime;
    }

    /**
     * Returns 0 for a row whose coins were never stored.
     */
    public double getCoins() {
        return coins;
    }

    public void setCoins(double coins) {
        this.coins = coins;
    }
}
