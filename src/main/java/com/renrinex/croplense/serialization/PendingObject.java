package com.renrinex.croplense.serialization;

/**
 * One pending (not yet sent) report: its folder id, the shown name (formatted date) and the
 * folder path.
 */
public class PendingObject {
	private String id;
	private String name;
	private String path;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
