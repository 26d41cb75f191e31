/*
 * Holds one link from a user to a manager: the user's id (UID), the manager's id (MID), and the
 * user's name and phone, all Strings set once at construction. toString prints all four fields on
 * one line.
 */
package com.renrinex.croplense.groups;

/**
 * 
 * Model Class of a user and his manager, one row of HierarchyTable
 * 
 */
public class HierarchyModel {

	String UID;
	String MID;
	String userName;
	String phoneNo;

	public HierarchyModel(String UID, String MID, String userName, String phoneNo) {
		super();
		this.UID = UID;
		this.MID = MID;
		this.userName = userName;
		this.phoneNo = phoneNo;
	}
	public String getUID() {
		return UID;
	}
	public String getMID() {
		return MID;
	}
	public String getUserName() {
		return userName;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	@Override
	public String toString() {
		return "HierarchyModel [UID=" + UID + ", MID=" + MID + ", userName="
				+ userName + ", phoneNo=" + phoneNo + "]";
	}
}
