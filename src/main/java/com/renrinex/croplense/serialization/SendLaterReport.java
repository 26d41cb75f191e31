/*
 * Serializable record of a report held for sending later: the user id, an attached file, a
 * description, the chosen experts and contacts with their display names, crop details, and GPS
 * coordinates as strings. All fields start null and are set through setters without checks.
 * toString lists every field except contactNames and expertNames.
 */
package com.renrinex.croplense.serialization;

import java.io.File;
import java.io.Serializable;

public class SendLaterReport implements Serializable {

	/**
	 * An explicit version id; keeping it unchanged lets earlier saved instances deserialize while
	 * the field layout remains compatible.
	 */
	private static final long serialVersionUID = 3670621596193967524L;
	private String userId;
	/**
	 * A java.io.File is Serializable and stores its path, so serializing this object records where
	 * the file is, not its contents.
	 */
	private File filename;
	private String reportdescr;
	private String expert;
	private String contact;
	private String crop;
	private String soil;
	private String irrigation;
	private String prority;
	private String severity;
	private String season;
	
	/**
	 * Display names kept beside the expert and contact values; they do not appear in the toString
	 * output.
	 */
	private String contactNames;
	private String expertNames;
	
	
	
	
	
	public String getContactNames() {
		return contactNames;
	}

	public void setContactNames(String contactNames) {
		this.contactNames = contactNames;
	}

	public String getExpertNames() {
		return expertNames;
	}

	public void setExpertNames(String expertNames) {
		this.expertNames = expertNames;
	}

	/**
	 * The coordinates are declared after the name accessors but are ordinary fields, held as
	 * strings rather than numbers.
	 */
	private String latitude;
	private String longitude;

	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public File getFilename() {
		return filename;
	}

	public void setFilename(File filename) {
		this.filename = filename;
	}

	public String getReportdescr() {
		return reportdescr;
	}

	public void setReportdescr(String reportdescr) {
		this.reportdescr = reportdescr;
	}

	public String getExpert() {
		return expert;
	}

	/**
	 * The setter is named setExperts while the getter is getExpert; both work on the single expert
	 * field.
	 */
	public void setExperts(String expert) {
		this.expert = expert;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCrop() {
		return crop;
	}

	public void setCrop(String crop) {
		this.crop = crop;
	}

	public String getSoil() {
		return soil;
	}

	public void setSoil(String soil) {
		this.soil = soil;
	}

	public String getIrrigation() {
		return irrigation;
	}

	public void setIrrigation(String irrigation) {
		this.irrigation = irrigation;
	}

	public String getPrority() {
		return prority;
	}

	public void setPrority(String prority) {
		this.prority = prority;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "SendLaterReport [userId=" + userId + ", filename=" + filename
				+ ", reportdescr=" + reportdescr + ", expert=" + expert
				+ ", contact=" + contact + ", crop=" + crop + ", soil=" + soil
				+ ", irrigation=" + irrigation + ", prority=" + prority
				 + ", severity=" + severity + ", season="
				+ season + ", latitude=" + latitude + ", longitude="
				+ longitude + "]";
	}

}
