package com.renrinex.croplense.groups;

/**
 * 
 * Model Class of one daily count, one row of Statistics
 * 
 */
public class StatisticsModel {

	/**
	 * All four values are kept as the Strings the server sent; date is yyyy-MM-dd.
	 */
	String GID;
	String UID;
	String date;
	String count;

	public StatisticsModel(String GID, String UID, String date, String count) {
		super();
		this.GID = GID;
		this.UID = UID;
		this.date = date;
		this.count = count;
	}
	public String getGID() {
		return GID;
	}
	public String getUID() {
		return UID;
	}
	public String getDate() {
		return date;
	}
	public String getCount() {
		return count;
	}
}
