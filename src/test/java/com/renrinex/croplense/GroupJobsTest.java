/*
 * Robolectric tests that run the group flows end to end on several registered users: creating a
 * group from home with members and a logo, creating one offline and sending it later from
 * BackgroundAlarmService, a member's view and exit, an admin's add, remove, edit and delete,
 * DeleteGroupTask's callback thread, and browsing and joining public groups. Each flow builds the
 * next screen from the intent the previous one started or returned, and checks the local database
 * through dbCount together with the server through serverGroup and serverMembers. The helper pick
 * runs the contact picker, and runService runs the service until its queued work is done.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.contacts.picker.ContactManager;
import com.renrinex.croplense.async.DeleteGroupTask;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.problemreporting.ReportingActivity;
import com.renrinex.homepage.BackgroundAlarmService;
import com.renrinex.homepage.CropLenseHomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Groups against the stand-in server with several registered users: creating one (online, and
 * offline with the resend), its screen, its administration, browsing and joining.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends GroupsHarness {

	private static String className(Intent intent) {
		// The class name of the component an intent targets, to check which screen or service was
		// started.
		return intent.getComponent().getClassName();
	}

	/** Ticks the picker's row with this name and presses Done; the picker's result. */
	private static Intent pick(Intent pickerIntent, String name) {
		// Rows are built through the adapter, so every contact is checked whether or not it is on
		// screen.
		ContactManager picker = Robolectric.buildActivity(ContactManager.class, pickerIntent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lvContacts);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(name))
				((CheckBox) row.findViewById(R.id.cbSelect)).performClick();
		}
		// Exactly one tick is expected; a second row with the same name would make this fail.
		assertEquals("1 contact selected", ((TextView) picker.findViewById(R.id.tvSelected)).getText().toString());
		picker.findViewById(R.id.btnDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent();
	}

	/** The service the screen started, run as the system runs it, until its worker has the intent. */
	private static void runService(Intent service) {
		// Creates the service and delivers one start with startId 1, then drains every looper so
		// its worker and any posted callbacks finish before returning.
		Robolectric.buildService(BackgroundAlarmService.class, service).create().startCommand(0, 1);
		for (android.os.Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
	}

	@Test
	public void aGroupMadeFromHomeWithLogoAndMembersIsSentAndListed() throws Exception {
		String asha = register("9610000001", "Asha");
		String me = register("9610000002", "Ravi");
		setPhoneBook("Asha", "9610000001");
		Activity home = launchHome(me, "9610000002", "Ravi");
		// Waits until the list of home tab 2 has one row before the group is made.
		waitFor(() -> count(homeList(home, 2)) == 1);

		homeTab(home, 0).findViewById(R.id.fabbutton).performClick();
		// Kept so the add screen's result can be delivered back to home once the group is saved.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		AddNewGroupActivity add = Robolectric.buildActivity(AddNewGroupActivity.class, started.intent).setup()
				.get();
		((EditText) add.findViewById(R.id.etGroupName)).setText("రైతు మిత్రులు");
		((EditText) add.findViewById(R.id.etGroupDesc)).setText("Tomato growers");
		((CheckBox) add.findViewById(R.id.cbPublic)).setChecked(true);

		add.findViewById(R.id.btnAddMembers).performClick();
		Intent pickerIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		// The picker's own result is fed back, as the system would on return.
		shadowOf(add).receiveResult(pickerIntent, Activity.RESULT_OK, pick(pickerIntent, "Asha"));
		assertEquals("Members: Asha", ((TextView) add.findViewById(R.id.tvMembers)).getText().toString());

		add.findViewById(R.id.btnGroupLogo).performClick();
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		// An 8 × 8 PNG in a temp file stands in for the gallery's chosen image, returned as a file
		// Uri.
		File png = File.createTempFile("logo", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

		add.findViewById(R.id.btnSave).performClick();
		// Saving finishes the screen at once and reports GROUP_CREATED; the upload happens later
		// in the started service.
		assertTrue(add.isFinishing());
		assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("GROUP_CREATED", false));
		runService(shadowOf(add).getNextStartedService());
		// Ids above 999999999 are temporary, as the offline test shows with 1000000000; the wait
		// ends when none remain, with one group and two member rows.
		waitFor(() -> dbCount("SELECT COUNT(*) FROM tblGroups WHERE GroupID > 999999999") == 0
				&& dbCount("SELECT COUNT(*) FROM tblGroups") == 1 && dbCount("SELECT COUNT(*) FROM tblGroupMembers") == 2);
		// dbCount returns the first column of the first row, so it also reads the single group's
		// id.
		String groupId = String.valueOf(dbCount("SELECT GroupID FROM tblGroups"));
		// The logo uploaded and the server stores it under its groups files path.
		assertTrue(serverGroup(asha, groupId).getString("GroupLogo").contains("/files/groups/"));
		assertEquals("రైతు మిత్రులు", serverGroup(asha, groupId).getString("GroupName"));
		assertEquals(2, serverMembers(asha, groupId));
		assertEquals(1, dbCount("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = ? AND UserID = ? "
				+ "AND IsGroupAdmin = 1", groupId, me));

		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// Once home gets the result, its group tab lists the new group by name.
		waitFor(() -> rowTexts(homeList(home, 0), R.id.my_group_name).equals(Arrays.asList("రైతు మిత్రులు")));
	}

	@Test
	public void offlineAGroupKeepsATemporaryIdUntilTheAlarmSendsIt() throws Exception {
		String me = register("9620000001", "Ravi");
		login(me, "9620000001", "Ravi");
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored later in the test.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app treat itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		AddNewGroupActivity add = Robolectric.buildActivity(AddNewGroupActivity.class,
				new Intent(app, AddNewGroupActivity.class).putExtra("ACTION", "ADD")).setup().get();
		((EditText) add.findViewById(R.id.etGroupName)).setText("Dry land");
		add.findViewById(R.id.btnSave).performClick();
		// Offline, the first group gets the temporary id 1000000000, with its creator stored as
		// admin.
		assertEquals(1, dbCount("SELECT COUNT(*) FROM tblGroups WHERE GroupID = 1000000000"));
		assertEquals(1, dbCount("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = 1000000000 AND UserID = ? "
				+ "AND IsGroupAdmin = 1", me));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The scheduled alarm's pending intent targets BackgroundAlarmService, so it can be
		// started directly.
		Intent resend = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(BackgroundAlarmService.class.getName(), className(resend));
		// Run while still offline, the service leaves the temporary id in place and the server
		// lists no group.
		runService(shadowOf(add).getNextStartedService());
		assertEquals(1, dbCount("SELECT COUNT(*) FROM tblGroups WHERE GroupID = 1000000000"));
		assertEquals("[]", new org.json.JSONObject(com.renrinex.croplense.server.WebService.getInstance()
				.sendGetRequest(com.renrinex.croplense.utils.Util.GROUP_DETAILS + me)).getString("GroupDetailList"));

		shadowOf(cm).setActiveNetworkInfo(online);
		// The alarm comes twice before the first start has sent the group: each start has sent
		// what it found when its intent is handled, and the group is sent once.
		Robolectric.buildService(BackgroundAlarmService.class, resend).create().startCommand(0, 1).startCommand(0, 2);
		for (android.os.Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		// After both starts no temporary id remains and only one admin row exists, so the group
		// was not sent twice.
		assertEquals(0, dbCount("SELECT COUNT(*) FROM tblGroups WHERE GroupID > 999999999"));
		assertEquals(1, dbCount("SELECT COUNT(*) FROM tblGroupMembers WHERE UserID = ? AND IsGroupAdmin = 1", me));
		// The server lists exactly one group for this user.
		assertEquals(1, new org.json.JSONObject(com.renrinex.croplense.server.WebService.getInstance()
				.sendGetRequest(com.renrinex.croplense.utils.Util.GROUP_DETAILS + me)).getJSONArray("GroupDetailList")
				.length());
		String groupId = String.valueOf(dbCount("SELECT GroupID FROM tblGroups WHERE GroupName = 'Dry land'"));
		assertEquals("Dry land", serverGroup(me, groupId).getString("GroupName"));
		assertEquals(1, dbCount("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = ? AND UserID = ? "
				+ "AND IsGroupAdmin = 1", groupId, me));
	}

	/** A member's group screen: the group's lenses, a report to it, its info, and leaving it. */
	@Test
	public void aMemberSeesTheGroupsLensesReportsToItAndExits() throws Exception {
		String asha = register("9630000001", "Asha");
		String me = register("9630000002", "Ravi");
		// Asha creates the group with this user's number as its only extra member.
		String groupId = createGroup(asha, "Paddy", false, "9630000002,");
		postLens(asha, "Leaf blast", groupId + ",0,0");
		Activity home = launchHome(me, "9630000002", "Ravi");
		// The network coming up fetches the notifications, which bring the group's new lens.
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
		// Waits for both the home list row and the local share record of type 1 for the group.
		waitFor(() -> count(homeList(home, 0)) == 1 && dbCount("SELECT COUNT(*) FROM tblSharedReportDetails "
				+ "WHERE SharedWithID = ? AND ShareTypeId = 1", groupId) == 1);
		tapRow(homeList(home, 0), 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(GroupChatActivity.class.getName(), className(open));
		assertEquals(groupId, open.getStringExtra("GROUP_ID"));

		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup().visible().get();
		RecyclerView thread = (RecyclerView) chat.findViewById(R.id.recyclerView);
		waitFor(() -> rowTexts(thread, R.id.tvDesc).contains("Leaf blast"));
		// A plain member sees no delete item.
		assertFalse(toolbarMenu(chat).findItem(R.id.menu_delete_group).isVisible());

		chat.findViewById(R.id.fab2).performClick();
		Intent report = shadowOf(chat).getNextStartedActivity();
		assertEquals(ReportingActivity.class.getName(), className(report));
		// The report screen is told to share with this group.
		assertTrue(report.getBooleanExtra("GROUP_SHARE", false));
		assertEquals(groupId, report.getStringExtra("GROUP_ID"));

		chat.findViewById(R.id.fab).performClick();
		Intent info = shadowOf(chat).getNextStartedActivity();
		assertEquals(GroupAdminEdit.class.getName(), className(info));
		GroupAdminEdit admin = Robolectric.buildActivity(GroupAdminEdit.class, info).setup().get();
		// The add button is hidden for a non-admin; the info list shows the two members.
		assertEquals(View.GONE, admin.findViewById(R.id.addfab).getVisibility());
		assertEquals(2, count((RecyclerView) admin.findViewById(R.id.recyclerView)));

		// A fresh chat screen, since the earlier instance started other screens.
		chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup().visible().get();
		assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_exit_group));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		final GroupChatActivity leaving = chat;
		waitFor(leaving::isFinishing);
		// Leaving stores the group's id as RemoveID and sets GROUPEXIT in the shared preferences.
		assertEquals(groupId, app().getString("RemoveID", ""));
		assertTrue(app().getBoolean("GROUPEXIT", false));
		assertEquals(0, dbCount("SELECT COUNT(*) FROM tblGroups WHERE GroupID = ?", groupId));
		// The group is gone for this user on the server while Asha's stays with one member.
		assertNull(serverGroup(me, groupId));
		assertEquals(1, serverMembers(asha, groupId));
	}

	/**
	 * The app's shared preferences, where the group screens record removals and exits.
	 */
	private static android.content.SharedPreferences app() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("croplens", Context.MODE_PRIVATE);
	}

	/** The admin adds a member, removes one, edits the group and deletes it. */
	@Test
	public void anAdminAddsRemovesEditsAndDeletes() throws Exception {
		String asha = register("9640000001", "Asha");
		String kiran = register("9640000002", "Kiran");
		String me = register("9640000003", "Ravi");
		setPhoneBook("Asha", "9640000001", "Kiran", "9640000002");
		// The group is public and has Asha as its only extra member.
		String groupId = createGroup(me, "Cotton", true, "9640000001,");
		Activity home = launchHome(me, "9640000003", "Ravi");
		waitFor(() -> count(homeList(home, 0)) == 1 && count(homeList(home, 2)) == 2);
		tapRow(homeList(home, 0), 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup().visible().get();
		// As the group's admin, this user sees the delete item.
		assertTrue(toolbarMenu(chat).findItem(R.id.menu_delete_group).isVisible());

		assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_add_members));
		Intent info = shadowOf(chat).getNextStartedActivity();
		// DIRECT makes the admin screen open the contact picker at once, checked just below.
		assertTrue(info.getBooleanExtra("DIRECT", false));
		GroupAdminEdit admin = Robolectric.buildActivity(GroupAdminEdit.class, info).setup().get();
		RecyclerView members = (RecyclerView) admin.findViewById(R.id.recyclerView);
		assertEquals(2, count(members));
		Intent pickerIntent = shadowOf(admin).getNextStartedActivityForResult().intent;
		assertEquals(ContactManager.class.getName(), className(pickerIntent));
		shadowOf(admin).receiveResult(pickerIntent, Activity.RESULT_OK, pick(pickerIntent, "Kiran"));
		assertEquals("Are you sure you want to Add Kiran ?", dialogMessage());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// The add must reach both the server and the visible list.
		waitFor(() -> serverMembers(me, groupId) == 3);
		waitFor(() -> count(members) == 3);
		assertEquals(3, dbCount("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = ?", groupId));

		// Looked up by name because the member rows' order is not fixed.
		int ashaRow = rowTexts(members, R.id.contact_row_name).indexOf("Asha");
		tapRow(members, ashaRow);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> count(members) == 2);
		assertEquals(2, serverMembers(me, groupId));
		assertEquals(0, dbCount("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = ? AND UserID = ?", groupId,
				asha));

		// Back from the admin screen starts a chat screen, which shows the add and remove as two
		// messages in order.
		admin.onBackPressed();
		chat = Robolectric.buildActivity(GroupChatActivity.class, shadowOf(admin).getNextStartedActivity()).setup()
				.visible().get();
		RecyclerView thread = (RecyclerView) chat.findViewById(R.id.recyclerView);
		assertEquals(Arrays.asList("Admin has added Kiran to the group", "Admin has removed Asha from the group"),
				rowTexts(thread, R.id.tvMessage));

		// With DIRECT false no picker opens, and fab2 starts the editor with ACTION set to EDIT.
		admin = Robolectric.buildActivity(GroupAdminEdit.class, info.putExtra("DIRECT", false)).setup().get();
		admin.findViewById(R.id.fab2).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(admin).getNextStartedActivityForResult();
		assertEquals("EDIT", edit.intent.getStringExtra("ACTION"));
		AddNewGroupActivity editor = Robolectric.buildActivity(AddNewGroupActivity.class, edit.intent).setup()
				.get();
		assertEquals("Cotton", ((EditText) editor.findViewById(R.id.etGroupName)).getText().toString());
		((EditText) editor.findViewById(R.id.etGroupName)).setText("పత్తి మండలం");
		editor.findViewById(R.id.btnSave).performClick();
		waitFor(editor::isFinishing);
		// The renamed group reaches the server, seen by Kiran, and the local table.
		assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("GROUP_EDITED", false));
		assertEquals("పత్తి మండలం", serverGroup(kiran, groupId).getString("GroupName"));
		assertEquals(1, dbCount("SELECT COUNT(*) FROM tblGroups WHERE GroupName = 'పత్తి మండలం'"));
		shadowOf(admin).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		// After the edit result the admin screen sends the user to the home page.
		assertEquals(CropLenseHomePageActivity.class.getName(), className(shadowOf(admin).getNextStartedActivity()));

		// The chat built after the admin screen's back press carries out the delete.
		assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_delete_group));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		final GroupChatActivity leaving = chat;
		waitFor(leaving::isFinishing);
		assertEquals(groupId, app().getString("RemoveID", ""));
		assertNull(serverGroup(kiran, groupId));
		assertEquals(0, dbCount("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = ?", groupId));
	}

	/** A deleted group is reported on the UI thread, where GroupChatActivity closes its screen. */
	@Test
	public void aDeletedGroupIsReportedOnTheUiThread() throws Exception {
		String me = register("9660000001", "Ravi");
		String groupId = createGroup(me, "Maize", false, "");
		// An array lets the anonymous listener write the result; null means the callback has not
		// run yet.
		final Boolean[] onUiThread = { null };
		new DeleteGroupTask(new OnCompleteListener() {
			@Override
			public void onComplete(String result) {
				// True only when onComplete runs on the main looper.
				onUiThread[0] = Looper.myLooper() == Looper.getMainLooper();
			}
		}).execute(groupId, me);
		waitFor(() -> onUiThread[0] != null);
		assertTrue(onUiThread[0]);
		assertNull(serverGroup(me, groupId));
	}

	/** All public groups from the home menu; a tap joins the tapped group as the tapping user. */
	@Test
	public void browsingGroupsJoinsTheTappedOneAsMe() throws Exception {
		String owner = register("9650000001", "Asha");
		String me = register("9650000002", "Ravi");
		// Three public groups, all owned by Asha, so the joiner starts in none of them.
		String[] ids = { createGroup(owner, "Maize", true, ""), createGroup(owner, "Millet", true, ""),
				createGroup(owner, "Mango", true, "") };
		Activity home = launchHome(me, "9650000002", "Ravi");
		assertTrue(shadowOf(home).clickMenuItem(R.id.home_menu_groups));
		ShowGroupsActivity browse = Robolectric.buildActivity(ShowGroupsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().visible().get();
		RecyclerView list = (RecyclerView) browse.findViewById(R.id.recyclerView);
		waitFor(() -> rowTexts(list, R.id.tvName).containsAll(Arrays.asList("Maize", "Millet", "Mango")));

		// Tapped by name, since the browse list's order is not fixed.
		tapRow(list, rowTexts(list, R.id.tvName).indexOf("Millet"));
		// Only Millet gains a second member; the other two stay out of reach for this user.
		waitFor(() -> serverMembers(owner, ids[1]) == 2);
		assertNotNull(serverGroup(me, ids[1]));
		assertNull(serverGroup(me, ids[0]));
		assertNull(serverGroup(me, ids[2]));
	}
}
