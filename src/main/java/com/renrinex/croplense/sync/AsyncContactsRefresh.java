/*
 * Uploads the user's phone contacts to the contacts-refresh endpoint in the background and
 * rebuilds the local user-details table from the friend list the server sends back. doInBackground
 * does the network call and the database writes. onPostExecute then passes the raw response, or
 * null, to the listener on the UI thread.
 */
package com.renrinex.croplense.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renrinex.contacts.AllContacts;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.groups.UserDetailModel;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncContactsRefresh extends AsyncTask<Void, Void, String> {

	Context context;
	DataBaseHandler objDB;
	OnCompleteListener listner;
	String response, userId;

	public AsyncContactsRefresh(final Context context, String userId,
			DataBaseHandler objDB, OnCompleteListener listner) {
		this.context = context;
		this.userId = userId;
		this.objDB = objDB;
		this.listner = listner;
	}

	@Override
	protected String doInBackground(Void... params) {
		// When offline nothing is sent, response stays null, and the listener later receives null.
		if (Util.isOnline(context)) {
			MultipartEntity entity = new MultipartEntity();
			try {
				entity.addPart("UserId", new StringBody(userId));
				AllContacts allcontacts=new AllContacts();
				// getAllContacts returns all contacts as one string, which is sent as the "Whos"
				// part.
				final String contacts=allcontacts.getAllContacts(context);
				entity.addPart("Whos", new StringBody(contacts));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			response = WebService.getInstance().sendRequest(entity,
					Util.CONTACTS_REFRESH + "?id=" + userId);

			if (response != null) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					// Only a "Success" status, in any letter case, clears and refills the table;
					// any other status leaves the stored rows untouched.
					if (jsonObj.getString("Status").equalsIgnoreCase("Success")) {
						// Delete the Table...
						objDB.execute("DELETE FROM tblUserDetails");

						// The table is emptied before this loop, so after a full pass it holds
						// only the listed friends; an empty FriendList leaves it empty.
						JSONArray jsonArray = jsonObj.getJSONArray("FriendList");
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject friendObject = jsonArray.getJSONObject(i);
							String UserId = friendObject.getString("UserId");
							String UserName = friendObject.getString("UserName");
							String Mobile = friendObject.getString("Mobile");
							objDB.insertUserDetails(new UserDetailModel(UserId,UserName,Mobile));

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}
		// The raw response is returned whether or not parsing succeeded.
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("RESULT", result + "");
		super.onPostExecute(result);
		listner.onComplete(result);
	}
}
