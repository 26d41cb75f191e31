/*
 * Downloads lens statistics for the stored UserID in the background and saves them to the local
 * database. doInBackground asks DataBaseHandler for a reference date, using true when params[0]
 * equals "TOP" in any case and false otherwise. It then requests the statistics endpoint from that
 * date and splits the delimited JSON payload into per-day StatisticsModel rows and HierarchyModel
 * rows. It passes them to insertStatistics together with the group IDs and names. onPostExecute
 * then notifies the listener.
 */
package com.renrinex.croplense.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.groups.HierarchyModel;
import com.renrinex.croplense.groups.StatisticsModel;
import com.renrinex.croplense.utils.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsTask extends AsyncTask<String, Void, String> {

	Context context;
	OnCompleteListener onCompleteListener;

	public StatisticsTask(Context context, OnCompleteListener onCompleteListener) {

		this.context = context;
		this.onCompleteListener = onCompleteListener;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// The listener always receives "Success", even when the request failed, the status was not
		// 1 or parsing threw; doInBackground itself always returns null.
		onCompleteListener.onComplete("Success");
	}

	@Override
	protected String doInBackground(String... params) {

		// Get top most Date of Statistics

		String is_top = params[0];

		ArrayList<StatisticsModel> statList = new ArrayList<StatisticsModel>();
		ArrayList<HierarchyModel> hierarchyList = new ArrayList<HierarchyModel>();
		DataBaseHandler dbh = new DataBaseHandler(context);
		SharedPreferences appSharedPrefs = context.getSharedPreferences(
				"croplens", Context.MODE_PRIVATE);
		String UserID = appSharedPrefs.getString("UserID", "");
		Date dateOFCount;
		// params[0] must be present and non-null. Any value other than "TOP" takes the second
		// branch.
		if (is_top.equalsIgnoreCase("TOP")) {
			dateOFCount = dbh.getTopDateOfStatistics(true);
		} else {
			dateOFCount = dbh.getTopDateOfStatistics(false);
		}
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String URL;
		// q is 0 for TOP and 1 otherwise, and no carries the reference date formatted as
		// yyyy-MM-dd.
		if (is_top.equalsIgnoreCase("TOP")) {
			URL = Util.BASE_URL + "/api/lensestatistics?id=" + UserID + "&no="
					+ dateFormat.format(dateOFCount) + "&q=" + 0;
		} else {
			URL = Util.BASE_URL + "/api/lensestatistics?id=" + UserID + "&no="
					+ dateFormat.format(dateOFCount) + "&q=" + 1;
		}
		Log.e("CHECKURL ", URL);
		String response = WebService.getInstance().sendGetRequest(URL);
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.getInt("Status");

			if (status == 1) {

				// Parse Data
				String values = jsonObject.getString("Value");

				// Value is split on "~~~", and each part again on "~~". Every piece must be a
				// complete JSON object: one bad piece throws JSONException, which skips all
				// remaining pieces and the database insert.
				String[] valueParts = values.split("~~~");

				for (int a = 0; a < valueParts.length; a++) {

					String[] valueSubParts = valueParts[a].split("~~");

					for (int b = 0; b < valueSubParts.length; b++) {

						// Each part is a JSON object

						String finalJson = valueSubParts[b];
						Log.e("FINAL JSON", finalJson);
						JSONObject obj = new JSONObject(finalJson);

						// Parse final json

						String GIDs = obj.getString("GID");
						String[] GID = GIDs.split(",");
						String total_GLC = obj.getString("GLC");
						String[] GLC_count = total_GLC.split(",");

						String userID = obj.getString("UserId");
						String userName = obj.getString("UserName");
						String mobile = obj.getString("Mobile");
						String MID = obj.getString("MId");

						//Add Hierarchy list
						
						HierarchyModel model=new HierarchyModel(userID, MID, userName, mobile);
						hierarchyList.add(model);

						// GID and GLC are parallel comma lists. When their counts differ, this
						// user's counts are dropped, but the hierarchy row above was already
						// added.
						if (GID.length == GLC_count.length) {

							for (int i = 0; i < GLC_count.length; i++) {

								String GLCArray = GLC_count[i];
								// Each GLC entry is a "~"-separated list of daily counts. For
								// example, GLC "3~5" for GID "g1" in TOP mode gives a row of 3
								// dated one day after the reference date and a row of 5 two days
								// after it. Otherwise the dates go one and two days back.
								String[] NewArray = GLCArray.split("~");

								// Create a date object if it is based on top ,
								// add it or else subtract it

								String GID_MAIN = GID[i];

								// insertedDate restarts from the reference date for each group. It
								// is stepped before the first row is made, so the reference day
								// itself never gets a count.
								Date insertedDate = dateOFCount;

								for (int j = 0; j < NewArray.length; j++) {

									if (is_top.equalsIgnoreCase("TOP")) {

										// Add Date

										insertedDate = new Date(insertedDate
												.getTime() + DateUtils.DAY_IN_MILLIS);

									} else {
										insertedDate = new Date(insertedDate
												.getTime() - DateUtils.DAY_IN_MILLIS);
									}

									StatisticsModel statisticsModel = new StatisticsModel(
											GID_MAIN,userID,dateFormat
													.format(insertedDate),
											NewArray[j]);

									statList.add(statisticsModel);
								}

							}
						}

					}

				}

				String GIDS=jsonObject.getString("GIds");
				String GNAMES=jsonObject.getString("GNs");
				String[] GIDARRAY=GIDS.split(",");
				String[] GNAMESARRAY=GNAMES.split(",");
				
				// The data is saved only when GIds and GNs have the same number of entries.
				// Otherwise every parsed row is discarded.
				if(GIDARRAY.length==GNAMESARRAY.length){
					dbh.insertStatistics(statList,hierarchyList,GIDARRAY,GNAMESARRAY);
				}
				

			} else {

				// no Statistics ,Do nothing

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

}
