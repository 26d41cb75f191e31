/*
 * Bean describing one problem report: sender, ids, flags, URLs, description, date, images and crop
 * details such as soil, irrigation, season, priority and severity. It is not Serializable. Every
 * String field starts as an empty string rather than null, the boolean starts false, and the two
 * lists start null until a setter supplies them.
 */
package com.renrinex.croplense.serialization;

import java.util.ArrayList;

public class ReportingModel {
	private String userid = "";
	private String username = "";
	private String problemid = "";
	/**
	 * Flags such as isaudio, isbookmak and readunread are stored as strings, so callers compare
	 * text values rather than booleans; each defaults to an empty string.
	 */
	private String isaudio = "";
	private String isbookmak = "";
	private String audioname = "";
	/**
	 * Both lists stay null until set, so getImages and getImageDetails can return null on a new
	 * object.
	 */
	private ArrayList<String> images;
	private String offlineurl = "";
    private String onlineurl = "";
    private String problemdesc = "";
    private String date = "";
    private ArrayList<FileDetails> imageDetails;
    private String thumbImage = "";
    private String cropname = "";
    private String soilname = "";
    private String irrigation = "";
    private String season = "";
    private String priority = "";
    private String severity = "";
    private String readunread = "";
    /**
     * The accessors for this field are named isSharing and setSharing, the bean-style pair for a
     * boolean property named sharing.
     */
    private boolean isSharing = false;
    
	public boolean isSharing() {
		return isSharing;
	}

	public void setSharing(boolean isSharing) {
		this.isSharing = isSharing;
	}

	public String getThumbImage() {
		return thumbImage;
	}

	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}

	public String getCropname() {
		return cropname;
	}

	public void setCropname(String cropname) {
		this.cropname = cropname;
	}

	public String getSoilname() {
		return soilname;
	}

	public void setSoilname(String soilname) {
		this.soilname = soilname;
	}

	public String getIrrigation() {
		return irrigation;
	}

	public void setIrrigation(String irrigation) {
		this.irrigation = irrigation;
	}

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	
    
    /**
     * Returns the list given to setImageDetails itself, so edits through either reference affect
     * this object.
     */
    public ArrayList<FileDetails> getImageDetails() {
		return imageDetails;
	}
    
    public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getProblemdesc() {
		return problemdesc;
	}

	public void setProblemdesc(String problemdesc) {
		this.problemdesc = problemdesc;
	}

	public void setImageDetails(ArrayList<FileDetails> imageDetails) {
		this.imageDetails = imageDetails;
	}
	
	public String getOfflineurl() {
		return offlineurl;
	}

	public void setOfflineurl(String offlineurl) {
		this.offlineurl = offlineurl;
	}

	public String getOnlineurl() {
		return onlineurl;
	}

	public void setOnlineurl(String onlineurl) {
		this.onlineurl = onlineurl;
	}
	
	

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getProblemid() {
		return problemid;
	}

	public void setProblemid(String problemid) {
		this.problemid = problemid;
	}

	public String getIsaudio() {
		return isaudio;
	}

	public void setIsaudio(String isaudio) {
		this.isaudio = isaudio;
	}

	public String getIsbookmak() {
		return isbookmak;
	}

	public void setIsbookmak(String isbookmak) {
		this.isbookmak = isbookmak;
	}

	public String getAudioname() {
		return audioname;
	}

	public void setAudioname(String audioname) {
		this.audioname = audioname;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	/**
	 * Stores the caller's list as is; passing null puts the field back in its initial null state.
	 */
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public String getReadunread() {
		return readunread;
	}

	public void setReadunread(String readunread) {
		this.readunread = readunread;
	}

}
