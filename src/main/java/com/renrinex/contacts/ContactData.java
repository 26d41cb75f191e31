package com.renrinex.contacts;

/**
 * 
 * Model Class of a contact row: an app user among the contacts, or a member of a group
 * 
 */
public class ContactData {

	/**
	 * Number of contacts ticked in the picker at the moment.
	 */
	public static int contactsSelected = 0;

	public String id;
	public String firstname;
	public String displayName;
	public String phoneNmb;
	/**
	 * "" rather than null, because the picker row prints it after the number.
	 */
	public String email = "";
	public boolean checked = false;

	boolean isCropLenseAccount = false;
	boolean isGroupAdmin = false;
	/**
	 * "total,seen,unseen,maxDate,reportedBy,comments" of the lenses shared with this contact, or
	 * null when there are none.
	 */
	String lenseInfo;

	public ContactData() {
		super();
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPhoneNmb() {
		return phoneNmb;
	}
	public void setPhoneNmb(String phoneNmb) {
		this.phoneNmb = phoneNmb;
	}
	public boolean isCropLenseAccount() {
		return isCropLenseAccount;
	}
	public void setCropLenseAccount(boolean isCropLenseAccount) {
		this.isCropLenseAccount = isCropLenseAccount;
	}
	public String getLenseInfo() {
		return lenseInfo;
	}
	public void setLenseInfo(String lenseInfo) {
		this.lenseInfo = lenseInfo;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean isGroupAdmin() {
		return isGroupAdmin;
	}
	public void setGroupAdmin(boolean isGroupAdmin) {
		this.isGroupAdmin = isGroupAdmin;
	}
}
