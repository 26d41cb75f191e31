package com.renrinex.croplense.groups;

/**
 * 
 * Model Class of a group member as listed: id, name, phone and the admin flag
 * 
 */
public class GroupMemberInfo {

	String id;
	String name;
	String phone;
	boolean isGroupAdmin;

	public GroupMemberInfo(String id, String name, String phone) {
		super();
		this.id = id;
		this.name = name;
		this.phone = phone;
	}
	public void setGroupAdmin(boolean isGroupAdmin) {
		this.isGroupAdmin = isGroupAdmin;
	}
}
