package com.renrinex.contacts.picker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * Model Class of a contact the picker returns
 * 
 */
public class Contact implements Parcelable {

	/**
	 * required is false for a contact that was already chosen before the picker opened, so it is
	 * not offered again.
	 */
	String contactName;
	String contactNumber;
	boolean iConceptContact = false;
	boolean required = true;

	public Contact() {
		super();
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getContactNumber() {
		return contactNumber;
	}
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
	public boolean isiConceptContact() {
		return iConceptContact;
	}
	public void setiConceptContact(boolean iConceptContact) {
		this.iConceptContact = iConceptContact;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads.
		dest.writeString(contactName);
		dest.writeString(contactNumber);
		dest.writeByte((byte) (iConceptContact ? 1 : 0));
		dest.writeByte((byte) (required ? 1 : 0));
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

		@Override
		public Contact createFromParcel(Parcel source) {
			return new Contact(source);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	public Contact(Parcel in) {
		contactName = in.readString();
		contactNumber = in.readString();
		iConceptContact = (0 != in.readByte());
		required = (0 != in.readByte());
	}
}
