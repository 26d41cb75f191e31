/*
 * Fetches the pending push notifications for one id from the notifications web service on a
 * background thread, applies each entry's payload to the local SQLite tables, and usually posts a
 * user notification through Notifier. Each entry's numeric key selects a handler: group creation,
 * edits, deletion and membership changes, join requests, lens sharing and updates, or flags kept
 * in the "croplens" shared preferences. The title, message and uri fields and the dBH handler are
 * shared across entries, so the fallback notification for an unknown key or a malformed entry
 * reuses whatever text an earlier entry left there. Lens sharing starts a nested MySharedTask that
 * pulls lenses before its callback builds the notification. A member-added entry naming the
 * constructor's user id starts MyGroupsTask to download group details. The sqlText, sqlNumber and
 * sqlNumberList helpers quote text and validate numbers before they are spliced into SQL strings.
 */
package com.renrinex.croplense.pushxmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.groups.GroupJoinModel;
import com.renrinex.croplense.groups.GroupMemberModel;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.groups.MenuModel;
import com.renrinex.croplense.serialization.SolutionObject;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notification id arrives as params[0] of execute and the local user id through the
 * constructor; that user id is compared with member ids for keys 12 and 13, used as creator for
 * key 9 and passed to MySharedTask.
 */
public class MyNotificationsTask extends AsyncTask<String, Void, String> {
	/**
	 * Raw body of the notifications request; it stays null when the request throws, which skips
	 * all parsing.
	 */
	String response;
	JSONObject jsonObjMain;
	JSONArray notificationList;
	/**
	 * Passed as the first argument of every Notifier call made by the outer task.
	 */
	String notificationId = "NETWORK_NOTIFICATION";
	/**
	 * Title, message and uri are fields, not locals, so they keep their values from one list entry
	 * to the next; the fallback branch and the JSONException handler post whatever they hold,
	 * which is null before any handler has set them.
	 */
	String notificationTitle;
	String notificationMessage;
	/**
	 * Passed as the second argument of every Notifier call made by the outer task; MyGroupsTask
	 * passes different values of its own.
	 */
	String notificationApiKey = "123456";
	String notificationUri;
	Context context;
	String USERID;
	/**
	 * Reassigned to a fresh DataBaseHandler for each list entry; MyGroupsTask and the key 10
	 * callback read this field when they run later, so they use whichever handler it holds at that
	 * moment.
	 */
	DataBaseHandler dBH;
	SharedPreferences appSharedPrefs;

	public MyNotificationsTask(Context context, String id) {
		this.context = context;
		this.USERID = id;
		// The same "croplens" file holds the LOCATION_REQUIRED and APP_UPDATE flags written below.
		appSharedPrefs = context.getSharedPreferences("croplens", Context.MODE_PRIVATE);
	}

