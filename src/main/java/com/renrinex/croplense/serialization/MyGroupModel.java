package com.renrinex.croplense.serialization;

/**
 * One contact or group row: id, shown name, phone number and the group id it belongs to
 * (-1 marks a single contact in the recipient pickers). The filter name is the text a list
 * filter matched on.
 */
public class MyGroupModel {
	private String id;
	private String name;
	private String number;
	private int gropid;
	private String filterName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getGropid() {
		return gropid;
	}

	public void setGropid(int gropid) {
		this.gropid = gropid;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}
}
