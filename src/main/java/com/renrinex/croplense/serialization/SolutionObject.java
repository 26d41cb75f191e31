/*
 * Holds one solution as a mutable bean with a plain getter and setter for each field; no setter
 * checks, converts or rejects its value.
 */
package com.renrinex.croplense.serialization;

/**
 * One solution posted to a report: ids, who posted it and when, the text or the audio/video
 * path, and its seen status.
 */
public class SolutionObject {
	/**
	 * The four int ids read 0 until set, so 0 cannot be told apart from an id that was never
	 * assigned.
	 */
	private int groupId;
	private int reportID;
	private int solutionId;
	private int solutionReportedTo;
	/**
	 * The string fields stay null until their setter is called, so any reader must allow for null.
	 */
	private String reportedBy;
	private String solution;
	/**
	 * Date and time are kept as two separate, unparsed strings; their format is whatever the
	 * caller stored.
	 */
	private String solvedDate;
	private String solvedTime;
	/**
	 * Audio and video paths sit beside the text solution; this class does not require only one of
	 * the three to be set.
	 */
	private String solutionAudioPath;
	private String solutionVideoPath;
	/**
	 * Two status strings are kept apart, and this class gives neither of them a fixed set of
	 * values.
	 */
	private String PDAUpdatedStatus;
	private String solutionStatus;
	private String userId;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getReportID() {
		return reportID;
	}

	public void setReportID(int reportID) {
		this.reportID = reportID;
	}

	public int getSolutionId() {
		return solutionId;
	}

	public void setSolutionId(int solutionId) {
		this.solutionId = solutionId;
	}

	public int getSolutionReportedTo() {
		return solutionReportedTo;
	}

	public void setSolutionReportedTo(int solutionReportedTo) {
		this.solutionReportedTo = solutionReportedTo;
	}

	public String getReportedBy() {
		return reportedBy;
	}

	public void setReportedBy(String reportedBy) {
		this.reportedBy = reportedBy;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getSolvedDate() {
		return solvedDate;
	}

	public void setSolvedDate(String solvedDate) {
		this.solvedDate = solvedDate;
	}

	public String getSolvedTime() {
		return solvedTime;
	}

	public void setSolvedTime(String solvedTime) {
		this.solvedTime = solvedTime;
	}

	public String getSolutionAudioPath() {
		return solutionAudioPath;
	}

	public void setSolutionAudioPath(String solutionAudioPath) {
		this.solutionAudioPath = solutionAudioPath;
	}

	public String getSolutionVideoPath() {
		return solutionVideoPath;
	}

	public void setSolutionVideoPath(String solutionVideoPath) {
		this.solutionVideoPath = solutionVideoPath;
	}

	public String getPDAUpdatedStatus() {
		return PDAUpdatedStatus;
	}

	public void setPDAUpdatedStatus(String PDAUpdatedStatus) {
		this.PDAUpdatedStatus = PDAUpdatedStatus;
	}

	public String getSolutionStatus() {
		return solutionStatus;
	}

	public void setSolutionStatus(String solutionStatus) {
		this.solutionStatus = solutionStatus;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
