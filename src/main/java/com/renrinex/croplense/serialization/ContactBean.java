package com.renrinex.croplense.serialization;

/**
 * One row of the send-to list. isExpert() is true for a plain contact (no group id) and false
 * for an expert group, whose id and name are in expertid and expertname.
 */
public class ContactBean {
	private String name;
	private String contacnumber;
	private String expertid;
	private String expertname;
	private boolean expert;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContacnumber() {
		return contacnumber;
	}

	public void setContacnumber(String contacnumber) {
		this.contacnumber = contacnumber;
	}

	public String getExpertid() {
		return expertid;
	}

	public void setExpertid(String expertid) {
		this.expertid = expertid;
	}

	public String getExpertname() {
		return expertname;
	}

	public void setExpertname(String expertname) {
		this.expertname = expertname;
	}

	public boolean isExpert() {
		return expert;
	}

	public void setExpert(boolean expert) {
		this.expert = expert;
	}
}
