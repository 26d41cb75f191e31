/*
 * Serializable bean for a reply to a problem: who replied, when, a text description and the reply
 * audio as raw bytes.
 */
package com.renrinex.croplense.serialization;

import java.io.Serializable;

public class ProblemResponseModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String replyfrom;
	private String replydate;
	private String replydescrption;
	/**
	 * Holds the audio bytes directly, so the whole clip is written out when the object is
	 * serialized; the setter keeps the caller's array without copying it.
	 */
	private byte[] replyaudio;

	public String getReplyfrom() {
		return replyfrom;
	}

	public void setReplyfrom(String replyfrom) {
		this.replyfrom = replyfrom;
	}

	public String getReplydate() {
		return replydate;
	}

	public void setReplydate(String replydate) {
		this.replydate = replydate;
	}

	public String getReplydescrption() {
		return replydescrption;
	}

	public void setReplydescrption(String replydescrption) {
		this.replydescrption = replydescrption;
	}

	public byte[] getReplyaudio() {
		return replyaudio;
	}

	public void setReplyaudio(byte[] replyaudio) {
		this.replyaudio = replyaudio;
	}

}
