/*
 * Fetches a list of reports from a server endpoint and stores each one, with its attribute values
 * and image URLs, in the local database. doInBackground posts the given multipart entity only when
 * the device is online. onPostExecute then parses the JSON array on the UI thread, inserts or
 * replaces each report row, adds attribute rows not yet present, and records each image URL once
 * per report. The optional listener receives the raw response whether or not parsing succeeded,
 * and the database is closed afterwards.
 */
package com.renrinex.croplense.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;

public class GetLenseAsync extends AsyncTask<Void, Void, String> {

	private Context ctx;
	/**
	 * Whose is written unchanged into each report's ispublic column.
	 */
	private String Whose;
	private String URL;
	private boolean isService;
	private MultipartEntity entity;
	private OnCompleteListener oncompletelistener;
	private Activity activity;
	/**
	 * MINMAX is passed to InflateQuries.getOffsetofLense; the first constructor, which takes no
	 * listener or activity, fixes it to max.
	 */
	private String MINMAX;
	private DataBaseHandler objDB;
	private long initialRecordsCount = 0;
	Util util = new Util();

	public GetLenseAsync(Context ctx, MultipartEntity entity, String URL,
			String whose, boolean isService) {
		super();
		this.ctx = ctx;
		this.entity = entity;
		this.URL = URL;
		this.Whose = whose;
		this.isService = isService;
		this.MINMAX = "max";
	}