	//Get All the details from the server after receieving the push notification based on the Notification Key
	@Override
	protected String doInBackground(String... params) {
		try {
			// params[0] is appended unencoded as the id query parameter, and any exception from
			// the request is only printed.
			response = WebService.getInstance().sendGetRequest(Util.NOTIFICATIONS + "?id=" + params[0]);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// With a null response nothing is parsed and doInBackground returns null.
		if (response != null) {
			try {
				jsonObjMain = new JSONObject(response);
				// Status is compared case-insensitively; any other value leaves the list
				// unprocessed, and the raw response is still returned.
				boolean is_Success = jsonObjMain.getString("Status").equalsIgnoreCase("Success");
				if (is_Success) {
					// Each element must hold a NotificationData object with an int key and a Data
					// object; a missing one throws JSONException, which the per-entry handler
					// below catches.
					notificationList = jsonObjMain.getJSONArray("NotificationList");
					// Entries are handled in list order, one at a time, except that keys 10 and 12
					// start further AsyncTasks that finish later.
					for (int loop = 0; loop < notificationList.length(); loop++) {
						try {
							JSONObject jsonUri = notificationList.getJSONObject(loop);
							JSONObject fullJson = jsonUri.getJSONObject("NotificationData");
							JSONObject data = fullJson.getJSONObject("Data");
							dBH = new DataBaseHandler(context);
							int key = fullJson.getInt("key");

							// Keys 1 and 2 share one handler: the payload's own Status must also
							// be Success, a GroupType of "1" marks the group public, and key 2
							// differs only in clearing the old rows first and in its title,
							// message and uri.
							if ((key == 1) || (key == 2)) { //GROUP CREATED KEY && GROUP EDITED KEY
								if (data != null) {
									new GroupModel();
									JSONObject jsonObj = data;
									try {
										is_Success = jsonObj.getString("Status").equalsIgnoreCase("Success");
										if (is_Success) {
											String groupId = jsonObj.getString("GroupId");
											String grpLogo = jsonObj.getString("LogoImage");
											String groupMappingIDs = jsonObj.getString("UserIds");
											String UserNames = jsonObj.getString("UserNames");
											String AdminList = jsonObj.getString("AdminList");
											String contactNos = jsonObj.getString("UserMobiles");
											String groupName = jsonObj.getString("GroupName");
											String groupDescription = jsonObj.getString("Description");
											String groupType = jsonObj.getString("GroupType");
											String logothumb = jsonObj.getString("LogoThumb");
											String userId = jsonObj.getString("CreatedBy");
											boolean isPublic = false;
											if (groupType.equalsIgnoreCase("1")) {
												isPublic = true;
											}
											notificationTitle = groupName + " Created";
											notificationMessage = "You are added to the group " + groupName + " by the admin";
											notificationUri = "1";
											GroupModel groupModel = new GroupModel(groupId, groupName, groupDescription, grpLogo, isPublic, "");
											groupModel.setLogoThumb(logothumb);
											// For an edit, the group row and all its member rows
											// are deleted before the inserts below, so the rows
											// written next replace the old ones instead of adding
											// to them.
											if (key == 2) {
												// groupId is payload text, so sqlNumber validates it
												// before it reaches the SQL; a non-numeric id throws
												// and is caught below, leaving the group unchanged.
												dBH.execute("DELETE FROM tblGroups WHERE GroupId = " + sqlNumber(groupId));
												dBH.execute("DELETE FROM tblGroupMembers WHERE GroupId = " + sqlNumber(groupId));
												notificationTitle = groupName + " Edited";
												notificationMessage = groupName + " has edited by the admin";
												notificationUri = "2";
											}
											// The UserIds, UserNames, AdminList and UserMobiles
											// strings are passed to insertGroupMembersMapping
											// exactly as they arrive, with CreatedBy as the user
											// id.
											dBH.insertGroupDetails(groupModel, userId);
											dBH.insertGroupMembersMapping(groupMappingIDs, groupId, userId,
													UserNames, AdminList, contactNos);
											Notifier notifier = new Notifier(context);
											notifier.notify(notificationId, notificationApiKey, notificationTitle,
													notificationMessage, notificationUri, groupModel);
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							} else if (key == 3) { // GROUP DELETED KEY
								if (data != null) {
									// GroupId and GroupName are read outside the inner try, so a
									// missing one reaches the per-entry JSONException handler and
									// its fallback notification.
									String groupId = data.getString("GroupId");
									String groupName = data.getString("GroupName");
									try {
										// The group row is read before the deletes so the
										// notification can still carry its details once the local
										// rows are gone; reversing the order would pass whatever
										// getGroupInfo returns for a group that no longer exists.
										GroupModel finalModel = dBH
												.getGroupInfo("SELECT GroupID,GroupName,GroupDescription,GroupLogo,LogoThumb,GroupType,GroupCreatedBy FROM tblGroups WHERE GroupID = " + sqlNumber(groupId));
										dBH.execute("DELETE FROM tblGroups WHERE GroupId = " + sqlNumber(groupId));
										dBH.execute("DELETE FROM tblGroupMembers WHERE GroupId = " + sqlNumber(groupId));
										notificationTitle = "Group Deleted";
										notificationMessage = groupName + " has been deleted";
										notificationUri = "3";
										Notifier notifier = new Notifier(context);
										notifier.notify(notificationId, notificationApiKey, notificationTitle, notificationMessage, notificationUri, finalModel);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							} else if (key == 4) { //MEMBER LEFT GROUP KEY
								if (data != null) {
									String groupId = data.getString("GroupId");
									String exitUserId = data.getString("UserId");
									String adminId = data.getString("AdminId");
									try {
										// The leaving member's name must be read before their row
										// is deleted below. A lookup result of "0" is treated as
										// no name, and the member's stored mobile number is used
										// instead.
										String leftUser = dBH.getSingleValue("SELECT UserName FROM tblGroupMembers WHERE GroupId = "
												+ sqlNumber(groupId)
												+ " AND UserId = "
												+ sqlNumber(exitUserId));
										if (leftUser.equalsIgnoreCase("0")) {
											leftUser = dBH.getSingleValue("SELECT MOBNumber FROM tblGroupMembers WHERE GroupId = "
													+ sqlNumber(groupId) + " AND UserId = " + sqlNumber(exitUserId));
										}
										dBH.execute("DELETE FROM tblGroupMembers WHERE GroupId = " + sqlNumber(groupId)
												+ " AND UserId = "
												+ sqlNumber(exitUserId));
										// The group message is tied to the highest ReportId shared
										// with this group under ShareTypeId 1, the same lookup
										// keys 5, 7, 12 and 13 use.
										String afterReportId = dBH.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "
												+ sqlNumber(groupId)
												+ "  AND ShareTypeId = 1");
										dBH.insertTblMessage(groupId, leftUser + " has left the group", afterReportId);
										// AdminId is applied only when it is non-null, non-empty,
										// not "0" and does not contain "null"; that member's row
										// is then marked as group admin.
										if (adminId != null && !adminId.equalsIgnoreCase("")
												&& !adminId.contains("null") && !adminId.equalsIgnoreCase("0")) {
											dBH.execute("UPDATE tblGroupMembers SET IsGroupAdmin=1 WHERE GroupId = " + sqlNumber(groupId)
													+ " AND UserId = " + sqlNumber(adminId));
										}
										// Only the uri field is set and no notification is posted
										// for this key; the value stays in the field for any later
										// fallback notification.
										notificationUri = "4";
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							} else if (key == 5) { // MEMBER JOINED KEY 
								if (data != null) {
									int groupId = data.getInt("GroupId");
									int userId = data.getInt("UserId");
									String mobile = data.getString("Mobile");
									String joinDate = data.getString("JoinDate");
									String userName = data.getString("UserName");
									// Passes false and "" in the slots where MyGroupsTask passes
									// the member's admin flag and exit date, then records a joined
									// message; this key posts no notification.
									GroupMemberModel memberModel = new GroupMemberModel(userId, groupId, false, joinDate,
											"", true, userName, mobile);
									try {
										dBH.insertGroupMembers(memberModel);
										// groupId comes from getInt, so it is concatenated without
										// sqlNumber.
										String afterReportId = dBH.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "
												+ groupId
												+ "  AND ShareTypeId = 1");
										dBH.insertTblMessage(groupId + "", userName + " has joined the group",
												afterReportId);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}

							} else if (key == 6) { //USER REQUESTED TO JOIN YOUR GROUP
								int groupId = data.getInt("GroupId");
								int userId = data.getInt("UserId");
								String mobile = data.getString("UserMobile");
								String userName = data.getString("UserName");
								String reason = data.getString("Reason");
								String proffession = data.getString("Profesion");
								// The group name comes from the local tblGroups, so a group not
								// stored on this device shows whatever getSingleValue returns when
								// no row matches.
								String groupName = dBH.getSingleValue("SELECT GroupName FROM tblGroups WHERE GroupId = "
												+ groupId);
								// Ids are turned back into strings for the join request, and the
								// notification carries no group model.
								dBH.insertTblJoinRequest(new GroupJoinModel(userId + "", userName,
										mobile, groupId + "", proffession, reason));
								notificationTitle = "Group Join Request";
								notificationMessage = userName + " with mobile number " + mobile + " wants to join "
										+ groupName;
								notificationUri = "6";
								Notifier notifier = new Notifier(context);
								notifier.notify(notificationId, notificationApiKey, notificationTitle, notificationMessage, notificationUri);
							} else if (key == 7) { //USER APPROVED JOIN REQUEST
								if (data != null) {
									int groupId = data.getInt("GroupId");
									int userId = data.getInt("UserId");
									String mobile = data.getString("Mobile");
									String joinDate = data.getString("JoinDate");
									String userName = data.getString("UserName");
									// Same member insert and joined message as key 5, again with
									// no notification.
									GroupMemberModel memberModel = new GroupMemberModel(userId, groupId, false, joinDate,
											"",
											true, userName, mobile);
									try {
										dBH.insertGroupMembers(memberModel);
										String afterReportId = dBH.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "
												+ groupId
												+ "  AND ShareTypeId = 1");
										dBH.insertTblMessage(groupId + "",
												userName + " has joined the group",
												afterReportId);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							} else if (key == 8) { //USER DENIED JOIN REQUEST
								if (data != null) {
									String groupName = data.getString("GroupName");
									String reason = data.getString("Reason");
									String adminName = data.getString("AdminName");
									// Nothing is written locally for a denial; only the
									// notification is posted.
									notificationTitle = "Request Denied";
									notificationMessage = adminName + " has denied the request for the group " + groupName;
									notificationUri = "8";
									Notifier notifier = new Notifier(context);
									notifier.notify(notificationId, notificationApiKey, notificationTitle, notificationMessage, notificationUri);
								}
							} else if (key == 9) { //GROUP APPROVAL KEY
								if (data != null) {
									// Approval stores the group with the constructor's user id as
									// creator and always as non-public, reads GroupDescription
									// rather than Description, and has no Status check, unlike
									// keys 1 and 2.
									String userId = USERID;
									GroupModel model = new GroupModel();
									JSONObject jsonObj = data;
									try {
										String groupId = jsonObj.getString("GroupId");
										String grpLogo = jsonObj.getString("LogoImage");
										String groupMappingIDs = jsonObj.getString("UserIds");
										String UserNames = jsonObj.getString("UserNames");
										String AdminList = jsonObj.getString("AdminList");
										String contactNos = jsonObj.getString("UserMobiles");
										String groupName = jsonObj.getString("GroupName");
										String groupDescription = jsonObj.getString("GroupDescription");
										String logothumb = jsonObj.getString("LogoThumb");
										boolean isPublic = false;
										notificationTitle = groupName + "Approval";
										notificationMessage = "You are part of the group " + groupName + " now";
										GroupModel groupModel = new GroupModel(groupId, groupName,
												groupDescription, grpLogo, isPublic, "");
										groupModel.setLogoThumb(logothumb);
										dBH.insertGroupDetails(groupModel, userId);
										dBH.insertGroupMembersMapping(groupMappingIDs, groupId,
												userId, UserNames, AdminList, contactNos);
										notificationUri = "9";
										Notifier notifier = new Notifier(context);
										notifier.notify(notificationId, notificationApiKey,
												notificationTitle, notificationMessage, notificationUri,
												groupModel);
									} catch (JSONException e1) {
										e1.printStackTrace();
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							} else if (key == 10) { // LENSE SHARING KEY
								// The notification is built only after MySharedTask has pulled the
								// latest lenses. Its onComplete runs from onPostExecute on the
								// main thread, and reportedBy is the user name that task returns, or ""
								// when nothing was fetched.
								new MySharedTask(USERID, 1, context,
										new OnCompleteListener() {
											@Override
											public void onComplete(String reportedBy) {
												if (data != null) {
													try {
														JSONObject jsonObj = data;
														String title = jsonObj.getString("Title");
														String message = jsonObj.getString("Mesage");
														String ReportId = jsonObj.getString("ReportId");
														String sharedIds = jsonObj.getString("SharedIds");
														// SharedIds holds comma-separated sections of
														// colon-separated ids: section 0 is group ids and
														// section 1 contact numbers. With fewer than two
														// sections, the payload's Title and Mesage values
														// are posted unchanged.
														String[] arr = sharedIds.split(",");
														if (arr.length >= 2) {
															// Colons become commas and sqlNumberList validates
															// each part, so "4:9" becomes "4,9" inside the IN
															// list; a non-numeric part throws, and no
															// notification is posted for this entry.
															String groupIds = arr[0].replace(":", ",");
															String query = "SELECT GroupID ,GroupName FROM tblGroups WHERE GroupID IN (" + sqlNumberList(groupIds) + ")";
															String sharedContactNos = arr[1].replace(":", ",");
															String contactsQuery = "SELECT UserId,UserName FROM tblUserDetails WHERE Mobile1 IN (" + sqlNumberList(sharedContactNos) + ")";
															ArrayList<MenuModel> lenseSharedIds = dBH.getLenseSharedIds(query);
															ArrayList<MenuModel> lenseContactIds = dBH.getLenseSharedIds(contactsQuery);
															// The titles from both result lists are joined into
															// one string, each followed by a comma.
															String sharedGroups = "";
															for (int i = 0; i < lenseSharedIds.size(); i++) {
																sharedGroups += lenseSharedIds.get(i).getTitle() + ",";
															}
															for (int j = 0; j < lenseContactIds.size(); j++) {
																sharedGroups += lenseContactIds.get(j).getTitle() + ",";
															}
															title = "Lense Notification";
															// Exactly one matched contact gives the reportedBy
															// form; any other count, zero included, lists every
															// matched name.
															if (lenseContactIds.size() == 1) {
																message = "New lense has been shared by " + reportedBy;
															} else {
																message = "New lense has been shared to " + sharedGroups;
																if (lenseSharedIds.size() > 0)
																	dBH.getGroupInfo("SELECT GroupID,GroupName,GroupDescription,GroupLogo,LogoThumb,GroupType,GroupCreatedBy FROM tblGroups WHERE GroupID = " + lenseSharedIds.get(0).getImage());
															}
															// The list form always ends in a separator, so its
															// last character is dropped: groups A and B with no
															// contacts give "New lense has been shared to A,B,"
															// and then "New lense has been shared to A,B". With
															// no names at all, the trailing space after "to" is
															// what gets removed.
															if (lenseContactIds.size() != 1)
																message = message.substring(0, message.length() - 1);
														}
														// A blank model carries the report id in its
														// group-id slot with uri "10", the same shape key 14
														// uses.
														GroupModel groupModel = new GroupModel();
														groupModel.setGroupID(ReportId);
														Notifier notifier = new Notifier(context);
														notifier.notify(notificationId, notificationApiKey,
																title, message, "10", groupModel);
													} catch (JSONException e) {
														e.printStackTrace();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}).execute("");
							} else if (key == 11) { //LENSE UPDATE KEY
								if (data != null) {
									try {
										JSONObject jsonObj = data;
										// The solution is stored as an Unseen row with group and
										// reported-to ids of 0, an empty solved time and an empty
										// PDA status.
										SolutionObject object = new SolutionObject();
										object.setGroupId(0);
										dBH.getSharedetails("");
										object.setReportID(jsonObj.getInt("ReportId"));
										object.setSolutionId(jsonObj.getInt("SolutionId"));
										object.setSolutionReportedTo(0);
										object.setReportedBy(jsonObj.getString("UserName"));
										object.setSolution("" + jsonObj.getString("Solution"));
										object.setSolvedDate("" + jsonObj.getString("SolutionPostedDate"));
										object.setSolvedTime("");
										object.setSolutionAudioPath("" + jsonObj.getString("SolutionAudioPath"));
										object.setSolutionVideoPath("" + jsonObj.getString("SolutionVideoPath") == null ? "" : jsonObj.getString("SolutionVideoPath"));
										object.setPDAUpdatedStatus("");
										object.setSolutionStatus("Unseen");
										object.setUserId("" + jsonObj.getString("UserId"));
										dBH.insertSolutionDetails(object);
										notificationTitle = "Lense Updated";
										// The message is built from the stored object, so it
										// repeats the UserName and Solution text that were just
										// inserted.
										notificationMessage = object.getReportedBy() + " posted " + object.getSolution();
										notificationUri = "11";
										Notifier notifier = new Notifier(context);
										GroupModel model = new GroupModel();
										// As with lens sharing, the report id travels in the
										// group-id slot of an otherwise blank model.
										model.setGroupID(object.getReportID() + "");
										notifier.notify(notificationId, notificationApiKey, notificationTitle, notificationMessage, notificationUri, model);
									} catch (JSONException e1) {
										e1.printStackTrace();
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							} else if (key == 12) { //USER ADDED TO A GROUP
								if (data != null) {
									int groupId = data.getInt("GroupId");
									// AddUserIds, AddMobiles, JoinDates and AddUserNames are
									// parallel comma lists read at the same index, so they must
									// have equal lengths, and each id must parse as an int.
									String[] userIds = data.getString("AddUserIds").split(",");
									String[] mobiles = data.getString("AddMobiles").split(",");
									String[] joinDates = data.getString("JoinDates").split(",");
									String[] userNames = data.getString("AddUserNames").split(",");
									String adminId = data.getString("AdminId");
									for (int i = 0; i < userIds.length; i++) {
										String userID = USERID;
										// group_concat with ',' returns the local group ids as one
										// comma string, such as "3,7", which MyGroupsTask sends as
										// its no parameter.
										String groupIDS = dBH.getSingleValue("select group_concat(GroupID, ',') FROM tblGroups");
										// When the constructor's user id is among those added,
										// MyGroupsTask downloads the group details; the member row
										// and message below are still written for every id, that
										// user's own included.
										if (userIds[i].equalsIgnoreCase(userID)) {
											new MyGroupsTask(context).execute(userID, groupIDS, adminId);
										}
										GroupMemberModel memberModel = new GroupMemberModel(Integer.parseInt(userIds[i]), groupId,
												false, joinDates[i], "", true, userNames[i], mobiles[i]);
										try {
											dBH.insertGroupMembers(memberModel);
											String afterReportId = dBH.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "
													+ groupId
													+ "  AND ShareTypeId = 1");
											dBH.insertTblMessage(groupId + "",
													"Admin has added " + userNames[i] + " to the group",
													afterReportId);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								}

							} else if (key == 13) { //USER REMOVED FROM A GROUP
								if (data != null) {
									int groupId = data.getInt("GroupId");
									// RemoveUserIds and RemoveUserNames are read at the same
									// index, so they need equal lengths.
									String[] userIds = data.getString("RemoveUserIds").split(",");
									String[] mobiles = data.getString("RemoveMobiles").split(",");
									String[] joinDates = data.getString("RemoveDates").split(",");
									String[] userNames = data.getString("RemoveUserNames").split(",");
									for (int i = 0; i < userIds.length; i++) {
										try {
											// Each user id goes through sqlNumber, so a
											// non-numeric one throws and is caught for that id
											// only, and the loop moves on to the next id.
											dBH.execute("DELETE FROM tblGroupMembers WHERE GroupId = " + groupId
													+ " AND UserId = "
													+ sqlNumber(userIds[i]));
											String afterReportId = dBH.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "
													+ groupId
													+ "  AND ShareTypeId = 1");
											dBH.insertTblMessage(groupId + "",
													"Admin has removed " + userNames[i] + " from the group",
													afterReportId);
											String userID = USERID;
											// When the removed id is the constructor's user id,
											// the group name is read before the group and all its
											// member rows are deleted, and only then is the
											// notification posted.
											if (userIds[i].equalsIgnoreCase(userID)) {
												String groupName = dBH.getSingleValue("SELECT GroupName FROM tblGroups WHERE GroupID = " + groupId);
												dBH.execute("DELETE FROM tblGroups WHERE GroupId = " + groupId);
												dBH.execute("DELETE FROM tblGroupMembers WHERE GroupId = " + groupId);
												notificationTitle = "Admin removed you";
												notificationMessage = "you have been removed from the " + groupName + " by the admin";
												notificationUri = "13";
												Notifier notifier = new Notifier(context);
												notifier.notify(notificationId, notificationApiKey, notificationTitle, notificationMessage, notificationUri);
											}


										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								}
							} else if (key == 14) { //SHARING OF LENSES
								if (data != null) {
									// reportId is an int here, while the branch for an absent
									// report reads ReportId again as a string for its SQL.
									int reportId = data.getInt("ReportId");
									String reportPresent = dBH
											.getSingleValue("SELECT ReportId FROM  tblReports WHERE ReportId =  "
													+ reportId);
									String sharedById = data.getString("UserId");
									// The stored id is compared as text with the payload id, so
									// only an exact match counts as present; in that case only new
									// share rows are written.
									if (reportPresent.equalsIgnoreCase(reportId + "")) {
										String assignedIDs = data.getString("AssignedIds");
										// AssignedIds is up to three comma sections of
										// colon-separated ids; sections 0, 1 and 2 are stored with
										// share types 1, 2 and 3, ids of "0" are skipped and any
										// further sections are ignored. For example, "12:15,0,98"
										// gives rows 12 and 15 with type 1 and row 98 with type 3.
										String[] arr_reportDetails = assignedIDs.split(",");
										for (int j = 0; j < arr_reportDetails.length; j++) {
											String[] finalarr = arr_reportDetails[j].split(":");
											for (int k = 0; k < finalarr.length; k++) {
												if (j == 0) {
													String sharedWithId = finalarr[k];
													String sharedTypeId = "1";
													if (!sharedWithId.equalsIgnoreCase("0")) {
														dBH.insertSharedReports(reportId + "", sharedTypeId, sharedWithId, sharedById);
													}
												} else if (j == 1) {
													String sharedWithId = finalarr[k];
													String sharedTypeId = "2";
													if (!sharedWithId.equalsIgnoreCase("0")) {
														dBH.insertSharedReports(reportId + "", sharedTypeId, sharedWithId, sharedById);
													}
												} else if (j == 2) {
													String sharedWithId = finalarr[k];
													String sharedTypeId = "3";
													if (!sharedWithId.equalsIgnoreCase("0")) {
														dBH.insertSharedReports(reportId + "", sharedTypeId, sharedWithId, sharedById);
													}
												}
											}
										}
									} else {
										try {
											// objDB is the same handler as dBH, used for every
											// write of this absent-report branch.
											DataBaseHandler objDB = dBH;
											Util util = new Util();
											String Whose = null;
											String reportedby;
											String createdby, reportid, audiopath, reportcomments, reporteddate, report_Thumnail, readUnReadState;
											reportedby = data.getString("UserName");
											createdby = data.getString("UserId");
											reportid = data.getString("ReportId");
											audiopath = data.getString("Audio");
											reportcomments = data.getString("ReportDesc");
											reporteddate = data.getString("CreatedDate");
											report_Thumnail = data.getString("ThumbPath");
											// The read state is fixed to "false" here, so the
											// normalising if below always keeps it; MySharedTask
											// takes this value from ReportStatus instead.
											readUnReadState = "false";

											if (readUnReadState.equalsIgnoreCase("True")) {
												readUnReadState = "true";
											} else
												readUnReadState = "false";
											// insert or replace lets a conflicting row be replaced
											// rather than fail. ThumbPath goes into the
											// ReportVedioPath column, and Whose is null, which
											// sqlText writes as the text 'null' in ispublic.
											String reportQuery = "insert or replace into tblReports"
													+ "(reportid,reportedby,reporteddate,reportcomments,reportaudiopath,ReportVedioPath,ispublic,createdby,status)"
													+ "values(" + sqlNumber(reportid)
													+ "," + sqlText(reportedby) + ","
													+ sqlText(reporteddate)
													+ "," + sqlText(reportcomments)
													+ "," + sqlText(audiopath)
													+ "," + sqlText(report_Thumnail)
													+ "," + sqlText(Whose) + ","
													+ sqlText(createdby) + ","
													+ sqlText(readUnReadState) + ")";


											objDB.executeReports(reportQuery);


											// Attributes use fixed ids: Crop 1, Soil 2, Irrigation
											// 4, Season 5, Severity 6 and Priority 7. Each is
											// written only when it is non-empty, not "null", and
											// getDuplicateAttributeCount finds no row for this
											// report and attribute id.
											String cropname = data.getString("Crop");
											if (!cropname.equalsIgnoreCase("") && !cropname.equalsIgnoreCase("null")) {
												if (objDB.getCount(InflateQuries
														.getDuplicateAttributeCount(
																reportid,
																"1")) == 0) {
													// ReportAttributeId comes from getNextId, and the
													// row is inserted only when checkReportExsistence
													// returns false for the same report and attribute.
													String records = "insert into tblReportAttributeDetails"
															+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
															+ "values("
															+ objDB.getNextId(
															"tblReportAttributeDetails",
															"ReportAttributeId")
															+ ","
															+ sqlText(reportid)
															+ ",'"
															+ "1"
															+ "',"
															+ sqlText(cropname)
															+ ")";
													if (objDB
															.checkReportExsistence(
																	reportid,
																	"1")) {
														// This branch stores nothing; only the else branch
														// inserts the attribute row.
														util.setSonarHandlerdata("");
													} else
														objDB.executeReports(records);
												}
											}
											// Soil follows the same rule with attribute id 2, with
											// the duplicate count folded into the if condition.
											String soiltype = data
													.getString("Soil");
											if (!soiltype.equalsIgnoreCase("") && !soiltype.equalsIgnoreCase("null")
													&& objDB.getCount(InflateQuries
													.getDuplicateAttributeCount(
															reportid,
															"2")) == 0) {
												String records = "insert into tblReportAttributeDetails"
														+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
														+ "values("
														+ objDB.getNextId(
														"tblReportAttributeDetails",
														"ReportAttributeId")
														+ ","
														+ sqlText(reportid)
														+ ",'"
														+ "2"
														+ "',"
														+ sqlText(soiltype)
														+ ")";
												Log.d("Tag", "" + records);
												if (objDB
														.checkReportExsistence(
																reportid,
																"2")) {
													util.setSonarHandlerdata("");
												} else
													objDB.executeReports(records);
											}
											// Season uses attribute id 5.
											String seasontype = data
													.getString("Season");
											if (!seasontype.equalsIgnoreCase("") && !seasontype.equalsIgnoreCase("null")
													&& objDB.getCount(InflateQuries
													.getDuplicateAttributeCount(
															reportid,
															"5")) == 0) {
												String records = "insert into tblReportAttributeDetails"
														+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
														+ "values("
														+ objDB.getNextId(
														"tblReportAttributeDetails",
														"ReportAttributeId")
														+ ","
														+ sqlText(reportid)
														+ ",'"
														+ "5"
														+ "',"
														+ sqlText(seasontype)
														+ ")";
												Log.d("Tag season", ""
														+ records);
												if (objDB
														.checkReportExsistence(
																reportid,
																"5")) {
													util.setSonarHandlerdata("");
												} else
													objDB.executeReports(records);
											}
											// Severity uses attribute id 6.
											String sevioritytype = data
													.getString("Severity");
											if (!sevioritytype.equalsIgnoreCase("") && !sevioritytype.equalsIgnoreCase("null")
													&& objDB.getCount(InflateQuries
													.getDuplicateAttributeCount(
															reportid,
															"6")) == 0) {
												String records = "insert into tblReportAttributeDetails"
														+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
														+ "values("
														+ objDB.getNextId(
														"tblReportAttributeDetails",
														"ReportAttributeId")
														+ ","
														+ sqlText(reportid)
														+ ",'"
														+ "6"
														+ "',"
														+ sqlText(sevioritytype)
														+ ")";
												Log.d("Tag severity", ""
														+ records);
												if (objDB
														.checkReportExsistence(
																reportid,
																"6")) {
													util.setSonarHandlerdata("");
												} else
													objDB.executeReports(records);
											}

											// Priority uses attribute id 7.
											String prioritytype = data
													.getString("Priority");
											if (!prioritytype.equalsIgnoreCase("") && !prioritytype.equalsIgnoreCase("null")
													&& objDB.getCount(InflateQuries
													.getDuplicateAttributeCount(
															reportid,
															"7")) == 0) {
												String records = "insert into tblReportAttributeDetails"
														+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
														+ "values("
														+ objDB.getNextId(
														"tblReportAttributeDetails",
														"ReportAttributeId")
														+ ","
														+ sqlText(reportid)
														+ ",'"
														+ "7"
														+ "',"
														+ sqlText(prioritytype)
														+ ")";
												Log.d("Tag priority", ""
														+ records);
												if (objDB
														.checkReportExsistence(
																reportid,
																"7")) {
													util.setSonarHandlerdata("");
												} else
													objDB.executeReports(records);
											}
											// Irrigation uses attribute id 4, although it is
											// handled last.
											String irrigationtype = data
													.getString("Irrigation");
											if (!irrigationtype.equalsIgnoreCase("") && !irrigationtype.equalsIgnoreCase("null")
													&& objDB.getCount(InflateQuries
													.getDuplicateAttributeCount(
															reportid,
															"4")) == 0) {
												String records = "insert into tblReportAttributeDetails"
														+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
														+ "values("
														+ objDB.getNextId(
														"tblReportAttributeDetails",
														"ReportAttributeId")
														+ ","
														+ sqlText(reportid)
														+ ",'"
														+ "4"
														+ "',"
														+ sqlText(irrigationtype)
														+ ")";
												Log.d("Tag irrigation", ""
														+ records);
												if (objDB
														.checkReportExsistence(
																reportid,
																"4")) {
													util.setSonarHandlerdata("");
												} else
													objDB.executeReports(records);
											}

											String Images = data
													.getString("Images");
											// Images is a plain comma list of URLs; entries that
											// are empty or "null" are skipped.
											String[] urls = Images.split(",");
											for (int j = 0; j < urls.length; j++) {

												if (urls[j] != null && !urls[j].equalsIgnoreCase("null") && !urls[j].equals("")) {
													// Only a valid first URL is copied into the
													// createddate column of tblReports; if the first
													// entry is blank, that column keeps the CreatedDate
													// value.
													if (j == 0) {
														String updateImageUrl = "update tblReports"
																+ " set createddate="
																+ sqlText(urls[j])
																+ " where reportid="
																+ sqlNumber(reportid);
														objDB.executeReports(updateImageUrl);
													}

													// Each URL gets a tblreportdetails row only when
													// getDuplicateImageURLS finds none for this report
													// and URL.
													if (objDB
															.getCount(InflateQuries
																	.getDuplicateImageURLS(
																			reportid,
																			urls[j])) == 0) {
														String imagequery = "insert into tblreportdetails"
																+ "(reportid,reportimagepath)"
																+ "values("
																+ sqlNumber(reportid)
																+ ","
																+ sqlText(urls[j]) + ")";
														objDB.executeReports(imagequery);
													}
												}
											}
											// Share rows are written as in the present-report
											// branch, with the payload's UserId as sharer for
											// every row.
											String assignedIDs = data.getString("AssignedIds");
											String[] arr_reportDetails = assignedIDs.split(",");
											for (int j = 0; j < arr_reportDetails.length; j++) {
												String[] finalarr = arr_reportDetails[j].split(":");

												for (int k = 0; k < finalarr.length; k++) {
													if (j == 0) {
														String sharedWithId = finalarr[k];
														String sharedTypeId = "1";
														if (!sharedWithId.equalsIgnoreCase("0")) {
															objDB.insertSharedReports(reportid,
																	sharedTypeId, sharedWithId, sharedById);
														}
													} else if (j == 1) {
														String sharedWithId = finalarr[k];
														String sharedTypeId = "2";
														if (!sharedWithId.equalsIgnoreCase("0")) {
															objDB.insertSharedReports(reportid,
																	sharedTypeId, sharedWithId, sharedById);
														}
													} else if (j == 2) {
														String sharedWithId = finalarr[k];
														String sharedTypeId = "3";
														if (!sharedWithId.equalsIgnoreCase("0")) {
															objDB.insertSharedReports(reportid,
																	sharedTypeId, sharedWithId, sharedById);
														}
													}
												}
											}

										} catch (Exception e) {
											// A failure stops the remaining writes for this report
											// but still falls through to the notification below.
											e.printStackTrace();
										}
									}

									// A tap opens the shared lens; its report id travels in the group-id slot.
									notificationTitle = "Lense Notification";
									// A missing UserName throws JSONException here, which the
									// per-entry handler turns into the fallback notification.
									notificationMessage = "New lense has been shared by " + data.getString("UserName");
									notificationUri = "10";
									GroupModel sharedModel = new GroupModel();
									sharedModel.setGroupID(reportId + "");
									Notifier notifier = new Notifier(context);
									notifier.notify(notificationId, notificationApiKey,
											notificationTitle, notificationMessage, notificationUri, sharedModel);
								}
							} else if (key == 15) { //LOCATION STATUS KEY
								if (data != null) {
									// Boolean.parseBoolean gives true only for "true" in any case,
									// so any other text stores false; commit writes synchronously
									// on this background thread.
									Boolean locationRequired = Boolean.parseBoolean(data
											.getString("Location"));
									appSharedPrefs.edit()
											.putBoolean("LOCATION_REQUIRED",
													locationRequired).commit();
								}
							} else if (key == 99) { //APP UPDATE KEY
								// A true APP_UPDATE sets the preference and notifies, while false
								// clears it without a notification.
								if (data.getBoolean("APP_UPDATE")) {
									appSharedPrefs.edit()
											.putBoolean("APP_UPDATE", true).commit();
									Notifier notifier = new Notifier(context);
									notificationTitle = "CropLense is updated";
									notificationMessage = "Please download the latest version to continue";
									notificationUri = "99";
									notifier.notify(notificationId, notificationApiKey,notificationTitle, notificationMessage, notificationUri);
								} else {
									appSharedPrefs.edit()
											.putBoolean("APP_UPDATE", false).commit();
								}
							} else { 
								// Unknown keys post the current field values, which may be null or
								// left over from an earlier entry.
								Notifier notifier = new Notifier(context);
								notifier.notify(notificationId, notificationApiKey, notificationTitle, notificationMessage, notificationUri);
							}
						} catch (JSONException e1) {
							// A malformed entry still produces a notification from whatever the
							// fields hold, and the loop then continues with the next entry.
							Notifier notifier = new Notifier(context);
							notifier.notify(notificationId, notificationApiKey, notificationTitle, notificationMessage, notificationUri);
							e1.printStackTrace();
						}
					}
				}
			} catch (JSONException e1) {
				// Only JSON errors in the top-level response are caught here; runtime exceptions
				// of other types are not caught at this level.
				e1.printStackTrace();
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		// The result is only logged, since all the work has already happened in doInBackground.
		Log.e("RESULT", result + "");
		super.onPostExecute(result);
	}

	/**
	 * String.valueOf turns null into the text null, and DatabaseUtils.sqlEscapeString wraps the
	 * value in single quotes and doubles inner quotes, so O'Neil becomes 'O''Neil'.
	 */
	private static String sqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Parses the trimmed value as a long and returns its canonical decimal form, so " 007 "
	 * becomes "7"; text that is not a whole number throws NumberFormatException and null throws
	 * from trim, so only digits and an optional minus sign reach the SQL.
	 */
	private static String sqlNumber(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Splits on commas, skips blank parts and validates each remaining part with sqlNumber, so
	 * "4,,9 " gives "4,9"; input with no numbers gives an empty string, and any non-numeric part
	 * throws.
	 */
	private static String sqlNumberList(String values) {
		StringBuilder list = new StringBuilder();
		for (String value : values.split(",")) {
			if (value.trim().length() == 0) {
				continue;
			}
			if (list.length() > 0) {
				list.append(',');
			}
			list.append(sqlNumber(value));
		}
		return list.toString();
	}

	/**
	 * Inner task that writes through the outer dBH field. execute takes a user id, a comma string
	 * of local group ids and an admin id; for each group returned, it stores the group and its
	 * members, then posts a "New Group Added" notification naming the member whose id equals the
	 * admin id.
	 */
	private class MyGroupsTask extends AsyncTask<String, Void, String> {

		JSONArray jsonArray;
		JSONObject jsonObj;
		String response;
		Context ctx;

		public MyGroupsTask(Context context) {
			this.ctx = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] and params[1] go unencoded into the id and no query parameters; params[2]
			// is used only to pick the admin's name.
			response = WebService.getInstance().sendGetRequest(Util.GROUP_DETAILS + "?id=" + params[0]
					+ "&no=" + params[1]);
			if (response != null) {
				try {
					jsonObj = new JSONObject(response);
					// A status other than Success stores nothing, and the raw response is still
					// returned.
					boolean is_Success = jsonObj.getString("Status").equalsIgnoreCase("Success");
					if (is_Success) {
						jsonArray = jsonObj.getJSONArray("GroupDetailList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject groupDetailObj = jsonArray.getJSONObject(i);
							int groupID = groupDetailObj.getInt("GroupId");
							String groupName = groupDetailObj.getString("GroupName");
							String groupDescription = groupDetailObj.getString("GroupDescription");
							String groupLogo = groupDetailObj.getString("GroupLogo");
							String LogoThumb = groupDetailObj.getString("LogoThumb");
							String groupType = groupDetailObj.getString("GroupType");
							String groupCreatedBy = groupDetailObj.getString("GroupCreatedBy");
							boolean isPublic = false;
							if (groupType.equalsIgnoreCase("1")) {
								isPublic = true;
							}
							GroupModel model = new GroupModel(Integer.toString(groupID), groupName,
									groupDescription, groupLogo, isPublic, "");
							model.setLogoThumb(LogoThumb);
							// Each group has its own try, so a failure stops only the rest of that
							// group's members and its notification.
							try {
								dBH.insertGroupDetails(model, groupCreatedBy);
								// Members come from the nested MemberList, stored with the
								// server's admin flag and exit date as given.
								JSONArray groupMembers = groupDetailObj.getJSONArray("MemberList");
								String adminName = null;
								for (int j = 0; j < groupMembers.length(); j++) {
									JSONObject groupMemberObject = groupMembers.getJSONObject(j);
									int userId = groupMemberObject.getInt("UserId");
									boolean isGroupAdmin = groupMemberObject.getBoolean("IsGroupAdmin");
									String joinDate = groupMemberObject.getString("GroupJoinedDate");
									String exitDate = groupMemberObject.getString("GroupExitDate");
									String userName = groupMemberObject.getString("UserName");
									// Integer.parseInt(params[2]) runs for each member, so a
									// non-numeric admin id throws on the first one: the group row
									// is already written, but no members or notification follow.
									if (userId == Integer.parseInt(params[2])) {
										adminName = userName;
									}
									String mobile = groupMemberObject.getString("Mobile");
									GroupMemberModel memberModel = new GroupMemberModel(userId, groupID, isGroupAdmin,
											joinDate, exitDate, true, userName, mobile);
									dBH.insertGroupMembers(memberModel);
								}
								Notifier notifier = new Notifier(ctx);

								String notificationTitle = "New Group Added";
								// If no member matched the admin id, adminName is still null and
								// the message begins with "null".
								String notificationMessage = adminName + " added you to the group " + groupName;
								String notificationUri = "";
								// Unlike the outer task, this call passes an empty first argument,
								// a different second argument and an empty uri.
								notifier.notify("", "123456789", notificationTitle, notificationMessage, notificationUri);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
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
		}
	}

	/**
	 * Downloads lenses from Util.LENSES, writes them to the report tables, and hands the UserName
	 * of the last lens processed, or an empty string, to the listener.
	 */
	private class MySharedTask extends AsyncTask<String, Void, String> {
		String UserId;
		/**
		 * Sent as the q parameter; the outer task always passes 1.
		 */
		int queryType;
		Context ctx;
		OnCompleteListener onCompleteListener;
		public MySharedTask(String userId, int q, Context context,
				OnCompleteListener onCompleteListener) {
			UserId = userId;
			queryType = q;
			ctx = context;
			this.onCompleteListener = onCompleteListener;
		}

		@Override
		protected String doInBackground(String... params) {
			return getLatestLenses(UserId, queryType,ctx);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("RESULT", result + "");
			onCompleteListener.onComplete(result);
			super.onPostExecute(result);
		}

		/**
		 * objDB only reads the single value of InflateQuries.maxReportsQuery, which is sent as the
		 * no parameter, while all writes go through objDB1. Nothing is fetched when Util.isOnline
		 * returns false, and a null or "[]" response is only printed; both cases return "".
		 */
		private String getLatestLenses(String userId, int queryType, Context ctx) {
			DataBaseHandler objDB = new DataBaseHandler(ctx);
			String reportedby = "";
			String reportId = objDB.getSingleValue(InflateQuries.maxReportsQuery);
			WebService webServices = WebService.getInstance();
			Util util = new Util();
			String Whose = null;
			if (Util.isOnline(ctx)) {
				String result = webServices.sendGetRequest(Util.LENSES
						+ "?id=" + userId + "&no=" + reportId + "&q="
						+ queryType + "&uid=&res=");
				if (result != null && !result.equalsIgnoreCase("[]")) {
					try {
						DataBaseHandler objDB1 = new DataBaseHandler(
								ctx);
						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each array element is stored the same way as a key 14 payload,
							// except that the read state comes from ReportStatus, the images from
							// Image1, and the sharers from SharedByIds.
							String createdby, reportid, audiopath, reportcomments, reporteddate, report_Thumnail, readUnReadState;
							reportedby = jsonArray.getJSONObject(i).getString("UserName");
							createdby = jsonArray.getJSONObject(i).getString("UserId");
							reportid = jsonArray.getJSONObject(i).getString("ReportId");
							audiopath = jsonArray.getJSONObject(i).getString("Audio");
							reportcomments = jsonArray.getJSONObject(i).getString("ReportDesc");
							reporteddate = jsonArray.getJSONObject(i).getString("CreatedDate");
							report_Thumnail = jsonArray.getJSONObject(i).getString("ThumbPath");
							readUnReadState = jsonArray.getJSONObject(i).getString("ReportStatus");

							// ReportStatus "True" in any case becomes "true"; every other value,
							// "null" included, becomes "false".
							if (readUnReadState.equalsIgnoreCase("True")) {
								readUnReadState = "true";
							} else
								readUnReadState = "false";
							String reportQuery = "insert or replace into tblReports"
									+ "(reportid,reportedby,reporteddate,reportcomments,reportaudiopath,ReportVedioPath,ispublic,createdby,status)"
									+ "values(" + sqlNumber(reportid) + "," + sqlText(reportedby)
									+ "," + sqlText(reporteddate) + "," + sqlText(reportcomments)
									+ "," + sqlText(audiopath) + "," + sqlText(report_Thumnail)
									+ "," + sqlText(Whose) + "," + sqlText(createdby) + ","
									+ sqlText(readUnReadState) + ")";


							objDB1.executeReports(reportQuery);

							String cropname = jsonArray.getJSONObject(i).getString("Crop");
							if (!cropname.equalsIgnoreCase("") && !cropname.equalsIgnoreCase("null")) {
								if (objDB1.getCount(InflateQuries
										.getDuplicateAttributeCount(
												reportid,
												"1")) == 0) {
									String records = "insert into tblReportAttributeDetails"
											+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
											+ "values("
											+ objDB1.getNextId(
											"tblReportAttributeDetails",
											"ReportAttributeId")
											+ ","
											+ sqlText(reportid)
											+ ",'"
											+ "1"
											+ "',"
											+ sqlText(cropname) + ")";
									if (objDB1
											.checkReportExsistence(
													reportid,
													"1")) {
										util.setSonarHandlerdata("");
									} else
										objDB1.executeReports(records);
								}
							}
							String soiltype = jsonArray.getJSONObject(i)
									.getString("Soil");
							if (!soiltype.equalsIgnoreCase("") && !soiltype.equalsIgnoreCase("null")
									&& objDB1.getCount(InflateQuries
									.getDuplicateAttributeCount(
											reportid,
											"2")) == 0) {
								String records = "insert into tblReportAttributeDetails"
										+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
										+ "values("
										+ objDB1.getNextId(
										"tblReportAttributeDetails",
										"ReportAttributeId")
										+ ","
										+ sqlText(reportid)
										+ ",'"
										+ "2"
										+ "',"
										+ sqlText(soiltype)
										+ ")";
								Log.d("Tag", "" + records);
								if (objDB1
										.checkReportExsistence(
												reportid,
												"2")) {
									util.setSonarHandlerdata("");
								} else
									objDB1.executeReports(records);
							}
							String seasontype = jsonArray.getJSONObject(i)
									.getString("Season");
							if (!seasontype.equalsIgnoreCase("") && !seasontype.equalsIgnoreCase("null")
									&& objDB1.getCount(InflateQuries
									.getDuplicateAttributeCount(
											reportid,
											"5")) == 0) {
								String records = "insert into tblReportAttributeDetails"
										+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
										+ "values("
										+ objDB1.getNextId(
										"tblReportAttributeDetails",
										"ReportAttributeId")
										+ ","
										+ sqlText(reportid)
										+ ",'"
										+ "5"
										+ "',"
										+ sqlText(seasontype)
										+ ")";
								Log.d("Tag season", "" + records);
								if (objDB1
										.checkReportExsistence(
												reportid,
												"5")) {
									util.setSonarHandlerdata("");
								} else
									objDB1.executeReports(records);
							}
							String sevioritytype = jsonArray.getJSONObject(
									i).getString("Severity");
							if (!sevioritytype.equalsIgnoreCase("") && !sevioritytype.equalsIgnoreCase("null")
									&& objDB1.getCount(InflateQuries
									.getDuplicateAttributeCount(
											reportid,
											"6")) == 0) {
								String records = "insert into tblReportAttributeDetails"
										+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
										+ "values("
										+ objDB1.getNextId(
										"tblReportAttributeDetails",
										"ReportAttributeId")
										+ ","
										+ sqlText(reportid)
										+ ",'"
										+ "6"
										+ "',"
										+ sqlText(sevioritytype)
										+ ")";
								Log.d("Tag severity", "" + records);
								if (objDB1
										.checkReportExsistence(
												reportid,
												"6")) {
									util.setSonarHandlerdata("");
								} else
									objDB1.executeReports(records);
							}

							String prioritytype = jsonArray
									.getJSONObject(i).getString("Priority");
							if (!prioritytype.equalsIgnoreCase("") && !prioritytype.equalsIgnoreCase("null")
									&& objDB1.getCount(InflateQuries
									.getDuplicateAttributeCount(
											reportid,
											"7")) == 0) {
								String records = "insert into tblReportAttributeDetails"
										+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
										+ "values("
										+ objDB1.getNextId(
										"tblReportAttributeDetails",
										"ReportAttributeId")
										+ ","
										+ sqlText(reportid)
										+ ",'"
										+ "7"
										+ "',"
										+ sqlText(prioritytype)
										+ ")";
								Log.d("Tag priority", "" + records);
								if (objDB1
										.checkReportExsistence(
												reportid,
												"7")) {
									util.setSonarHandlerdata("");
								} else
									objDB1.executeReports(records);
							}
							String irrigationtype = jsonArray
									.getJSONObject(i)
									.getString("Irrigation");
							if (!irrigationtype.equalsIgnoreCase("") && !irrigationtype.equalsIgnoreCase("null")
									&& objDB1.getCount(InflateQuries
									.getDuplicateAttributeCount(
											reportid,
											"4")) == 0) {
								String records = "insert into tblReportAttributeDetails"
										+ "(ReportAttributeId,Reportid,AttributeId,attributeValue)"
										+ "values("
										+ objDB1.getNextId(
										"tblReportAttributeDetails",
										"ReportAttributeId")
										+ ","
										+ sqlText(reportid)
										+ ",'"
										+ "4"
										+ "',"
										+ sqlText(irrigationtype)
										+ ")";
								Log.d("Tag irrigation", "" + records);
								if (objDB1
										.checkReportExsistence(
												reportid,
												"4")) {
									util.setSonarHandlerdata("");
								} else
									objDB1.executeReports(records);
							}

							// Image1 arrives as JSON array text, so brackets, backslashes and
							// quotes are stripped before splitting: ["a.jpg","b.jpg"] becomes
							// a.jpg,b.jpg, and escaped slashes such as http:\/\/ lose their
							// backslashes.
							String Images = jsonArray.getJSONObject(i).getString("Image1");
							String cleanImg = Images;
							cleanImg = cleanImg.replace("[", "");
							cleanImg = cleanImg.replace("]", "");
							cleanImg = cleanImg.replace("\\", "");
							cleanImg = cleanImg.replace("\"", "");
							String[] urls = cleanImg.split(",");
							for (int j = 0; j < urls.length; j++) {
								if (urls[j] != null && !urls[j].equalsIgnoreCase("null") && !urls[j].equals("")) {
									if (j == 0) {
										String updateImageUrl = "update tblReports"
												+ " set createddate="
												+ sqlText(urls[j])
												+ " where reportid="
												+ sqlNumber(reportid);
										objDB1.executeReports(updateImageUrl);
									}

									if (objDB1
											.getCount(InflateQuries
													.getDuplicateImageURLS(
															reportid,
															urls[j])) == 0) {
										String imagequery = "insert into tblreportdetails"
												+ "(reportid,reportimagepath)"
												+ "values("
												+ sqlNumber(reportid)
												+ ","
												+ sqlText(urls[j]) + ")";
										objDB1.executeReports(imagequery);
									}
								}
							}
							// AssignedIds and SharedByIds are read in step, so the sharer for id k
							// of section j is entry k of section j in SharedByIds, and both
							// strings need the same shape; AssignedIds "5:6" with SharedByIds
							// "2:3" stores 5 shared by 2 and 6 by 3, both with type 1.
							String assignedIDs = jsonArray.getJSONObject(i).getString("AssignedIds");
							String sharedByIDs = jsonArray.getJSONObject(i).getString("SharedByIds");
							String[] arr_reportDetails = assignedIDs.split(",");
							String[] arr_sharedByIDs = sharedByIDs.split(",");
							for (int j = 0; j < arr_reportDetails.length; j++) {
								String[] finalarr = arr_reportDetails[j].split(":");
								String[] finalsharedByIDs = arr_sharedByIDs[j].split(":");
								for (int k = 0; k < finalarr.length; k++) {
									if (j == 0) {
										String sharedWithId = finalarr[k];
										String sharedTypeId = "1";
										String sharedById = finalsharedByIDs[k];
										if (!sharedWithId.equalsIgnoreCase("0")) {
											objDB1.insertSharedReports(reportid, sharedTypeId, sharedWithId, sharedById);
										}
									} else if (j == 1) {
										String sharedWithId = finalarr[k];
										String sharedTypeId = "2";
										String sharedById = finalsharedByIDs[k];
										if (!sharedWithId.equalsIgnoreCase("0")) {
											objDB1.insertSharedReports(reportid, sharedTypeId, sharedWithId, sharedById);
										}
									} else if (j == 2) {
										String sharedWithId = finalarr[k];
										String sharedTypeId = "3";
										String sharedById = finalsharedByIDs[k];
										if (!sharedWithId.equalsIgnoreCase("0")) {
											objDB1.insertSharedReports(reportid, sharedTypeId, sharedWithId, sharedById);
										}
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The static closedatabase runs whether parsing succeeded or not.
						DataBaseHandler.closedatabase();
					}
				} else {
					System.out.println("Response::::" + result);
				}
			}
			// Returns the UserName of the last lens processed, or "" when none was.
			return reportedby;
		}
	}
}
