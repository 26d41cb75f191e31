/*
 * Handles the push broadcast whose NOTIFICATION_URI extra carries a JSON packet. The packet's
 * integer "key" picks a branch that updates the local database through DataBaseHandler for group,
 * member, join-request, lense, solution and settings events, and most branches then post a system
 * notification through Notifier. Lense packets go through storeLense, which writes the report, its
 * attributes, images and share rows, and leaves lenseReportedBy and isOnlyPublic for onReceive to
 * choose the notification text and whether to show it. Key 12 starts MyGroupsTask when the current
 * user is among the added members; that task downloads group details on a background thread and
 * writes them with the same dBH, so onReceive must have created dBH first. MySharedTask pulls
 * newer lenses from the server and stores them in the same layout as storeLense.
 */
package com.renrinex.croplense.pushxmpp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.groups.GroupJoinModel;
import com.renrinex.croplense.groups.GroupMemberModel;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.serialization.SolutionObject;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil.makeLogTag(NotificationReceiver.class);
	/**
	 * Assigned a new handler once the packet and its Data object have parsed, and shared by
	 * storeLense and MyGroupsTask; neither creates its own, so both rely on onReceive having set
	 * it.
	 */
	DataBaseHandler dBH;
	/**
	 * lenseReportedBy and isOnlyPublic are set by storeLense and by key 14. They are read later
	 * in the same onReceive to build or suppress the lense notification.
	 */
	String lenseReportedBy = null;
	boolean isOnlyPublic = false;

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien, so the quote no longer ends the literal; null is
		// returned unchanged and, once concatenated into a query, appears as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	// Normalises a numeric identifier before it is placed in a SQL statement
	private static String sqlNumber(String value) {
		// Parsing and re-printing keeps only a plain decimal long, so " 0042 " becomes "42". Text
		// that is not a whole number throws NumberFormatException, and null throws
		// NullPointerException. Every caller in this class sits inside a try that catches
		// Exception, so a bad id ends that block's work early.
		return String.valueOf(Long.parseLong(value.trim()));
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "NotificationReceiver.onReceive()...");
		String action = intent.getAction();
		Log.d(LOGTAG, "action=" + action);

		// Broadcasts with any other action are only logged.
		if ("om.renrinex.croplense.pushxmpp.SHOW_NOTIFICATION".equals(action)) {
			String notificationId = intent
					.getStringExtra("NOTIFICATION_ID");
			String notificationApiKey = intent
					.getStringExtra("NOTIFICATION_API_KEY");
			String notificationTitle = intent
					.getStringExtra("NOTIFICATION_TITLE");
			String notificationMessage = intent
					.getStringExtra("NOTIFICATION_MESSAGE");
			// On arrival this extra does not hold a URI; it carries the JSON packet parsed below.
			// Several branches later overwrite notificationUri with a short type code such as "3"
			// before handing it to Notifier.
			String notificationUri = intent
					.getStringExtra("NOTIFICATION_URI");
			
			Log.d(LOGTAG, "notificationId=" + notificationId);
			Log.d(LOGTAG, "notificationApiKey=" + notificationApiKey);
			Log.d(LOGTAG, "notificationTitle=" + notificationTitle);
			Log.d(LOGTAG, "notificationMessage=" + notificationMessage);
			Log.d(LOGTAG, "notificationUri=" + notificationUri);

			// In this private preferences file, the UserID entry identifies the current user for
			// keys 9, 12 and 13, and keys 15 and 99 write LOCATION_REQUIRED and APP_UPDATE.
			SharedPreferences appSharedPrefs = context.getSharedPreferences("croplens", Context.MODE_PRIVATE);
		
			try {
				JSONObject jsonDataPacket = new JSONObject(notificationUri);
				// getJSONObject throws JSONException when Data is missing or is not an object, so
				// such a packet goes straight to the outer catch and its "Exception in parsing"
				// notification.
				JSONObject data = jsonDataPacket.getJSONObject("Data");
				dBH = new DataBaseHandler(context);
				// Each key value selects one branch below. A key with no branch falls to the final
				// else, which shows the title and message from the intent extras unchanged.
				int key = jsonDataPacket.getInt("key");
				if (key == 1 || key == 2) {
					if( data != null ) {
						GroupModel model = new GroupModel();
						
						JSONObject jsonObj = data;
						try {
							// Only a Status of Success, in any letter case, stores anything; any
							// other status makes this packet do nothing and show no notification.
							if (jsonObj.getString("Status").equalsIgnoreCase("Success")) {
								String GroupId = data.getString("GroupId");
								String grpLogo = data.getString("LogoImage");
								String groupMappingIDs = data.getString("UserIds");
								String UserNames = data.getString("UserNames");
								String AdminList = data.getString("AdminList");
								String contactNos = data.getString("UserMobiles");

								String groupName = jsonObj.getString("GroupName");					
								String groupDescription = jsonObj.getString("Description");
								String groupType = jsonObj.getString("GroupType");
								String logothumb = jsonObj.getString("LogoThumb");
								String userId = jsonObj.getString("CreatedBy");
								
								boolean isPublic = false;
	
								// A GroupType of "1" marks the group public; every other value
								// leaves it private.
								if (groupType.equalsIgnoreCase("1"))
									isPublic = true;
																
								notificationTitle = groupName + " Created";
								notificationMessage = "You are added to the group " + groupName + " by the admin";
								// From here on, notificationUri carries the type code handed to
								// Notifier: "1" for a new group, replaced by "2" for an edit
								// below.
								notificationUri = "1";
								
								GroupModel groupModel = new GroupModel(GroupId+"",
										groupName, groupDescription, grpLogo, isPublic,
										"");
								groupModel.setLogoThumb(logothumb);
								
								// An edit removes the stored group and all of its member rows
								// first, so the inserts below rebuild it from the packet instead
								// of adding to the old rows.
								if (key == 2) {
									dBH.execute("DELETE FROM tblGroups WHERE GroupId = "
											+ sqlNumber(GroupId));
	
									dBH.execute("DELETE FROM tblGroupMembers WHERE GroupId = "
											+ sqlNumber(GroupId));
	
									notificationTitle = groupName + " Edited";
									notificationMessage = groupName + " has edited by the admin";
									notificationUri = "2";										
								}
								// The group row is written before the member mapping, and
								// CreatedBy from the packet is passed as the creator to both
								// calls. UserIds, UserNames, AdminList and UserMobiles are passed
								// on as the raw strings from the packet.
								dBH.insertGroupDetails(groupModel, userId);

								dBH.insertGroupMembersMapping(groupMappingIDs, GroupId,
										userId,UserNames,AdminList,contactNos);

								Notifier notifier = new Notifier(context);
								notifier.notify(notificationId, notificationApiKey,
										notificationTitle, notificationMessage,
										notificationUri, groupModel);
							}
						} catch (JSONException e) {
							// Parse and database errors for this packet are only logged. Because
							// notify is the last step of the try, no notification is posted after
							// a failure.
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (key == 3) {
					if( data != null ) {
						// The group name comes from the packet, so the message can name the group
						// without a local lookup.
						String groupId = data.getString("GroupId");
		
						GroupModel model;
		
						String groupName = data.getString("GroupName");
		
						try {
		
							// The group's stored details are read before the deletes below, so the
							// notification can still carry them after the rows are gone.
							model = dBH
									.getGroupInfo("SELECT GroupID,GroupName,GroupDescription,GroupLogo,LogoThumb,GroupType,GroupCreatedBy FROM tblGroups WHERE GroupID = "
											+ sqlNumber(groupId));
		
							dBH.execute("DELETE FROM tblGroups WHERE GroupId = "
									+ sqlNumber(groupId));
		
							dBH.execute("DELETE FROM tblGroupMembers WHERE GroupId = "
									+ sqlNumber(groupId));
		
							notificationTitle = "Group Deleted";
							notificationMessage = groupName + " has been deleted";
							notificationUri = "3";
							
							Notifier notifier = new Notifier(context);
							notifier.notify(notificationId, notificationApiKey,
									notificationTitle, notificationMessage,
									notificationUri, model);
							
						} catch (Exception e) {
							// Any failure ends the branch with only a log entry; if it comes after
							// the deletes, the group is removed with no notification shown.
							e.printStackTrace();
						}
					}
				}
				// Member left the group
				  else if (key == 4) {
					if( data != null ) {
						String groupId = data.getString("GroupId");
		
						String exitUserId = data.getString("UserId");
						
						String adminId = data.getString("AdminId");
						
						try {
		
							
							// The leaving member's display name must be read before the member row
							// is deleted below. A result of "0" is taken as no stored name, and
							// the member's MOBNumber is used in the group message instead.
							String userName = dBH.getSingleValue("SELECT UserName FROM tblGroupMembers WHERE GroupId = "+sqlNumber(groupId)+" AND UserId = "+sqlNumber(exitUserId));
							if(userName.equalsIgnoreCase("0")) {
								
								userName = dBH.getSingleValue("SELECT MOBNumber FROM tblGroupMembers WHERE GroupId = "+sqlNumber(groupId)+" AND UserId = "+sqlNumber(exitUserId));
							}
							
							dBH.execute("DELETE FROM tblGroupMembers WHERE GroupId = "
									+ sqlNumber(groupId)+" AND UserId = "+sqlNumber(exitUserId));

							// AfterReportId is the highest ReportId shared with this group as
							// ShareTypeId 1, which is the same type code storeLense gives to the
							// first AssignedIds segment. It is stored with the system message.
							String AfterReportId =  dBH.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "+sqlNumber(groupId)+"  AND ShareTypeId = 1");
							dBH.insertTblMessage(groupId,
									userName + " has left the group", AfterReportId);
							
							// A new admin is promoted only when AdminId is non-empty, is not "0"
							// and does not contain the text null; "null" or "0" leave every admin
							// flag as it was. This branch posts no notification.
							if(adminId != null && !adminId.equalsIgnoreCase("") && !adminId.contains("null") && !adminId.equalsIgnoreCase("0"))
								dBH.execute("UPDATE tblGroupMembers SET IsGroupAdmin=1 WHERE GroupId = "+sqlNumber(groupId)+" AND UserId = "+sqlNumber(adminId));
																	
													
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Add group member part
				else if (key == 5) {
					if( data != null ) {
						
						// getInt also converts numeric strings, so "12" and 12 both work.
						// Non-numeric text throws JSONException before the try below, which sends
						// the packet to the outer catch.
						int groupId = data.getInt("GroupId");
						int userId = data.getInt("UserId");
						String mobile = data.getString("Mobile");
						String joinDate = data.getString("JoinDate");
						String userName = data.getString("UserName");
		
						// New members are stored as non-admins with an empty exit date. The
						// message below records the join, and no notification is posted.
						GroupMemberModel memberModel = new GroupMemberModel(
								userId, groupId, false, joinDate, "", true,
								userName, mobile);
		
						try {
							
							dBH.insertGroupMembers(memberModel);
							String AfterReportId =  dBH.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "+groupId+"  AND ShareTypeId = 1");
							dBH.insertTblMessage(groupId + "",
									userName + " has joined the group", AfterReportId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (key == 6) {
					// Key 6 stores an incoming join request and alerts the user. The group name in
					// the message comes from the local tblGroups row, not from the packet.
					int groupId = data.getInt("GroupId");
					int userId = data.getInt("UserId");
					String mobile = data.getString("UserMobile");
					String userName = data.getString("UserName");
					String reason = data.getString("Reason");
					String proffession = data.getString("Profesion");
					
					String groupName = dBH.getSingleValue("SELECT GroupName FROM tblGroups WHERE GroupId = "+groupId);
					
					dBH.insertTblJoinRequest(new GroupJoinModel(userId+"",userName,mobile,groupId+"",proffession,reason));
					
					notificationTitle = "Group Join Request";
					notificationMessage = userName+" with mobile number "+mobile+" wants to join "+groupName;
					notificationUri = "6";
					Notifier notifier =  new Notifier(context);
					notifier.notify(notificationId,notificationApiKey,notificationTitle,notificationMessage,notificationUri);
				} else if (key == 7) {
					if( data != null ) {
						
						int userId, groupId;
		
						// This branch is handled exactly like key 5: the same fields are read, and
						// the same member row and join message are written.
						groupId = data.getInt("GroupId");
						userId = data.getInt("UserId");
		
						String mobile = data.getString("Mobile");
						String joinDate = data.getString("JoinDate");
						String userName = data.getString("UserName");
		
						GroupMemberModel memberModel = new GroupMemberModel(
								userId, groupId, false, joinDate, "", true,
								userName, mobile);
		
						try {
							
							dBH.insertGroupMembers(memberModel);
							String AfterReportId =  dBH.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "+groupId+"  AND ShareTypeId = 1");
							dBH.insertTblMessage(groupId + "",
									userName + " has joined the group", AfterReportId);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (key == 8) {
					if( data != null ) {
						
						String groupName = data.getString("GroupName");
		
						String reason = data.getString("Reason");
		
						String adminName = data.getString("AdminName");
		
						// Only the admin and group names go into the message. notificationUri is
						// not reassigned here, so Notifier receives the original packet text.
						notificationTitle = ("Request Denied");
						notificationMessage = (adminName + " has denied the request for the group "+ groupName);
		
						Notifier notifier = new Notifier(context);
						notifier.notify(notificationId, notificationApiKey,notificationTitle, notificationMessage,notificationUri);
					}
				} else if (key == 9) {
					
					if( data != null ) {
						
						// The current user's stored UserID, or "" when none is saved, is used as
						// the creator of both the group row and the member mapping; this branch
						// reads no CreatedBy field from the packet.
						String createdBy = appSharedPrefs.getString("UserID", "");
						GroupModel model = new GroupModel();
		
						JSONObject jsonObj = data;
						try {
		
							String GroupId = jsonObj.getString("GroupId");
							String grpLogo = jsonObj.getString("LogoImage");
							String groupMappingIDs = jsonObj.getString("UserIds");
							String UserNames = jsonObj.getString("UserNames");
							String AdminList = jsonObj.getString("AdminList");
							String contactNos = jsonObj.getString("UserMobiles");
		
							String groupName = jsonObj.getString("GroupName");					
							String groupDescription = jsonObj.getString("GroupDescription");
							String logothumb = jsonObj.getString("LogoThumb");
							
							// The group is always stored as private here; the packet's group type
							// is not read.
							boolean isPublic = false;
		
							
							notificationTitle = groupName + "Approval";
							notificationMessage = "You are part of the group "+ groupName+" now";

							GroupModel groupModel = new GroupModel(GroupId+"",
									groupName, groupDescription, grpLogo, isPublic,
									"");
							groupModel.setLogoThumb(logothumb);
							
							dBH.insertGroupDetails(groupModel, createdBy);
							
							dBH.insertGroupMembersMapping(groupMappingIDs, GroupId,
									createdBy,UserNames,AdminList,contactNos);
							// Type code "9" is set just before notify. If any read or write above
							// throws, the inner catch logs it and nothing is shown.
							notificationUri = "9";
							Notifier notifier = new Notifier(context);
							notifier.notify(notificationId, notificationApiKey,
									notificationTitle, notificationMessage,
									notificationUri, groupModel);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				} else if (key == 10) {
					
					// storeLense stores the report and sets lenseReportedBy and isOnlyPublic, so
					// it must run before the message and the check below. It returns null when it
					// failed before reading ReportId.
					String reportId = this.storeLense(data);

					Notifier notifier = new Notifier(context);

					String title = "Lense Notification";
					String message = "New lense has been posted by " + lenseReportedBy;
					// The GroupModel serves only to carry the report id to Notifier under type
					// code "10".
					GroupModel groupModel = new GroupModel();
					groupModel.setGroupID(reportId);
					
					// The notification is skipped when storeLense left isOnlyPublic true. That
					// happens when the third AssignedIds segment held any non-zero id, since that
					// segment is processed last.
					if (!isOnlyPublic) {
						notifier.notify(notificationId, notificationApiKey,
								title, message, "10", groupModel);
					}
				} else if (key == 11) {
					
					if( data != null ) {
						
						SolutionObject sObj;
		
						try {
							
							// The solution is stored with group 0 and reported-to 0, an empty time
							// and PDA status, and Unseen as its status. Every other field is
							// copied from the packet.
							sObj = new SolutionObject();

							//GroupId for sObj
							sObj.setGroupId(0);

							dBH.getSharedetails("");

							sObj.setReportID(data.getInt("ReportId"));
							sObj.setSolutionId(data.getInt("SolutionId"));
							sObj.setSolutionReportedTo(0);
							sObj.setReportedBy(data.getString("UserName"));
							sObj.setSolution(""+data.getString("Solution"));
							sObj.setSolvedDate(""+data.getString("SolutionPostedDate"));
							sObj.setSolvedTime("");
							sObj.setSolutionAudioPath(""+data.getString("SolutionAudioPath"));
							sObj.setSolutionVideoPath(""+(data.getString("SolutionVideoPath") == null ? "" :data.getString("SolutionVideoPath")));
							sObj.setPDAUpdatedStatus("");
							sObj.setSolutionStatus("Unseen");
							sObj.setUserId(""+data.getString("UserId"));


							dBH.insertSolutionDetails(sObj);

							notificationTitle = "Lense Updated";
                            notificationMessage = sObj.getReportedBy() + " posted " + sObj.getSolution();
                            notificationUri = "11";
                            Notifier notifier = new Notifier(context);
                            GroupModel groupModel = new GroupModel();
                            // As with key 10, the report id travels in the group model, here with
                            // type code "11".
                            groupModel.setGroupID(sObj.getReportID()+"");
                         	notifier.notify(notificationId,notificationApiKey,notificationTitle,notificationMessage,notificationUri,groupModel);

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if (key == 12) {
					
					if( data != null ) {
						
						int groupId = data.getInt("GroupId");
		
						// The four lists are comma-separated and parallel: entry i of each
						// describes the same member. Ids must be numeric, and every list needs at
						// least as many entries as AddUserIds, for the loop to reach its end.
						// Example: AddUserIds "4,9" with AddUserNames "A,B" adds user 4 as A and
						// user 9 as B.
						String[] userIds = data.getString("AddUserIds")
								.split(",");
						String[] mobiles = data.getString("AddMobiles")
								.split(",");
						String[] joinDates = data.getString("JoinDates")
								.split(",");
						String[] userNames = data.getString("AddUserNames")
								.split(",");
						String adminId = data.getString("AdminId");
						
						for (int i = 0; i < userIds.length; i++) {
		
							String userID = appSharedPrefs.getString("UserID","");
							// SQLite's group_concat with ',' joins every local group id; for
							// example, groups 3 and 7 give "3,7".
							String groupIDS = dBH.getSingleValue("select group_concat(GroupID, ',') FROM tblGroups");														
							// When the current user is among the added ids, MyGroupsTask downloads
							// the group details in the background, sending the local group id list
							// and AdminId. That task posts its own notification, so this branch
							// posts none.
							if(userIds[i].equalsIgnoreCase(userID)){
								
								new MyGroupsTask(context).execute(new String[] { userID,groupIDS,adminId });
							}
							GroupMemberModel memberModel = new GroupMemberModel(
									Integer.parseInt(userIds[i]), groupId,
									false,
									joinDates[i], "", true, userNames[i],
									mobiles[i]);
		
							try {
		
								dBH.insertGroupMembers(memberModel);
								// Each added member gets its own system message, tagged with the
								// group's latest type-1 shared report id at that moment.
								String AfterReportId =  dBH.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "+groupId+"  AND ShareTypeId = 1");
								dBH.insertTblMessage(groupId + "", "Admin has added "
										+ userNames[i] + " to the group", AfterReportId);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
		
						}
		
					}
				} else if (key == 13) {
					
					if( data != null ) {
						
						int groupId = data.getInt("GroupId");
		
						// Removals arrive as parallel comma lists, as in key 12; only the ids and
						// names are used below.
						String[] userIds = data.getString("RemoveUserIds")
								.split(",");
						String[] mobiles = data.getString("RemoveMobiles")
								.split(",");
						String[] joinDates = data.getString("RemoveDates")
								.split(",");
						String[] userNames = data.getString("RemoveUserNames")
								.split(",");
						for (int i = 0; i < userIds.length; i++) {
		
							try {
								// Each removal runs in its own try, so a failure for one id is
								// logged and the loop moves on to the next member.
								dBH.execute("DELETE FROM tblGroupMembers WHERE GroupId = "
										+ groupId+" AND UserId = "+sqlNumber(userIds[i]));
								
								String AfterReportId =  dBH.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "+groupId+"  AND ShareTypeId = 1");
								dBH.insertTblMessage(groupId + "", "Admin has removed "
										+ userNames[i] + " from the group", AfterReportId);

								String USERID = appSharedPrefs.getString("UserID","");
																		
								// When the current user is among those removed, the local copy of
								// the group is dropped. The name is read before the group row is
								// deleted so the message can include it. notificationUri is not
								// reassigned, so the packet text is passed on.
								if(userIds[i].equalsIgnoreCase(USERID)){
									
									String groupName = dBH.getSingleValue("SELECT GroupName FROM tblGroups WHERE GroupID = "+groupId);
									
									dBH.execute("DELETE FROM tblGroups WHERE GroupId = "
											+ groupId);
					
									dBH.execute("DELETE FROM tblGroupMembers WHERE GroupId = "
											+ groupId);
									
									notificationTitle = "Admin removed you";
									notificationMessage = "you have been removed from the "+groupName +" by the admin";
									Notifier notifier = new Notifier(context);
									notifier.notify(notificationId, notificationApiKey,
											notificationTitle, notificationMessage,
											notificationUri);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
		
						}
		
					}
				} else if (key == 14) {
					
					if( data != null ) {
						
						int reportID = data.getInt("ReportId");			
						
						// A report already held locally only needs its new share rows. Otherwise
						// the full report is stored through storeLense.
						String reportPresent = dBH.getSingleValue("SELECT ReportId FROM  tblReports WHERE ReportId =  "+ reportID);
						
						// The lookup's text is compared with the id as a string, for example "57"
						// against 57. Any other result takes the storeLense branch.
						if (reportPresent.equalsIgnoreCase(reportID+""))
					    {
							String sharedById = data.getString("UserId");
							// lenseReportedBy is set here because storeLense is not called in this
							// branch, and the message below reads it.
							lenseReportedBy = data.getString("UserName");
							
							String assignedIDs = data.getString("AssignedIds");
							
							// AssignedIds holds up to three comma-separated segments of
							// colon-separated ids. Segment 0 is written as share type 1, segment 1
							// as type 2 and segment 2 as type 3; further segments are ignored, and
							// an id of "0" writes nothing. Example: "5:8,0,12" writes type 1
							// shares to 5 and 8 and a type 3 share to 12.
							String[] arr_reportDetails = assignedIDs.split(",");
							
							  for (int j = 0; j < arr_reportDetails.length; j++) {
								  String[] finalarr = arr_reportDetails[j].split(":");
								  for (int k=0;k<finalarr.length;k++){
									  if (j==0){
											String sharedWithId = finalarr[k];
											String sharedTypeId = "1";
											if(!sharedWithId.equalsIgnoreCase("0")){
												
												dBH.insertSharedReports(""+reportID,sharedTypeId,""+sharedWithId,""+sharedById);
											}
										}
									  else if (j==1){
											String sharedWithId = finalarr[k];
											String sharedTypeId = "2";
											if(!sharedWithId.equalsIgnoreCase("0")){
											
												dBH.insertSharedReports(""+reportID,sharedTypeId,""+sharedWithId,""+sharedById);
											}
										}		
									  else if (j==2){
											String sharedWithId = finalarr[k];
											String sharedTypeId = "3";
											if(!sharedWithId.equalsIgnoreCase("0")){
											  
												dBH.insertSharedReports(""+reportID,sharedTypeId,""+sharedWithId,""+sharedById);								    	
											}
										}
								  }			  
							  }
								// Unlike storeLense, this branch never changes isOnlyPublic, so
								// the check below uses whatever value the field already holds.
								Notifier notifier = new Notifier(context);
								String title = "Lense Notification";
								String message = "New lense has been shared by " + lenseReportedBy;
								GroupModel groupModel = new GroupModel();
								groupModel.setGroupID(reportID+"");
								
								if (!isOnlyPublic) {
									notifier.notify(notificationId, notificationApiKey,
											title, message, "10", groupModel);
								}
					    }
					    else{
								// The return value of storeLense is not used; the notification
								// takes its id from the ReportId read above.
								storeLense(data);
								Notifier notifier = new Notifier(context);
								
								String title = "Lense Notification";
								String message = "New lense has been shared by " + lenseReportedBy;
								
								GroupModel groupModel = new GroupModel();
								groupModel.setGroupID(reportID+"");
								
								if (!isOnlyPublic) {
									notifier.notify(notificationId, notificationApiKey,
											title, message, "10", groupModel);
								}
					    }
					
					}
				}else if (key == 15) {
					
					if( data != null ) {
						
						// Boolean.parseBoolean gives true only for "true" in any letter case;
						// "yes", "1" or "" all store false.
						Boolean val = Boolean.parseBoolean(data.getString("Location"));
					    // commit writes synchronously, so the flag is saved before onReceive
					    // returns.
					    appSharedPrefs.edit().putBoolean("LOCATION_REQUIRED", val).commit();
					}
				}
				else if (key == 99){
					
			// getBoolean accepts a JSON boolean or the strings "true" and "false". A missing or
			// different value throws JSONException and ends in the parsing-error notification.
			if(data.getBoolean("APP_UPDATE")){
						
						// The flag is saved as true before the notification, and any later packet
						// whose APP_UPDATE is false resets it.
						appSharedPrefs.edit().putBoolean("APP_UPDATE", true).commit();
						
						Notifier notifier = new Notifier(context);
						notificationTitle = "CropLense is updated";
						notificationMessage =  "Please download the latest version to continue"; 
						notificationUri =  "99";
		                notifier.notify(notificationId, notificationApiKey,
								notificationTitle, notificationMessage,
								notificationUri);
					}else{
						appSharedPrefs.edit().putBoolean("APP_UPDATE", false).commit();
					}
				}
				else {
					// Unknown keys show the intent's own title and message, and notificationUri
					// still holds the packet's JSON text here.
					Notifier notifier = new Notifier(context);
					notifier.notify(notificationId, notificationApiKey,
							notificationTitle, notificationMessage,
							notificationUri);
	
				}

			}

			catch (JSONException e) {
				// Only a JSONException reaches here: a failure in the packet itself, in its key,
				// or in reads outside the inner try blocks. The title is fixed, and the message
				// and URI are passed as they stand.
				Notifier notifier = new Notifier(context);
				notifier.notify(notificationId, notificationApiKey,
						"Exception in parsing",
						notificationMessage, notificationUri);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes one lense from a push packet: the report row, each non-empty attribute, each image
	 * URL and each share row, all keyed by ReportId. It sets lenseReportedBy as soon as UserName
	 * is read and leaves isOnlyPublic as the share loop decides. Any exception stops the remaining
	 * writes, and rows already written stay in place.
	 */
	private String storeLense(JSONObject data) {
		String reportid = null;
		try {
			
			// storeLense uses the handler that onReceive created and never opens its own.
			DataBaseHandler objDB = dBH;
			Util util = new Util();
			String Whose = null;
			
			// UserId fills both the sharer of every share row and the report's creator.
			String sharedById = data.getString("UserId");
			String reportedby = data.getString("UserName");
			lenseReportedBy = reportedby;
			String createdby = data.getString("UserId");
			reportid = sqlNumber(data.getString("ReportId"));
			String audiopath = data.getString("Audio");
			String reportcomments = data.getString("ReportDesc");
			String reporteddate = data.getString("CreatedDate");
			String report_Thumnail = data.getString("ThumbPath");
			// The state starts as "True", so the check always yields "true" and every stored lense
			// gets that status.
			String readUnReadState = "True";
			
			if (readUnReadState.equalsIgnoreCase("True"))
				readUnReadState = "true";
			else
				readUnReadState = "false";
			
			// insert or replace lets a repeated ReportId overwrite the earlier row instead of
			// failing, when reportid is a unique key. ThumbPath goes into ReportVedioPath, and
			// because Whose is null, ispublic receives the text null.
			String reportQuery = "insert or replace into tblReports(reportid,reportedby,reporteddate,reportcomments,reportaudiopath,ReportVedioPath," +
			"ispublic,createdby,status)values("+reportid+",'"+escapeSql(reportedby)+"',"+
					"'"+escapeSql(reporteddate)+"','"+escapeSql(reportcomments)+"','"+escapeSql(audiopath)+"','"+escapeSql(report_Thumnail)+"','"+Whose+"','"+escapeSql(createdby)+"','"+readUnReadState+"')";
			objDB.executeReports(reportQuery);


			String cropname = data.getString("Crop");
					
			if(!cropname.equalsIgnoreCase("") && !cropname.equalsIgnoreCase("null")){
				// Attribute ids tie each packet field to a fixed code: Crop 1, Soil 2, Irrigation
				// 4, Season 5, Severity 6, Priority 7. A value is written only when it is neither
				// empty nor "null" and no row for this report and attribute is counted yet. The
				// next ReportAttributeId comes from getNextId.
				if(objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid,"1"))==0){
				
					String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")+",'"+reportid+"','"+1+"','"+escapeSql(cropname)+"')";
				
					// A second existence check runs before the insert; when it reports a row
					// already there, setSonarHandlerdata("") is called instead and nothing is
					// inserted.
					if(objDB.checkReportExsistence(reportid,"1"))
						util.setSonarHandlerdata("");
					else
						objDB.executeReports(records);
				}
			}
			
			// Soil, Season, Severity, Priority and Irrigation below follow the crop steps, with
			// the conditions joined into one test.
			String soiltype = data.getString("Soil");
			
			if(!soiltype.equalsIgnoreCase("") && !soiltype.equalsIgnoreCase("null")
					&& objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid,"2"))==0){
				
				String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")+",'"+reportid+"','"+2+"','"+escapeSql(soiltype)+"')";
				Log.d("Tag",""+records);
				if(objDB.checkReportExsistence(reportid,"2"))
					util.setSonarHandlerdata("");
				else
					objDB.executeReports(records);
				
			}

				String seasontype = data.getString("Season");
				
				if(!seasontype.equalsIgnoreCase("") && !seasontype.equalsIgnoreCase("null")
						&& objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid,"5"))==0){
					
					String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")+",'"+reportid+"','"+5+"','"+escapeSql(seasontype)+"')";		
					Log.d("Tag season",""+records);
					if(objDB.checkReportExsistence(reportid,"5"))
						util.setSonarHandlerdata("");
					else
						objDB.executeReports(records);
					
				}

				String sevioritytype = data.getString("Severity");
				
				if(!sevioritytype.equalsIgnoreCase("") && !sevioritytype.equalsIgnoreCase("null")
						&& objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid,"6"))==0){
					
					String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")+",'"+reportid+"','"+6+"','"+escapeSql(sevioritytype)+"')";
					Log.d("Tag severity",""+records);
					if(objDB.checkReportExsistence(reportid,"6"))
						util.setSonarHandlerdata("");
					else
						objDB.executeReports(records);
					
				}
				
				String prioritytype = data.getString("Priority");
				
				if(!prioritytype.equalsIgnoreCase("") && !prioritytype.equalsIgnoreCase("null")
						&& objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid,"7"))==0){
					
					String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")+",'"+reportid+"','"+7+"','"+escapeSql(prioritytype)+"')";
					Log.d("Tag priority",""+records);
					if(objDB.checkReportExsistence(reportid,"7"))
						util.setSonarHandlerdata("");
					else
						objDB.executeReports(records);
					
				}
				
				String irrigationtype = data.getString("Irrigation");
				
				if(!irrigationtype.equalsIgnoreCase("") && !irrigationtype.equalsIgnoreCase("null")
						&& objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid,"4"))==0){
					
					String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("+ objDB.getNextId("tblReportAttributeDetails", "ReportAttributeId")+",'"+reportid+"','"+4+"','"+escapeSql(irrigationtype)+"')";
					Log.d("Tag irrigation",""+records);
					if(objDB.checkReportExsistence(reportid,"4"))
						util.setSonarHandlerdata("");
					else
						objDB.executeReports(records);
					
				}
				
				String Images = data.getString("Images");
				
				// Images is a comma list of URLs, and empty or "null" entries are skipped. When
				// the first entry is usable, it is also written into tblReports.createddate.
				// Example: "a.jpg,,b.jpg" sets createddate to a.jpg and adds a.jpg and b.jpg as
				// image rows.
				String [] urls = Images.split(",");
				
				for(int j=0;j<urls.length;j++){
					if(urls[j] != null && !urls[j].equalsIgnoreCase("null") && !urls[j].equals("")){
						if(j==0){
						String updateImageUrl = "update tblReports set createddate='"+escapeSql(urls[j])+"' where reportid="+reportid;
						objDB.executeReports(updateImageUrl);
						}
						// Each URL is inserted only if this report has no row with the same path,
						// so a repeated packet adds no duplicate images.
						if(objDB.getCount(InflateQuries.getDuplicateImageURLS(reportid,urls[j]))==0){
						
						String imagequery = "insert into tblreportdetails(reportid,reportimagepath)values("+reportid+",'"+escapeSql(urls[j])+"')";
						objDB.executeReports(imagequery);
						
						}
					
					}
				}				
							
				  // Share rows follow the AssignedIds layout described for key 14, and each
				  // non-zero id also updates isOnlyPublic.
				  String assignedIDs = data.getString("AssignedIds");
						
						String[] arr_reportDetails = assignedIDs.split(",");
						  for (int j = 0; j < arr_reportDetails.length; j++) {
							  String[] finalarr = arr_reportDetails[j].split(":");
							  for (int k=0;k<finalarr.length;k++){
								  if (j==0){
										String sharedWithId = finalarr[k];
										String sharedTypeId = "1";
										
										if(!sharedWithId.equalsIgnoreCase("0")){
										
											objDB.insertSharedReports(""+reportid,sharedTypeId,""+sharedWithId,""+sharedById);
											
										    isOnlyPublic = false;
										}
									}
								  else if (j==1){
										String sharedWithId = finalarr[k];
										String sharedTypeId = "2";
										
										if(!sharedWithId.equalsIgnoreCase("0")){
										
											objDB.insertSharedReports(""+reportid,sharedTypeId,""+sharedWithId,""+sharedById);
											
										    isOnlyPublic = false;
										}
									}		
								  else if (j==2){
										String sharedWithId = finalarr[k];
										String sharedTypeId = "3";
										
										if(!sharedWithId.equalsIgnoreCase("0")){
										
											objDB.insertSharedReports(""+reportid,sharedTypeId,""+sharedWithId,""+sharedById);
											
										    // Type 1 and type 2 shares set the flag false, and
										    // type 3 shares set it true. Because segment 2 is
										    // processed last, any non-zero id there leaves it
										    // true. Example: "4,0,1" writes a type 1 share, then a
										    // type 3 share, and ends with true. With no non-zero
										    // id, the flag keeps its earlier value.
										    isOnlyPublic = true;
										}
									}
							  }			  
						  }
		} catch (Exception e) {

			e.printStackTrace();
		}

		return reportid;
	}

/**
 * Fetches lenses for the user from the server, sending the result of the max-report query as "no",
 * and stores each one the way storeLense does. It returns the UserName of the last report
 * processed, or "" when offline or when nothing came back. The listener receives that value on the
 * main thread.
 */
private class MySharedTask extends AsyncTask<String, Void, String> {

		
		/**
		 * The constructor arguments are kept for doInBackground: the user id and query type go
		 * into the server request, and the context opens the database and checks connectivity.
		 */
		String UserId;
		int queryType;
		Context ctx;
		OnCompleteListener onCompleteListener;

		public MySharedTask(String UserId, int queryType,Context ctx,OnCompleteListener onCompleteListener) {
			this.UserId = UserId;
			this.queryType = queryType;
			this.ctx = ctx;
			this.onCompleteListener = onCompleteListener;
		}

		@Override
		protected String doInBackground(String... params) {

			return getLatestLenses(UserId, queryType, ctx);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("RESULT", "" + result);			
			onCompleteListener.onComplete(result);
			
			super.onPostExecute(result);

		}

		private String getLatestLenses(String userId, int queryType, Context ctx) {
			DataBaseHandler objDB;
			String reportedby = "";
			objDB = new DataBaseHandler(ctx);
			String reportId = objDB.getSingleValue(InflateQuries.maxReportsQuery);

			WebService webServices = WebService.getInstance();
			Util util = new Util();
			String Whose = null;

			// When offline, no request is made and "" is returned.
			if (Util.isOnline(ctx)) {

				// The request carries the user id, the stored maximum report id and the query
				// type; uid and res are sent empty.
				String result = webServices.sendGetRequest(Util.LENSES
						+ "?id=" + userId + "&no=" + reportId + "&q="
						+ queryType + "&uid=&res=");

				// A null or "[]" response stores nothing and is only printed, and reportedby stays
				// "".
				if (result != null && !result.equalsIgnoreCase("[]")) {
					try {
						objDB = new DataBaseHandler(ctx);

						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							reportedby = jsonArray.getJSONObject(i)
									.getString("UserName");
							String createdby = jsonArray.getJSONObject(i)
									.getString("UserId");
							String reportid = sqlNumber(jsonArray.getJSONObject(i)
									.getString("ReportId"));
							String audiopath = jsonArray.getJSONObject(i)
									.getString("Audio");
							String reportcomments = jsonArray
									.getJSONObject(i)
									.getString("ReportDesc");
							String reporteddate = jsonArray.getJSONObject(i)
									.getString("CreatedDate");
							String report_Thumnail = jsonArray
									.getJSONObject(i).getString("ThumbPath");
							// ReportStatus is read but its value is dropped. Because getString
							// throws when the key is missing, a report without it ends the whole
							// loop in the catch below.
							jsonArray.getJSONObject(i).getString("ReportStatus");
							// As in storeLense, the status always becomes "true".
							String readUnReadState = "True";

							if (readUnReadState.equalsIgnoreCase("True"))
								readUnReadState = "true";
							else
								readUnReadState = "false";

							// This is the same report row that storeLense writes, including the
							// thumbnail in ReportVedioPath and the text null in ispublic.
							String reportQuery = "insert or replace into tblReports(reportid,reportedby,reporteddate,reportcomments,reportaudiopath,ReportVedioPath,"
									+ "ispublic,createdby,status)values("
									+ reportid
									+ ",'"
									+ escapeSql(reportedby)
									+ "',"
									+ "'"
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
									+ readUnReadState + "')";
							objDB.executeReports(reportQuery);

							// The attribute writes below use the same codes and checks as
							// storeLense: Crop 1, Soil 2, Season 5, Severity 6, Priority 7,
							// Irrigation 4.
							String cropname = jsonArray.getJSONObject(i)
									.getString("Crop");

							if (!cropname.equalsIgnoreCase("")
									&& !cropname.equalsIgnoreCase("null")) {

								if (objDB.getCount(InflateQuries
										.getDuplicateAttributeCount(
												reportid, "1")) == 0) {

									String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("
											+ objDB
													.getNextId(
															"tblReportAttributeDetails",
															"ReportAttributeId")
											+ ",'"
											+ reportid
											+ "','"
											+ 1
											+ "','"
											+ escapeSql(cropname)
											+ "')";

									if (objDB.checkReportExsistence(
											reportid, "1"))
										util.setSonarHandlerdata("");
									else
										objDB.executeReports(records);
								}
							}

							String soiltype = jsonArray.getJSONObject(i)
									.getString("Soil");

							if (!soiltype.equalsIgnoreCase("")
									&& !soiltype.equalsIgnoreCase("null")
									&& objDB.getCount(InflateQuries
											.getDuplicateAttributeCount(
													reportid, "2")) == 0) {

								String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("
										+ objDB
												.getNextId(
														"tblReportAttributeDetails",
														"ReportAttributeId")
										+ ",'"
										+ reportid
										+ "','"
										+ 2
										+ "','"
										+ escapeSql(soiltype)
										+ "')";
								Log.d("Tag", "" + records);

								if (objDB.checkReportExsistence(
										reportid, "2"))
									util.setSonarHandlerdata("");
								else
									objDB.executeReports(records);

							}

							String seasontype = jsonArray.getJSONObject(i)
									.getString("Season");

							if (!seasontype.equalsIgnoreCase("")
									&& !seasontype.equalsIgnoreCase("null")
									&& objDB.getCount(InflateQuries
											.getDuplicateAttributeCount(
													reportid, "5")) == 0) {

								String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("
										+ objDB
												.getNextId(
														"tblReportAttributeDetails",
														"ReportAttributeId")
										+ ",'"
										+ reportid
										+ "','"
										+ 5
										+ "','"
										+ escapeSql(seasontype)
										+ "')";
								Log.d("Tag season",
										"" + records);
								if (objDB.checkReportExsistence(
										reportid, "5"))
									util.setSonarHandlerdata("");
								else
									objDB.executeReports(records);

							}

							String sevioritytype = jsonArray
									.getJSONObject(i)
									.getString("Severity");

							if (!sevioritytype.equalsIgnoreCase("")
									&& !sevioritytype
											.equalsIgnoreCase("null")
									&& objDB.getCount(InflateQuries
											.getDuplicateAttributeCount(
													reportid, "6")) == 0) {

								String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("
										+ objDB
												.getNextId(
														"tblReportAttributeDetails",
														"ReportAttributeId")
										+ ",'"
										+ reportid
										+ "','"
										+ 6
										+ "','"
										+ escapeSql(sevioritytype)
										+ "')";
								Log.d("Tag severity",
										"" + records);
								if (objDB.checkReportExsistence(
										reportid, "6"))
									util.setSonarHandlerdata("");
								else
									objDB.executeReports(records);

							}

							String prioritytype = jsonArray.getJSONObject(
									i).getString("Priority");

							if (!prioritytype.equalsIgnoreCase("")
									&& !prioritytype
											.equalsIgnoreCase("null")
									&& objDB.getCount(InflateQuries
											.getDuplicateAttributeCount(
													reportid, "7")) == 0) {

								String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("
										+ objDB
												.getNextId(
														"tblReportAttributeDetails",
														"ReportAttributeId")
										+ ",'"
										+ reportid
										+ "','"
										+ 7
										+ "','"
										+ escapeSql(prioritytype)
										+ "')";
								Log.d("Tag priority",
										"" + records);
								if (objDB.checkReportExsistence(
										reportid, "7"))
									util.setSonarHandlerdata("");
								else
									objDB.executeReports(records);

							}

							String irrigationtype = jsonArray
									.getJSONObject(i)
									.getString("Irrigation");

							if (!irrigationtype.equalsIgnoreCase("")
									&& !irrigationtype
											.equalsIgnoreCase("null")
									&& objDB
											.getCount(InflateQuries
													.getDuplicateAttributeCount(
															reportid,
															"4")) == 0) {

								String records = "insert into tblReportAttributeDetails(ReportAttributeId,Reportid,AttributeId,attributeValue)values("
										+ objDB
												.getNextId(
														"tblReportAttributeDetails",
														"ReportAttributeId")
										+ ",'"
										+ reportid
										+ "','"
										+ 4
										+ "','"
										+ escapeSql(irrigationtype)
										+ "')";
								Log.d("Tag irrigation",
										"" + records);
								if (objDB.checkReportExsistence(
										reportid, "4"))
									util.setSonarHandlerdata("");
								else
									objDB.executeReports(records);

							}

							// Image1 arrives as JSON-array text, so brackets, backslashes and
							// double quotes are stripped to get a plain comma list. Example:
							// ["a.jpg","b.jpg"] becomes a.jpg,b.jpg.
							String Images = jsonArray.getJSONObject(i)
									.getString("Image1");

							Images = Images.replace("[", "");
							Images = Images.replace("]", "");
							Images = Images.replace("\\", "");
							Images = Images.replace("\"", "");

							String[] urls = Images.split(",");

							// From here, images follow storeLense: the first usable URL also goes
							// to createddate, and duplicates are skipped.
							for (int j = 0; j < urls.length; j++) {
								if (urls[j] != null
										&& !urls[j]
												.equalsIgnoreCase("null") && !urls[j].equals("")) {
									if (j == 0) {
										String updateImageUrl = "update tblReports set createddate='"
												+ escapeSql(urls[j])
												+ "' where reportid="
												+ reportid;
										objDB.executeReports(updateImageUrl);
									}
									if (objDB
											.getCount(InflateQuries
													.getDuplicateImageURLS(
															reportid,
															urls[j])) == 0) {

										String imagequery = "insert into tblreportdetails(reportid,reportimagepath)values("
												+ reportid
												+ ",'"
												+ escapeSql(urls[j])
												+ "')";
										objDB.executeReports(imagequery);

									}

								}
							}
							String assignedIDs = jsonArray.getJSONObject(i).getString("AssignedIds");
							// SharedByIds mirrors AssignedIds segment by segment and id by id, so
							// each share row gets its own sharer. It must have at least as many
							// segments, and as many ids within each, or the index throws and the
							// catch ends the loop. Example: AssignedIds "5:8" with SharedByIds
							// "2:3" records 5 as shared by 2 and 8 as shared by 3.
							String sharedByIDs = jsonArray.getJSONObject(i).getString("SharedByIds");
							
							String[] arr_reportDetails = assignedIDs.split(",");
							String[] arr_sharedByIDs = sharedByIDs.split(",");
							
							for (int j = 0; j < arr_reportDetails.length; j++) {
								String[] finalarr = arr_reportDetails[j]
										.split(":");
								String[] finalsharedByIDs = arr_sharedByIDs[j].split(":");
								
								for (int k = 0; k < finalarr.length; k++) {
									if (j == 0) {
										String sharedWithId = finalarr[k];
										String sharedTypeId = "1";
										String sharedById = finalsharedByIDs[k];
										if (!sharedWithId
												.equalsIgnoreCase("0")) {

											objDB.insertSharedReports(""
													+ reportid,
													sharedTypeId, ""
															+ sharedWithId,
													"" + sharedById);
										}
									} else if (j == 1) {
										String sharedWithId = finalarr[k];
										String sharedTypeId = "2";

										String sharedById = finalsharedByIDs[k];
										if (!sharedWithId
												.equalsIgnoreCase("0")) {

											objDB.insertSharedReports(""
													+ reportid,
													sharedTypeId, ""
															+ sharedWithId,
													"" + sharedById);
										}
									} else if (j == 2) {
										String sharedWithId = finalarr[k];
										String sharedTypeId = "3";

										String sharedById = finalsharedByIDs[k];
										if (!sharedWithId
												.equalsIgnoreCase("0")) {

											objDB.insertSharedReports(""
													+ reportid,
													sharedTypeId, ""
															+ sharedWithId,
													"" + sharedById);
										}
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The database is closed through the static closedatabase call whether the
						// loop finished or failed.
						DataBaseHandler.closedatabase();
					}

				} else {
					// Only a null or "[]" response reaches here, and it is printed to standard
					// output.
					System.out.println("Response::::" + result);
				}
			}
			// reportedby holds the UserName of the last array entry read, even if later steps of
			// that entry failed.
			return reportedby;
		}

	}
	
	/**
	 * Downloads the details of groups for one user and stores each group with its members through
	 * the receiver's dBH, posting one notification per group. params[0] is the user id, params[1]
	 * is the comma-joined local group ids sent as "no", and params[2] is the admin id whose member
	 * name appears in the message.
	 */
	private class MyGroupsTask extends AsyncTask<String, Void, String> {

		Context ctx;
		public MyGroupsTask(Context ctx) {
			this.ctx = ctx;
		}
		@Override
		protected String doInBackground(String... params) {

			WebService webServices = WebService.getInstance();
			JSONObject jsonObj;
			JSONArray jsonArray = null;
			
			String response = webServices.sendGetRequest(Util.GROUP_DETAILS + "?id=" + params[0] + "&no="+ params[1]);

			if(response != null) {
				try {
					jsonObj = new JSONObject(response);
				
					// Nothing is stored unless Status is Success; a response that is not a JSON
					// object is logged in the catch below.
					if (jsonObj.getString("Status").equalsIgnoreCase("Success")) {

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
							// GroupType "1" means public here, as in onReceive.
							if (groupType.equalsIgnoreCase("1"))
								isPublic = true;
							
							GroupModel model = new GroupModel(groupID + "",groupName, groupDescription, groupLogo,isPublic, "");
							
							model.setLogoThumb(LogoThumb);
							
							try {
								
								// Each group's writes sit in their own try, so a failure in one
								// group is logged and the next group is still processed.
								dBH.insertGroupDetails(model, groupCreatedBy);
								JSONArray groupMembers = groupDetailObj.getJSONArray("MemberList");
								String adminName = null;
								for (int j = 0; j < groupMembers.length(); j++) {
																		
									JSONObject groupMemberObject = groupMembers.getJSONObject(j);
									
									int userId = groupMemberObject.getInt("UserId");
									boolean isGroupAdmin = groupMemberObject.getBoolean("IsGroupAdmin");
									String joinDate = groupMemberObject.getString("GroupJoinedDate");									
									String exitDate = groupMemberObject.getString("GroupExitDate");
									String userName = groupMemberObject.getString("UserName");
									// The member whose id equals params[2] supplies adminName.
									// params[2] is parsed for every member, so a non-numeric admin
									// id throws NumberFormatException at the first member, which
									// skips this group's members and its notification after the
									// group row is already written.
									if(userId == Integer.parseInt(params[2])){ 
										adminName = userName;
									}
									String mobile = groupMemberObject.getString("Mobile");
									
									GroupMemberModel memberModel = new GroupMemberModel(userId,groupID,isGroupAdmin,joinDate, exitDate, true, userName, mobile);
									
									dBH.insertGroupMembers(memberModel);
									
								}
								// If no member matched params[2], adminName stays null and the
								// message begins with the text null.
								Notifier notifier = new Notifier(ctx);
								String notificationTitle = "You are added to new group";
								String notificationMessage = adminName+" added you to the group "+groupName;
								// The id, key and URI arguments are fixed values here rather than
								// taken from the triggering intent.
								notifier.notify("", "123456789",notificationTitle, notificationMessage,"");
								
							}catch (NumberFormatException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}							
			}	
			// The raw response, or null when none came back, goes to onPostExecute, which only
			// logs it.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("RESULT", "" + result);
			super.onPostExecute(result);

		}

	}	
}
