package com.renrinex.croplense.groups;

/**
 * 
 * Model Class of a group that has statistics, one row of GroupNames
 * 
 */
public class GroupStatsModel {

	int groupId;
	String groupName;

	public GroupStatsModel(int groupId, String groupName) {
		super();
		this.groupId = groupId;
		this.groupName = groupName;
	}
	public int getGroupId() {
		return groupId;
	}
	public String getGroupName() {
		return groupName;
	}
}
