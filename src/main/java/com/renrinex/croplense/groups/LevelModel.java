/*
 * Carries one user's row of level data: integer user, manager and level numbers, a name and a
 * phone string, and three counts held as strings rather than numbers. Objects are filled by one of
 * three constructors or by setters. Apart from toString, the class has no behaviour.
 */
package com.renrinex.croplense.groups;

/**
 * 
 * Model Class of Level Model
 * 
 */
public class LevelModel {

	int userID;
	int managerID;
	int level;
	String uName;
	String uPhone;
	/**
	 * The three counts are strings, so a caller must parse them before doing any arithmetic.
	 */
	String individual_count;
	String levelCount;
	String inner_Count;
	 
	 
	
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getManagerID() {
		return managerID;
	}
	public void setManagerID(int managerID) {
		this.managerID = managerID;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getuName() {
		return uName;
	}
	public void setuName(String uName) {
		this.uName = uName;
	}
	public String getuPhone() {
		return uPhone;
	}
	public void setuPhone(String uPhone) {
		this.uPhone = uPhone;
	}
	public String getIndividual_count() {
		return individual_count;
	}
	public void setIndividual_count(String individual_count) {
		this.individual_count = individual_count;
	}
	public String getLevelCount() {
		return levelCount;
	}
	public void setLevelCount(String levelCount) {
		this.levelCount = levelCount;
	}
	public String getInner_Count() {
		return inner_Count;
	}
	public void setInner_Count(String inner_Count) {
		this.inner_Count = inner_Count;
	}
	public LevelModel(int userID, int managerID, int level, String uName,
			String uPhone, String individual_count, String levelCount,
			String inner_Count) {
		super();
		this.userID = userID;
		this.managerID = managerID;
		this.level = level;
		this.uName = uName;
		this.uPhone = uPhone;
		this.individual_count = individual_count;
		this.levelCount = levelCount;
		this.inner_Count = inner_Count;
	}
	/**
	 * Leaves the ints at 0 and every string null.
	 */
	public LevelModel() {
		super();
		 
	}
	/**
	 * Sets six fields and leaves levelCount and inner_Count null, which toString prints as "null".
	 */
	public LevelModel(int userID, int managerID, int level, String uName,String uPhone, String individual_count) {
		super();
		this.userID = userID;
		this.managerID = managerID;
		this.level = level;
		this.uName = uName;
		this.uPhone = uPhone;
		this.individual_count = individual_count;
	}
	/**
	 * Lists all eight fields, including any that are still null.
	 */
	@Override
	public String toString() {
		return "LevelModel [userID=" + userID + ", managerID=" + managerID
				+ ", level=" + level + ", uName=" + uName + ", uPhone="
				+ uPhone + ", individual_count=" + individual_count
				+ ", levelCount=" + levelCount + ", inner_Count=" + inner_Count
				+ "]";
	}
	
	
}
