package com.renrinex.croplense.async;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.json.JSONArray;

/**
 * The Class GetLensesAndMappings.
 */
public class GetLensesAndMappings extends AsyncTask<Void, Void, String> {

	/** The URL. */
	private String URL;

	/** The objdb. */
	private DataBaseHandler objDB;

	/** The ctx. */
	private Context ctx;

	/** The activity. */
	private Activity activity;

	/** The user id. */
	String userId;

	/** The report id. */
	String reportId;

	/** The request type. */
	String requestType;

	/** The MINMAX. */
	private String MINMAX;

	/** The Whose: "Mine" for the user's own lens, "Others" for any other; set per report. */
	private String Whose;

	/** The oncompletelistener. */
	private OnCompleteListener oncompletelistener;

	/** The util. */
	Util util = new Util();

	/** The shared type id. */
	int shareTypeId;

	/** The which id. */
	String whichId;

	/** The composed by me. */
	boolean composedByMe = false;

	/**
	 * Instantiates a new gets the lenses and mappings.
	 * 
	 * @param act
	 *            the act
	 * @param listener
	 *            the listener
	 * @param url
	 *            the url
	 * @param userid
	 *            the userid
	 * @param reportid
	 *            the reportid
	 * @param requesttype
	 *            the requesttype
	 * @param shareTypeId
	 *            the share type id
	 * @param whichId
	 *            the which id
	 */
	public GetLensesAndMappings(Activity act, OnCompleteListener listener, String url, String userid, String reportid,
			String requesttype, int shareTypeId, String whichId) {
		ctx = act;
		activity = act;
		URL = url;
		userId = userid;
		reportId = reportid;
		requestType = requesttype;
		oncompletelistener = listener;
		this.shareTypeId = shareTypeId;
		this.whichId = whichId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * Checks if is composed by me.
	 * 
	 * @return true, if is composed by me
	 */
	public boolean isComposedByMe() {
		return composedByMe;
	}

	/**
	 * Returns a numeric id as it is and quotes any other value as an SQL string literal.
	 * 
	 * @param value
	 *            the value
	 * @return the SQL literal
	 */
	private static String sqlValue(String value) {
		// A value of only digits with an optional leading minus goes in unquoted; anything else is
		// escaped as a string literal. Example: "42" gives 42, "R-7" gives 'R-7'. A null value
		// throws from matches.
		return value.matches("-?\\d+") ? value : DatabaseUtils.sqlEscapeString(value);
	}

	/**
	 * Sets the composed by me.
	 * 
	 * @param composedByMe
	 *            the new composed by me
	 */
	public void setComposedByMe(boolean composedByMe) {
		this.composedByMe = composedByMe;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(Void... params) {
		String response = null;

		// When offline no request is made and the response stays null, so onPostExecute writes
		// nothing and the listener gets null.
		if (Util.isOnline(ctx)) {
			WebService webServices = WebService.getInstance();

			// A zero shareTypeId sends uid with no value ("...&uid=&res=..."); any other value is
			// sent as the number ("...&uid=3&res=...").
			if (shareTypeId == 0) {
				response = webServices.sendGetRequest(URL + "?" + "id=" + userId + "&" + "no=" + reportId + "&" + "q="
						+ requestType + "&" + "uid=" + "&res=" + whichId);
			} else {
				response = webServices.sendGetRequest(URL + "?" + "id=" + userId + "&" + "no=" + reportId + "&" + "q="
						+ requestType + "&" + "uid=" + shareTypeId + "&res=" + whichId);
			}
			if (isCancelled()) {
			}

		}
		return response;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		// A null result writes nothing; the listener gets it as it is.
		if (result != null) {
			try {

				// A new handler is made for every run; the finally block closes the database
				// through the static closedatabase.
				objDB = new DataBaseHandler(ctx);

				JSONArray jsonArray = new JSONArray(result);

				// Each element is one report object. A missing key makes getString throw, which
				// stops this and all later reports.
				for (int reportIndex = 0; reportIndex < jsonArray.length(); reportIndex++) {

					String isPublic = "true";
					String reportid = jsonArray.getJSONObject(reportIndex).getString("ReportId");
					String reportedby = jsonArray.getJSONObject(reportIndex).getString("UserName");
					String createdby = jsonArray.getJSONObject(reportIndex).getString("UserId");
					Whose = createdby.equals(userId) ? "Mine" : "Others";
					String audiopath = jsonArray.getJSONObject(reportIndex).getString("Audio");
					String reportcomments = jsonArray.getJSONObject(reportIndex).getString("ReportDesc");
					String reporteddate = jsonArray.getJSONObject(reportIndex).getString("CreatedDate");
					if (composedByMe) {
						isPublic = "true";
					} else {
						if (isPublic.equalsIgnoreCase("True")) {
							isPublic = "true";
						} else {

							isPublic = "false";
						}
					}

					// On a conflict with an existing row, insert or replace swaps in the new row
					// instead of failing the statement.
					String inserttblreports = "insert or replace into tblReports(reportid,reportedby,reporteddate,reportcomments,reportaudiopath,ReportVedioPath,ispublic,createdby,status)"
							+ "values(" + sqlValue(reportid) + "," + DatabaseUtils.sqlEscapeString(reportedby) + ","
							+ DatabaseUtils.sqlEscapeString(reporteddate) + "," + DatabaseUtils.sqlEscapeString(reportcomments)
							+ "," + DatabaseUtils.sqlEscapeString(audiopath) + "," + "''''" + ","
							+ DatabaseUtils.sqlEscapeString(Whose) + "," + DatabaseUtils.sqlEscapeString(createdby)
							+ "," + DatabaseUtils.sqlEscapeString(isPublic) + ")";
					objDB.executeReports(inserttblreports);

					// insert into tblReportAttributeDetails
					String cropname = jsonArray.getJSONObject(reportIndex).getString("Crop");

					// Android's getString returns a JSON null as the text "null", so that text and
					// an empty string both mean the attribute has no value.
					if (cropname.equalsIgnoreCase("") || cropname.equalsIgnoreCase("null")) {
					} else {

						// Each attribute key has its own fixed AttributeId: Crop 1, Soil 2,
						// Irrigation 4, Season 5, Severity 6, Priority 7. A row is only added when
						// none exists yet for this report and attribute.
						if (objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "1")) == 0L) {
							// The next ReportAttributeId is read before the insert, so the
							// statement is built once per attribute.
							String insertattributeDetails = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
									+ "values("
									+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")
									+ ","
									+ DatabaseUtils.sqlEscapeString(reportid) + ",'" + "1" + "'," + DatabaseUtils.sqlEscapeString(cropname) + ")";

							// check if the report for attribute already exsists or not
							if (objDB.checkReportExsistence(reportid, "1")) {
								util.setSonarHandlerdata("");
							} else {
								objDB.executeReports(insertattributeDetails);
							}
						}
					}

					String soiltype = jsonArray.getJSONObject(reportIndex).getString("Soil");
					if (soiltype.equalsIgnoreCase("") || soiltype.equalsIgnoreCase("null")) {
					} else {

						if (objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "2")) == 0L) {
							String insertattributeDetails = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
									+ "values("
									+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")
									+ ","
									+ DatabaseUtils.sqlEscapeString(reportid) + ",'" + "2" + "'," + DatabaseUtils.sqlEscapeString(soiltype) + ")";
							Log.d("Tag", insertattributeDetails + "");
							// check if the report for attribute already exsists or not
							if (objDB.checkReportExsistence(reportid, "2")) {
								util.setSonarHandlerdata("");
							} else {
								objDB.executeReports(insertattributeDetails);
							}
						}
					}
					String seasontype = jsonArray.getJSONObject(reportIndex).getString("Season");
					if (seasontype.equalsIgnoreCase("") || seasontype.equalsIgnoreCase("null")) {
					} else {

						if (objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "5")) == 0L) {
							String insertattributeDetails = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
									+ "values("
									+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")
									+ ","
									+ DatabaseUtils.sqlEscapeString(reportid) + ",'" + "5" + "'," + DatabaseUtils.sqlEscapeString(seasontype) + ")";
							Log.d("Tag season", insertattributeDetails + "");
							// check if the report for attribute already exsists or not
							if (objDB.checkReportExsistence(reportid, "5")) {
								util.setSonarHandlerdata("");
							} else {
								objDB.executeReports(insertattributeDetails);
							}
						}
					}
					String sevioritytype = jsonArray.getJSONObject(reportIndex).getString("Severity");
					if (sevioritytype.equalsIgnoreCase("") || sevioritytype.equalsIgnoreCase("null")) {
					} else {

						if (objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "6")) == 0L) {
							String insertattributeDetails = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
									+ "values("
									+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")
									+ ","
									+ DatabaseUtils.sqlEscapeString(reportid) + ",'" + "6" + "'," + DatabaseUtils.sqlEscapeString(sevioritytype) + ")";
							Log.d("Tag severity", insertattributeDetails + "");
							// check if the report for attribute already exsists or not
							if (objDB.checkReportExsistence(reportid, "6")) {
								util.setSonarHandlerdata("");
							} else {
								objDB.executeReports(insertattributeDetails);
							}
						}
					}

					String prioritytype = jsonArray.getJSONObject(reportIndex).getString("Priority");
					if (prioritytype.equalsIgnoreCase("") || prioritytype.equalsIgnoreCase("null")) {
					} else {
						if (objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "7")) == 0L) {
							String insertattributeDetails = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
									+ "values("
									+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")
									+ ","
									+ DatabaseUtils.sqlEscapeString(reportid) + ",'" + "7" + "'," + DatabaseUtils.sqlEscapeString(prioritytype) + ")";
							Log.d("Tag priority", insertattributeDetails + "");
							// check if the report for attribute already exsists or not
							if (objDB.checkReportExsistence(reportid, "7")) {
								util.setSonarHandlerdata("");
							} else {
								objDB.executeReports(insertattributeDetails);
							}
						}

					}

					String irrigationtype = jsonArray.getJSONObject(reportIndex).getString("Irrigation");
					if (irrigationtype.equalsIgnoreCase("") || irrigationtype.equalsIgnoreCase("null")) {
					} else {

						if (objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "4")) == 0L) {
							String insertattributeDetails = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
									+ "values("
									+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")
									+ ","
									+ DatabaseUtils.sqlEscapeString(reportid) + ",'" + "4" + "'," + DatabaseUtils.sqlEscapeString(irrigationtype) + ")";
							Log.d("Tag irrigation", insertattributeDetails + "");
							// check if the report for attribute already exsists or not
							if (objDB.checkReportExsistence(reportid, "4")) {
								util.setSonarHandlerdata("");
							} else {
								objDB.executeReports(insertattributeDetails);
							}
						}
					}

					// set the images path
					String Images = jsonArray.getJSONObject(reportIndex).getString("Images");
					// Images arrives as the text of a JSON array. Brackets, backslashes and quotes
					// are stripped before splitting on commas. Example: ["a\/b.jpg","c.jpg"] gives
					// a/b.jpg and c.jpg. Removing backslashes turns an escaped "\/" back into "/".
					Images = Images.replace("[", "");
					Images = Images.replace("]", "");
					Images = Images.replace("\\", "");
					Images = Images.replace("\"", "");
					String[] arrImages = Images.split(",");

					for (int i = 0; i < arrImages.length; i++) {
						if (arrImages[i] != null && !arrImages[i].equalsIgnoreCase("null") && !arrImages[i].equals("")) {
							// The first image path is also written to the report row, in its
							// createddate column.
							if (i == 0) {
								String iththImageURLupdate = "update tblReports set createddate="
										+ DatabaseUtils.sqlEscapeString(arrImages[i]) + " where reportid=" + sqlValue(reportid);
								objDB.executeReports(iththImageURLupdate);
							}

							// An image path is stored only once per report.
							if (objDB.getCount(InflateQuries.getDuplicateImageURLS(reportid, arrImages[i])) == 0L) {
								String imagequery = "insert into tblreportdetails(reportid,reportimagepath)values("
										+ sqlValue(reportid) + "," + DatabaseUtils.sqlEscapeString(arrImages[i]) + ")";
								objDB.executeReports(imagequery);
							}
						}
					}
					// INSERT INTO RESPECTIVE SHARED TABLES
					String assignedIDs = jsonArray.getJSONObject(reportIndex).getString("AssignedIds");
					String sharedByIDs = jsonArray.getJSONObject(reportIndex).getString("SharedByIds");
					// AssignedIds holds comma-separated groups, and the position of a group picks
					// the share type: 0 gives type 1, 1 gives type 2, 2 gives type 3. Groups after
					// the third are ignored. Inside a group, ids are colon-separated and paired by
					// position with SharedByIds. Example: "5:8,0,9" with "2:3,0,4" gives type 1
					// rows (5,2) and (8,3) and a type 3 row (9,4).
					String[] arr_assignedIDs = assignedIDs.split(",");
					String[] arr_sharedByIDs = sharedByIDs.split(",");
					for (int shareTypeIndex = 0; shareTypeIndex < arr_assignedIDs.length; shareTypeIndex++) {
						String[] finalarr = arr_assignedIDs[shareTypeIndex].split(":");
						// SharedByIds needs at least as many groups and positions as AssignedIds.
						// Otherwise the index error ends the processing of every remaining report.
						String[] finalsharedByIDs = arr_sharedByIDs[shareTypeIndex].split(":");
						for (int i = 0; i < finalarr.length; i++) {
							if (shareTypeIndex == 0) { // Shared WithMe

								String tblSharedWithmeID = (finalarr[i]);
								String sharedTypeId = "1";
								String sharedByIds = (finalsharedByIDs[i]);
								// An id of "0" marks an empty slot and adds no row.
								if (!tblSharedWithmeID.equalsIgnoreCase("0")) {
									objDB.insertSharedReports(reportid, sharedTypeId, tblSharedWithmeID, sharedByIds);
								}
							}

							else if (shareTypeIndex == 1) { // Share WithOthers

								String tblShareWithOthesID = (finalarr[i]);
								String sharedTypeId = "2";
								String sharedByIds = (finalsharedByIDs[i]);
								if (!tblShareWithOthesID.equalsIgnoreCase("0")) {
									objDB.insertSharedReports(reportid, sharedTypeId, tblShareWithOthesID, sharedByIds);
								}
							}

							else if (shareTypeIndex == 2) { // CcWithOthers

								String tblCcWithOthesID = (finalarr[i]);
								String sharedTypeId = "3";
								String sharedByIds = (finalsharedByIDs[i]);

								if (!tblCcWithOthesID.equalsIgnoreCase("0")) {
									objDB.insertSharedReports(reportid, sharedTypeId, tblCcWithOthesID, sharedByIds);
								}
							}

						}
					}

				}
			} catch (Exception e) {
				// Any parse or database error ends the loop. The listener below is still called.
				e.printStackTrace();
			} finally {
				// The listener gets the raw response even when parsing failed. It is called before
				// the database is closed.
				oncompletelistener.onComplete(result);
				DataBaseHandler.closedatabase();
			}
		} else {
			System.out.println("Response::::" + result);
			oncompletelistener.onComplete(result);
		}
	}
}
