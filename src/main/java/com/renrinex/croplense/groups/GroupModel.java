/*
 * Holds one group's identity, name, description, logo and thumbnail, creator, visibility and image
 * flags, member and admin contacts, and info text as plain fields, and carries them between
 * Android components as a Parcelable. writeToParcel writes eleven values in a fixed order: nine
 * strings and two flag bytes. readFromParcel reads them back in that same order, and it is reached
 * through CREATOR and the Parcel constructor. Adding, removing or moving a field needs the same
 * change in both methods, or every later value is read into the wrong field.
 */
package com.renrinex.croplense.groups;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * Model Class Of Group
 * 
 */
public class GroupModel implements Parcelable {
	
	/**
	 * Fields are package-private, so classes in this package can read and set them directly
	 * without the accessors.
	 */
	String 	groupID;
	String 	groupName;
	String 	groupDescription;
	String 	groupLogo;
	String 	groupCreatedBy;
	boolean isPublic =false;
	boolean isImageSet =false;
	
	String contacts;
	String adminContacts;
	String groupInfo;
	/**
	 * The field name is capitalized, so setLogoThumb assigns it without this.
	 */
	String LogoThumb;
	
	
	
	public String getLogoThumb() {
		return LogoThumb;
	}
	public void setLogoThumb(String logoThumb) {
		LogoThumb = logoThumb;
	}
	public String getAdminContacts() {
		return adminContacts;
	}
	public void setAdminContacts(String adminContacts) {
		this.adminContacts = adminContacts;
	}
	public String getGroupInfo() {
		return groupInfo;
	}
	public void setGroupInfo(String groupInfo) {
		this.groupInfo = groupInfo;
	}
	
	public boolean isImageSet() {
		return isImageSet;
	}
	public void setImageSet(boolean isImageSet) {
		this.isImageSet = isImageSet;
	}
	public GroupModel() {
		super();
	}
	
	/**
	 * Leaves groupCreatedBy, LogoThumb, groupInfo and adminContacts null and isImageSet false;
	 * those must be filled through their setters.
	 */
	public GroupModel(String groupID, String groupName,
			String groupDescription, String groupLogo, boolean isPublic,
			String contacts) {
		super();
		this.groupID = groupID;
		this.groupName = groupName;
		this.groupDescription = groupDescription;
		this.groupLogo = groupLogo;
		this.isPublic = isPublic;
		this.contacts = contacts;
	}
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupDescription() {
		return groupDescription;
	}
	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}
	public String getGroupLogo() {
		return groupLogo;
	}
	public void setGroupLogo(String groupLogo) {
		this.groupLogo = groupLogo;
	}
	public boolean isPublic() {
		return isPublic;
	}
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
	public String getContacts() {
		return contacts;
	}
	public void setContacts(String contacts) {
		this.contacts = contacts;
	}
	public String getGroupCreatedBy() {
		return groupCreatedBy;
	}
	public void setGroupCreatedBy(String groupCreatedBy) {
		this.groupCreatedBy = groupCreatedBy;
	}
	/**
	 * Covers only six of the eleven fields; the thumbnail, creator, image flag, info and admin
	 * contacts are not printed.
	 */
	@Override
	public String toString() {
		return "GroupModel [groupID=" + groupID + ", groupName=" + groupName
				+ ", groupDescription=" + groupDescription + ", groupLogo="
				+ groupLogo + ", isPublic=" + isPublic + ", contacts="
				+ contacts + "]";
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupID);
		dest.writeString(groupName);
		dest.writeString(groupDescription);
		dest.writeString(groupLogo);
		dest.writeString(LogoThumb);
		// Each boolean travels as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (isPublic ? 1 : 0));
		dest.writeString(contacts);
		dest.writeString(groupCreatedBy);
		dest.writeByte((byte) (!isImageSet ? 0 : 1));
		dest.writeString(groupInfo);
		dest.writeString(adminContacts);
	}

	
	/**
	 * Android looks up this static field by the name CREATOR when it rebuilds a GroupModel from a
	 * Parcel. It is declared with the raw Creator type.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		
		@Override
		public GroupModel createFromParcel(Parcel source) {
			return new GroupModel(source);
		}

		@Override
		public GroupModel[] newArray(int size) {

			return new GroupModel[size];
		}
	};
	
	public GroupModel(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		 groupID = in.readString();
	 	 groupName = in.readString();
	 	 groupDescription = in.readString();
	 	 groupLogo = in.readString();
	 	 LogoThumb = in.readString();
	 	 // Any nonzero byte reads back as true.
	 	 isPublic = (0 != in.readByte()) ;
	 	 contacts = in.readString();
	 	 groupCreatedBy = in.readString();
		 isImageSet = (0 != in.readByte());
		 groupInfo = in.readString();
		 adminContacts = in.readString();
	}
}
