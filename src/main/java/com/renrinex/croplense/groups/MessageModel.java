/*
 * Holds one message for a group as three strings: the group ID, the text and after_reportId. They
 * are set through the three-argument constructor or the setters, and toString prints all three.
 */
package com.renrinex.croplense.groups;

/**
 * 
 * Model Class of Message
 *
 */
public class MessageModel {
	

	String groupID;
	String message;
	String after_reportId;
	 
	
	@Override
	public String toString() {
		return "MessageModel [groupID=" + groupID + ", message=" + message
				+ ", after_reportId=" + after_reportId + "]";
	}
	public MessageModel(String groupID, String message, String after_reportId) {
		super();
		this.groupID = groupID;
		this.message = message;
		this.after_reportId = after_reportId;
	}
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getAfter_reportId() {
		return after_reportId;
	}
	public void setAfter_reportId(String after_reportId) {
		this.after_reportId = after_reportId;
	}
	/**
	 * The no-argument form leaves all three fields null until the setters run.
	 */
	public MessageModel() {
		super();
		 
	}
	

}