	public GetLenseAsync(Activity context,
			OnCompleteListener oncompletelistener, MultipartEntity entity,
			String URL, String whose, boolean isService, String Min) {
		super();
		this.ctx = context;
		this.entity = entity;
		this.activity = context;
		this.URL = URL;
		this.Whose = whose;
		this.isService = isService;
		this.MINMAX = Min;
		this.oncompletelistener = oncompletelistener;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example O'Neil becomes O''Neil; a null stays null and, once concatenated into a
		// query, appears as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = null;

		// When offline no request is made, and the null response sends onPostExecute straight to
		// the listener with null.
		if (Util.isOnline(ctx)) {
			WebService webServices = WebService.getInstance();
			
			response = webServices.sendRequest(entity, URL);
			if (isCancelled()) {

			}

		}
		return response;
	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(String response) {

		
		// All parsing and database writes below run on the UI thread, since AsyncTask calls
		// onPostExecute there.
		if (response != null) {
			try {
				objDB = new DataBaseHandler(ctx);
				initialRecordsCount = objDB.getCount(InflateQuries
						.getOffsetofLense("Mine", MINMAX));
				// The response must be a top-level JSON array; an object or malformed text throws
				// here, skipping every insert but still reaching the finally block.
				JSONArray jsonArray = new JSONArray(response);

				for (int i = 0; i < jsonArray.length(); i++) {
					String reportedby, reporteddate, reportcomments, audiopath, reportid, createdby, readUnReadState, report_Thumnail;
					reportedby = jsonArray.getJSONObject(i).getString(
							"UserName");
					createdby = jsonArray.getJSONObject(i).getString("UserId");
					reportid = jsonArray.getJSONObject(i).getString("ReportId");
					audiopath = jsonArray.getJSONObject(i).getString("Audio");
					reportcomments = jsonArray.getJSONObject(i).getString(
							"ReportDesc");
					reporteddate = jsonArray.getJSONObject(i).getString(
							"CreatedDate");
					report_Thumnail = jsonArray.getJSONObject(i).getString("ThumbPath");
					readUnReadState=jsonArray.getJSONObject(i).getString("ReportStatus");
					// ReportStatus is normalised so True in any letter case stores true, and every
					// other value, including an empty string, stores false.
					if(readUnReadState.equalsIgnoreCase("True")){
						readUnReadState="true";
						}else{
						readUnReadState="false";	
						}
					// Each report is written with insert or replace, so refetching does not fail
					// on a row that clashes with a stored one; the ThumbPath value goes into the
					// ReportVedioPath column.
					String reportQuery = "insert or replace into tblReports(reportid,reportedby,reporteddate,reportcomments,reportaudiopath,ReportVedioPath,ispublic,createdby,status)"
							+ "values('"
							+ escapeSql(reportid)
							+ "','"
							+ escapeSql(reportedby)
							+ "','"
							+ escapeSql(reporteddate)
							+ "','"
							+ escapeSql(reportcomments)
							+ "','"
							+ escapeSql(audiopath)
							+ "','"
							+ escapeSql(report_Thumnail)
							+ "','"
							+ Whose
							+ "','"
							+ escapeSql(createdby)
							+ "','"
							+ readUnReadState
							+ "')";

					objDB.executeReports(reportQuery);

					String cropname = jsonArray.getJSONObject(i).getString(
							"Crop");
					// Each attribute is stored under a fixed id (Crop 1, Soil 2, Irrigation 4,
					// Season 5, Severity 6, Priority 7), and only when the value is neither empty
					// nor the text null and no row for that report and id exists yet.
					if ((!cropname.equalsIgnoreCase("") && !cropname
							.equalsIgnoreCase("null"))
							&& objDB.getCount(InflateQuries
									.getDuplicateAttributeCount(reportid,
											"1")) == 0) {
						// ReportAttributeId comes from objDB.getNextId on the table rather than
						// from the server.
						String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
								+ "values("
								+ objDB.getNextId(
										"tblReportAttributeDetails",
										"ReportAttributeId")
								+ ",'"
								+ escapeSql(reportid)
								+ "','"
								+ "1"
								+ "','"
								+ escapeSql(cropname) + "')";

						// A second existence check runs before the insert; the row is written only
						// when this check also finds no match.
						if (objDB.checkReportExsistence(reportid, "1")) {

							util.setSonarHandlerdata("");
						} else {
							objDB.executeReports(records);
						}
					}

					String soiltype = jsonArray.getJSONObject(i).getString(
							"Soil");
					if ((!soiltype.equalsIgnoreCase("") && !soiltype
							.equalsIgnoreCase("null"))
							&& objDB.getCount(InflateQuries
									.getDuplicateAttributeCount(reportid,
											"2")) == 0) {
						String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
								+ "values("
								+ objDB.getNextId(
										"tblReportAttributeDetails",
										"ReportAttributeId")
								+ ",'"
								+ escapeSql(reportid)
								+ "','"
								+ "2"
								+ "','"
								+ escapeSql(soiltype) + "')";

						Log.d("Tag", "" + records);
						if (objDB.checkReportExsistence(reportid, "2")) {

							util.setSonarHandlerdata("");
						} else {
							objDB.executeReports(records);
						}

					}
					String seasontype = jsonArray.getJSONObject(i).getString(
							"Season");
					if ((!seasontype.equalsIgnoreCase("") && !seasontype
							.equalsIgnoreCase("null"))
							&& objDB.getCount(InflateQuries
									.getDuplicateAttributeCount(reportid,
											"5")) == 0) {
						String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
								+ "values("
								+ objDB.getNextId(
										"tblReportAttributeDetails",
										"ReportAttributeId")
								+ ",'"
								+ escapeSql(reportid)
								+ "','"
								+ "5"
								+ "','"
								+ escapeSql(seasontype) + "')";

						Log.d("Tag season", "" + records);
						if (objDB.checkReportExsistence(reportid, "5")) {

							util.setSonarHandlerdata("");
						} else {
							objDB.executeReports(records);
						}

					}
					String sevioritytype = jsonArray.getJSONObject(i)
							.getString("Severity");
					if ((!sevioritytype.equalsIgnoreCase("") && !sevioritytype
							.equalsIgnoreCase("null"))
							&& objDB.getCount(InflateQuries
									.getDuplicateAttributeCount(reportid,
											"6")) == 0) {
						String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
								+ "values("
								+ objDB.getNextId(
										"tblReportAttributeDetails",
										"ReportAttributeId")
								+ ",'"
								+ escapeSql(reportid)
								+ "','"
								+ "6"
								+ "','"
								+ escapeSql(sevioritytype) + "')";

						Log.d("Tag severity", "" + records);
						if (objDB.checkReportExsistence(reportid, "6")) {

							util.setSonarHandlerdata("");
						} else {
							objDB.executeReports(records);
						}

					}
					String prioritytype = jsonArray.getJSONObject(i)
							.getString("Priority");
					if ((!prioritytype.equalsIgnoreCase("") && !prioritytype
							.equalsIgnoreCase("null"))
							&& objDB.getCount(InflateQuries
									.getDuplicateAttributeCount(reportid,
											"7")) == 0) {
						String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
								+ "values("
								+ objDB.getNextId(
										"tblReportAttributeDetails",
										"ReportAttributeId")
								+ ",'"
								+ escapeSql(reportid)
								+ "','"
								+ "7"
								+ "','"
								+ escapeSql(prioritytype) + "')";

						Log.d("Tag priority", "" + records);
						if (objDB.checkReportExsistence(reportid, "7")) {

							util.setSonarHandlerdata("");
						} else {
							objDB.executeReports(records);
						}

					}
					String irrigationtype = jsonArray.getJSONObject(i)
							.getString("Irrigation");
					if ((!irrigationtype.equalsIgnoreCase("") && !irrigationtype
							.equalsIgnoreCase("null"))
							&& objDB.getCount(InflateQuries
									.getDuplicateAttributeCount(reportid,
											"4")) == 0) {
						String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)"
								+ "values("
								+ objDB.getNextId(
										"tblReportAttributeDetails",
										"ReportAttributeId")
								+ ",'"
								+ escapeSql(reportid)
								+ "','"
								+ "4"
								+ "','"
								+ escapeSql(irrigationtype) + "')";

						Log.d("Tag irrigation", "" + records);
						if (objDB.checkReportExsistence(reportid, "4")) {

							util.setSonarHandlerdata("");
						} else {
							objDB.executeReports(records);
						}

					}
					// Image1 arrives as an array-like string; stripping brackets, backslashes and
					// quotes and then splitting on commas turns ["a\/1.jpg","b.jpg"] into a/1.jpg
					// and b.jpg.
					String Images = jsonArray.getJSONObject(i).getString(
							"Image1");

					Images = Images.replace("[", "");
					Images = Images.replace("]", "");
					Images = Images.replace("\\", "");
					Images = Images.replace("\"", "");
					String[] urls = Images.split(",");

					for (int j = 0; j < urls.length; j++) {

						// Empty pieces are skipped, such as the single empty string that a value
						// of [] splits into, and so is the text null.
						if (urls[j] != null && !urls[j].equalsIgnoreCase("null") && !urls[j].equals("")) {
							if (j == 0) {
								String updateImageUrl = "update tblReports set createddate='"
										+ escapeSql(urls[j])
										+ "' where reportid='" + escapeSql(reportid) + "'";
								objDB.executeReports(updateImageUrl);

							}
							// An image URL is inserted only if that report and URL pair is not
							// already counted, so repeated fetches do not duplicate image rows.
							if (objDB.getCount(InflateQuries
									.getDuplicateImageURLS(reportid, urls[j])) == 0) {

								String imagequery = "insert into tblreportdetails(reportid,reportimagepath)"
										+ "values('" + escapeSql(reportid) + "','" + escapeSql(urls[j]) + "')";
								objDB.executeReports(imagequery);
							}

						}
					}

				}

			} catch (Exception e) {

				// A parse or database error stops processing at the failing report; rows already
				// written for earlier reports stay in place.
				e.printStackTrace();
			} finally {
				// The listener runs even after an exception, so the call alone does not tell it
				// whether storage succeeded.
				if (oncompletelistener != null)
					oncompletelistener.onComplete(response);

				// closedatabase is called on the class rather than on objDB, and runs after the
				// listener.
				DataBaseHandler.closedatabase();

			}

		} else {

			// A null response, from being offline or from sendRequest returning null, skips all
			// storage, and the listener receives null.
			System.out.println("Response::::" + response);
			if (oncompletelistener != null)
				oncompletelistener.onComplete(response);
		}

	}

}
