/*
 * Carries one reported problem as a Serializable bean: sender id, name, date, description, an
 * audio reference, the isloacl flag and an array of file names. Fields start null or false and
 * change only through the setters, without validation.
 */
package com.renrinex.croplense.serialization;

import java.io.Serializable;

public class ProblemReported implements Serializable {

	/**
	 * A fixed version id, so stored instances stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String fromid;
	private String fromname;
	private String fromdate;
	private String fromdescr;
	private String fromaudio;
	private boolean isloacl;
	private String[] filenames;

	public boolean isIsloacl() {
		return isloacl;
	}

	public void setIsloacl(boolean isloacl) {
		this.isloacl = isloacl;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getFromname() {
		return fromname;
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller changing its elements changes this
	 * object.
	 */
	public String[] getFilenames() {
		return filenames;
	}

	public void setFilenames(String[] filenames) {
		this.filenames = filenames;
	}

	public void setFromname(String fromname) {
		this.fromname = fromname;
	}

	public String getFromdate() {
		return fromdate;
	}

	public void setFromdate(String fromdate) {
		this.fromdate = fromdate;
	}

	public String getFromdescr() {
		return fromdescr;
	}

	public void setFromdescr(String fromdescr) {
		this.fromdescr = fromdescr;
	}

	public String getFromaudio() {
		return fromaudio;
	}

	public void setFromaudio(String fromaudio) {
		this.fromaudio = fromaudio;
	}

}
