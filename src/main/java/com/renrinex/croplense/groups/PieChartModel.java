package com.renrinex.croplense.groups;

/**
 * 
 * Model Class of one member's total count within a group
 * 
 */
public class PieChartModel {

	int totalCount;
	String uid;
	String groupName;
	String userName;
	String phoneNo;

	public PieChartModel(int totalCount, String uid, String groupName,
			String userName, String phoneNo) {
		super();
		this.totalCount = totalCount;
		this.uid = uid;
		this.groupName = groupName;
		this.userName = userName;
		this.phoneNo = phoneNo;
	}
}
