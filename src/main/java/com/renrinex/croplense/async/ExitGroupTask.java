/*
 * Posts a user's exit from a group to the server, and on a success reply removes that group and
 * its member rows from the local database. doInBackground reduces every outcome to the word
 * Success or Fail. onPostExecute then dismisses the progress dialog held by Util and always passes
 * that word to the listener.
 */
package com.renrinex.croplense.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitGroupTask extends AsyncTask<String, Void, String> {
	private OnCompleteListener oncompletelistener;
	String response;
	JSONObject jsonObj = null;
	JSONArray jsonArray;
	DataBaseHandler objDB;
	Context context;
	String groupID;

	public ExitGroupTask(OnCompleteListener oncompletelistener, String groupID, Context context) {
		this.oncompletelistener = oncompletelistener;
		// The local rows deleted later are those of this groupID, not of params[1].
		this.groupID = groupID;
		this.context = context;
		objDB = new DataBaseHandler(context);
	}

	@Override
	protected String doInBackground(String... params) {

		MultipartEntity entity = new MultipartEntity();

		try {
			// params[0] is the user id, params[1] the group id, and an optional params[2] fills
			// Whos, which is sent empty when absent.
			entity.addPart("UserId", new StringBody(params[0]));
			entity.addPart("GroupId", new StringBody(params[1]));
			
			if(params.length > 2)
				entity.addPart("Whos", new StringBody(params[2]));
			else
				entity.addPart("Whos", new StringBody(""));
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		response=WebService.getInstance().sendRequest(entity, Util.JOIN_GROUP);
		if (response != null) {
			try {
				if(new JSONObject(response).getString("Status").equalsIgnoreCase("Success"))
				{
					objDB.execute("DELETE FROM tblGroups WHERE GroupId = " + groupID);
					objDB.execute("DELETE FROM tblGroupMembers WHERE GroupId = " + groupID);
					// Both tables are cleared before Success is returned; a database exception
					// there is caught below and the task yields Fail instead.
					return "Success";
				}else{

					return "Fail";
				}

			} catch (JSONException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// A null response, a reply lacking Status, or any caught exception all end here.
		return "Fail";
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("RESULT", String.valueOf(result));
		 Util.dismissProgressDialog();
		 oncompletelistener.onComplete(result);
		super.onPostExecute(result);
	}
}
