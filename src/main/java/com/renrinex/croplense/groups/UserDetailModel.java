package com.renrinex.croplense.groups;

/**
 * 
 * Model Class of an app user among the contacts, one row of tblUserDetails
 * 
 */
public class UserDetailModel {

	String userId;
	String userName;
	String mobile;

	public UserDetailModel(String userId, String userName, String mobile) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.mobile = mobile;
	}
	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public String getMobile() {
		return mobile;
	}
}
