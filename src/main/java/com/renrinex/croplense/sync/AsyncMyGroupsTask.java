/*
 * Downloads group details for the id passed to execute, then replaces the local groups and
 * group-members tables with the groups and member lists from the response. Each group row is
 * inserted before its members, and both use the same numeric group id. onPostExecute passes the
 * raw response, or null, to the listener on the UI thread.
 */
package com.renrinex.croplense.sync;

import android.os.AsyncTask;
import android.util.Log;

import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.groups.GroupMemberModel;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncMyGroupsTask extends AsyncTask<String, Void, String> {

	String response;
	JSONArray jsonArray;
	JSONObject jsonObj;
	OnCompleteListener listner;
	DataBaseHandler objDB;

	public AsyncMyGroupsTask(OnCompleteListener listner, DataBaseHandler objDB) {
		this.listner = listner;
		this.objDB = objDB;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is appended straight to the group-details URL, so execute must be given at
		// least one argument.
		response = WebService.getInstance().sendGetRequest(
				Util.GROUP_DETAILS + params[0]);
		if (response != null) {
			try {
				jsonObj = new JSONObject(response);
				if (jsonObj.getString("Status").equalsIgnoreCase("Success")) {
					jsonArray = jsonObj.getJSONArray("GroupDetailList");
					// The tables are cleared only when the list has entries, so a successful
					// response with no groups keeps the groups stored earlier.
					if (jsonArray.length() > 0) {
						// Delete the Table...
						objDB.execute("DELETE FROM tblGroups");
						objDB.execute("DELETE FROM tblGroupMembers");
					}

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject groupDetailObj = jsonArray.getJSONObject(i);
						// A missing or non-numeric field here throws JSONException outside the
						// inner try, which ends the loop and skips the remaining groups.
						int groupID = groupDetailObj.getInt("GroupId");
						String groupName = groupDetailObj
								.getString("GroupName");
						String groupDescription = groupDetailObj
								.getString("GroupDescription");
						String groupLogo = groupDetailObj.getString("GroupLogo");
						String LogoThumb=groupDetailObj.getString("LogoThumb");
						String groupType = groupDetailObj
								.getString("GroupType");
						String groupCreatedBy = groupDetailObj
								.getString("GroupCreatedBy");

						// A GroupType of "1" marks the group public; any other value leaves it
						// private.
						boolean isPublic = false;
						if (groupType.equalsIgnoreCase("1"))
							isPublic = true;

						GroupModel model = new GroupModel(Integer
								.toString(groupID), groupName,
								groupDescription, groupLogo, isPublic, "");
						model.setLogoThumb(LogoThumb);
						// Errors from here on are caught per group, so a bad member list is
						// printed and the loop moves on to the next group. The group row, and any
						// members inserted before the error, stay in the tables.
						try {
							objDB.insertGroupDetails(model, groupCreatedBy);

							// Get MemberList Data
							JSONArray groupMembers = groupDetailObj
									.getJSONArray("MemberList");
							for (int j = 0; j < groupMembers.length(); j++) {
								JSONObject groupMemberObject = groupMembers
										.getJSONObject(j);
								int userId = groupMemberObject
										.getInt("UserId");
								boolean isGroupAdmin = groupMemberObject
										.getBoolean("IsGroupAdmin");
								String joinDate = groupMemberObject
										.getString("GroupJoinedDate");
								String exitDate = groupMemberObject
										.getString("GroupExitDate");
								// Set user name and mobile
								String userName = groupMemberObject
										.getString("UserName");
								String mobile = groupMemberObject
										.getString("Mobile");
								// groupID goes in here as an int but goes into GroupModel as its
								// decimal string, e.g. 42 and "42".
								GroupMemberModel memberModel = new GroupMemberModel(
										userId, groupID, isGroupAdmin, joinDate,
										exitDate, true, userName, mobile);
								// Insert Group Member Details to DataBase
								objDB.insertGroupMembers(memberModel);
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("RESULT", result + "");
		super.onPostExecute(result);
		listner.onComplete(result);
	}

}
