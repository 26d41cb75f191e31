package com.renrinex.croplense.serialization;

/**
 * One entry of a lookup list (crop, soil, season, ...): its numeric id and shown name.
 */
public class FieldTypes {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
