/*
 * Holds the parts of a server result: error text, status code, message, a response flag and
 * content. A new instance starts with status 200 and content "NOCONTENT".
 */
package com.renrinex.croplense.server;

public class ServerReturn {

	private String ERROR = "VALID";
	private int STATUSCODE = 200;
	private String STATUSMESSAGE = "INVALID";
	private boolean RESPONSE = false;
	private String CONTENT = "NOCONTENT";

	public ServerReturn() {

	}

	/**
	 * Validity depends only on the status code being 200. ERROR, STATUSMESSAGE and RESPONSE are
	 * not checked.
	 */
	public boolean isValid() {

		return STATUSCODE == 200;
	}

	public String getERROR() {
		return ERROR;
	}

	public void setERROR(String eRROR) {
		ERROR = eRROR;
	}

	public int getSTATUSCODE() {
		return STATUSCODE;
	}

	public void setSTATUSCODE(int sTATUSCODE) {
		STATUSCODE = sTATUSCODE;
	}

	public String getSTATUSMESSAGE() {
		return STATUSMESSAGE;
	}

	public void setSTATUSMESSAGE(String sTATUSMESSAGE) {
		STATUSMESSAGE = sTATUSMESSAGE;
	}

	public boolean isRESPONSE() {
		return RESPONSE;
	}

	public void setRESPONSE(boolean rESPONSE) {
		RESPONSE = rESPONSE;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	/**
	 * Returns only the content, so printing or concatenating the object yields its body.
	 */
	@Override
	public String toString() {

		return CONTENT;
	}

}
