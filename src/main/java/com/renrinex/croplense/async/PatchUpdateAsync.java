/*
 * Fetches SQL patches from the server, applies them locally and reports back which ones took. A
 * type 1 request shows a progress dialog, posts the entity and parses the reply as a JSON array of
 * objects with Query and PatchId. Each query runs through DataBaseHandler, and the ids of those
 * returning 1 are joined with commas. updateSuccessRecords then starts a type 2 instance that
 * posts those ids with the user id. That task only closes the dialog and toasts the outcome, so
 * the dialog stays up across both requests.
 */
package com.renrinex.croplense.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renrinex.croplense.R;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;

public class PatchUpdateAsync extends AsyncTask<Void, Void, String> {
	private Activity activity;
	private Context context;
	private MultipartEntity entity;
	private DataBaseHandler objDB;
	private String URL, userid;
	private int RequestType;

	public PatchUpdateAsync(Activity act, Context ctx, MultipartEntity ety,
			String url, int requesttype,String uid) {
		activity = act;
		context = ctx;
		entity = ety;
		userid=uid;
		RequestType = requesttype;
		URL = url;
		objDB = new DataBaseHandler(ctx);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Type 2 tasks show no dialog of their own; they close the one opened here.
		if (RequestType == 1)
			Util.showProgressDialog(activity);
	}

	@Override
	protected String doInBackground(Void... arg0) {

		WebService webServices = WebService.getInstance();
		String resp = webServices.sendRequest(entity, URL);

		return resp;
	}

	@Override
	protected void onPostExecute(String result) {

		Log.d("Response", "ed" + result);
		if (result != null) {
			if (RequestType == 1) {
				String strSuccessIds="";
				try {
					// The database is opened before parsing and closed in the finally block, even
					// when parsing fails.
					DataBaseHandler.openDataBase();
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							// Each entry is handled on its own, so a failing entry is reported and
							// skipped and the loop goes on with the next one.
							String query = jsonArray.getJSONObject(i).getString(
									"Query");
							// Only a return of exactly 1 counts as applied. Example: entries 7 and
							// 9 returning 1 and 0 leave strSuccessIds as "7,".
							if (objDB.executePatchQuery(query) != 1)
								continue;
							
							String patchid = jsonArray.getJSONObject(i).getString(
									"PatchId");
							strSuccessIds=strSuccessIds+patchid+",";
							
						} catch (Exception e) {
							try {
								String Message = e.getMessage();
								String ClassName = getClass().getSimpleName();
								if (Message != null && ClassName != null) {

									// Building the Log4j is the only reporting step here. It is
									// caught at once, so the loop goes on, and nothing is reported
									// when the message is null.
									throw new Log4j(ClassName, activity, "EXCEPTION NAME"
											+ Message);
								}
							} catch (Log4j log4j) {

							}

						}
					}
					
					updateSuccessRecords(strSuccessIds);
				} catch (Exception e) {
					// Reached when, for example, the reply is not a JSON array. The dialog is
					// closed here because no type 2 task will start.
					Util.dismissProgressDialog();
					Util.toast(context, context.getResources().getString(R.string.patch_notsuccess));
					try {
						String Message = e.getMessage();
						String ClassName = getClass().getSimpleName();
						if (Message != null && ClassName != null) {

							throw new Log4j(ClassName, activity, "EXCEPTION NAME"
									+ Message);
						}
					} catch (Log4j log4j) {

					}

				}
				finally{
					DataBaseHandler.closedatabase();
				}

			} else {

				Util.dismissProgressDialog();

				if (result.contains("success")) {
					Util.dismissProgressDialog();
					Util.toast(context, context.getResources().getString(R.string.patch_success));
				} else {
					Util.dismissProgressDialog();
					Util.toast(context, context.getResources().getString(R.string.patch_notsuccess));

				}

			}

		} else {
			Util.dismissProgressDialog();
			Util.toast(context, "Some Problem occured at server please try again");
		}

	}
	
	private void updateSuccessRecords(String successIds)
	{
		
		if(successIds.length()!=0){
			// Drops the trailing comma, so "7,9," is sent as "7,9".
			String recrodIds= successIds.substring(0,successIds.length()-1);
			try{
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("PatchID", new StringBody(recrodIds));
				entity.addPart("UserID", new StringBody(userid));

				PatchUpdateAsync handler = new PatchUpdateAsync(activity,
						context, entity, Util.URL_UPDATE_PATCH_STATUS, 2, userid);
				handler.execute();
			} catch (Exception e) {

				try {
					String Message = e.getMessage();
					String ClassName = getClass().getSimpleName();
					if (Message != null && ClassName != null) {

						throw new Log4j(ClassName, activity, "Exception Name" + Message);
					}
				} catch (Log4j log4j) {

				}

			}
		}
		else
			
		{
			// When no patch was applied, such as with an empty array, nothing is posted, yet the
			// success toast still shows.
			Util.dismissProgressDialog();
			Util.toast(context, context.getResources().getString(R.string.patch_success));
		}
		
		
	}

}
