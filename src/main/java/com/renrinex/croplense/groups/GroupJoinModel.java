package com.renrinex.croplense.groups;

/**
 * 
 * Model Class of a Group Join Request, one row of tbl_GroupJoinRequests
 * 
 */
public class GroupJoinModel {

	/**
	 * groupName and id are filled only when the request is read back from the table.
	 */
	String userId;
	String userName;
	String userMobile;
	String groupId;
	String profId;
	String reason;
	String groupName;
	String id;

	public GroupJoinModel(String userId, String userName, String userMobile,
			String groupId, String profId, String reason) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.userMobile = userMobile;
		this.groupId = groupId;
		this.profId = profId;
		this.reason = reason;
	}
	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserMobile() {
		return userMobile;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getProfId() {
		return profId;
	}
	public String getReason() {
		return reason;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setId(String id) {
		this.id = id;
	}
}
