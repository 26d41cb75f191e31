/*
 * Asks the server to delete a group on a background thread. The listener is told only when the
 * server's JSON reply reports success; any other outcome is just logged.
 */
package com.renrinex.croplense.async;

import android.os.AsyncTask;
import android.util.Log;

import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroupTask extends AsyncTask<String, Void, String> {
	private OnCompleteListener oncompletelistener;
	String response;
	JSONObject jsonObj = null;
	JSONArray jsonArray;
	private boolean isDeleted;

	public DeleteGroupTask(OnCompleteListener oncompletelistener) {
		this.oncompletelistener = oncompletelistener;
	}

	@Override
	protected String doInBackground(String... params) {


		// params[0] is the group id and params[1] the user id; both go in the query string and
		// again as form parts, so execute("12","5") targets ?id=5&no=12.
		String strUrl = Util.DELETE_GROUP_DETAILS+"?id="+params[1]+"&no="+params[0];
		MultipartEntity entity = new MultipartEntity();

		try {
			entity.addPart("UserId", new StringBody(params[1]));
			entity.addPart("GroupId", new StringBody(params[0]));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		response=WebService.getInstance().sendDeleteRequest(entity, strUrl);
		if (response != null) {
			try {
				jsonObj = new JSONObject(response);
				// Status is compared case-insensitively; a reply that is not JSON or has no Status
				// throws and leaves isDeleted false, so onPostExecute stays silent.
				if(jsonObj.getString("Status").equalsIgnoreCase("Success"))
				{
					isDeleted = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("RESULT", String.valueOf(result));
		if (isDeleted)
			oncompletelistener.onComplete(result);
		super.onPostExecute(result);
	}
}
