package com.renrinex.croplense.groups;

/**
 * 
 * Model Class of a Group Member, one row of tblGroupMembers
 * 
 */
public class GroupMemberModel {

	/**
	 * active is true for a current member; the exit date stays "" until the member leaves.
	 */
	int userID;
	int groupID;
	boolean isGroupAdmin;
	String joinDate;
	String exitDate;
	boolean active;
	String userName;
	String mobileNumber;

	public GroupMemberModel(int userID, int groupID, boolean isGroupAdmin,
			String joinDate, String exitDate, boolean active, String userName,
			String mobileNumber) {
		super();
		this.userID = userID;
		this.groupID = groupID;
		this.isGroupAdmin = isGroupAdmin;
		this.joinDate = joinDate;
		this.exitDate = exitDate;
		this.active = active;
		this.userName = userName;
		this.mobileNumber = mobileNumber;
	}
	public int getUserID() {
		return userID;
	}
	public int getGroupID() {
		return groupID;
	}
	public boolean isGroupAdmin() {
		return isGroupAdmin;
	}
	public String getJoinDate() {
		return joinDate;
	}
	public String getExitDate() {
		return exitDate;
	}
	public String getUserName() {
		return userName;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
}
