package com.renrinex.homepage;

/**
 * 
 * Model Class of a share target: a contact or a group, with its id, name and e-mail
 * 
 */
public class SharedContactModel {

	String id;
	String name;
	String emailId;

	public SharedContactModel() {
		super();
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
}
