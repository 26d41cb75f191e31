/*
 * Robolectric tests that run the app's polling notification path from start to end. Each test
 * first has other users act on the server through the PushTestSupport helpers (user, group, lens,
 * put, post, get), then calls networkBack to fire a connectivity broadcast. It then checks the
 * local SQLite tables through DataBaseHandler and the notifications posted to the shadowed
 * NotificationManager. Order matters: server actions only reach the device through a poll that
 * networkBack triggers after them. The private helpers find notifications by their title and text
 * extras and turn each PendingIntent back into the Intent a tap would start.
 */
package com.renrinex.croplense.pushxmpp;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renrinex.croplense.GroupChatActivity;
import com.renrinex.croplense.PushTestSupport;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.problemview.Lense_View;
import com.renrinex.croplense.utils.Util;
import com.renrinex.homepage.CropLenseHomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications by polling: a connectivity change reaches NotificationNetworkStateReceiver, which
 * runs MyNotificationsTask against the stand-in server; other users' actions there become the
 * notification keys. Per key: the DB change and the notification, whose tap opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest extends PushTestSupport {

	private Application app;
	private DataBaseHandler db;
	/**
	 * This device's user as returned by user(): index 0 is the user id, used for UserId fields and
	 * SQL, and index 1 is the mobile number, used for member and contact lists.
	 */
	private String[] me;

	/**
	 * Runs before every test, so each test starts as the registered user Asha with a fresh
	 * DataBaseHandler on the app's database.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PushTestSupport.holdTasks();
		me = user("Asha");
		PushTestSupport.onDevice(me, "Asha");
		db = new DataBaseHandler(app);
	}

	/** The network comes back: the broadcast Android sends, then the app's tasks run out. */
	private void networkBack() throws Exception {
		// CONNECTIVITY_ACTION is the broadcast Android sends on network changes.
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// EXTRA_NO_CONNECTIVITY set to false marks the network as available rather than lost.
		change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		app.sendBroadcast(change);
		// Returns only after settle, so the assertions that follow see the finished poll, its DB
		// writes and its notifications.
		PushTestSupport.settle();
	}

	/**
	 * Results come back as strings, so counts are compared as "0", "1", "2".
	 */
	private String value(String sql) {
		return db.getSingleValue(sql);
	}

	private List<Notification> posted() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/**
	 * Returns the first notification in posted order with this title. Several can share a title,
	 * such as the three "Lense Notification" ones, so tests that need a specific one match on text
	 * instead.
	 */
	private Notification notification(String title) {
		for (Notification n : posted()) {
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				return n;
			}
		}
		// The failure message lists every posted "title / text" pair, so a wrong title shows what
		// did arrive.
		throw new AssertionError("no notification \"" + title + "\" among " + titles());
	}

	private List<String> titles() {
		List<String> out = new ArrayList<>();
		for (Notification n : posted()) {
			out.add(n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT));
		}
		return out;
	}

	private static String text(Notification n) {
		return n.extras.getString(Notification.EXTRA_TEXT);
	}

	/** The screen a tap on the notification opens. */
	private static Intent tap(Notification n) {
		// getSavedIntent yields the Intent the PendingIntent wraps, so the target screen and
		// extras are checked without sending it.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void connectivityChangePollsOnceAndTheGroupNotificationOpensTheGroup() throws Exception {
		String[] ravi = user("Ravi");
		// Arguments after the name are public flag, member mobiles and a parallel comma list of
		// per-member flags. Here "0" adds this user as an ordinary member, while "1" in the join
		// test makes a second admin.
		String gid = group(ravi, "Paddy Club", true, me[1], "0");

		networkBack();

		assertEquals("Paddy Club", value("SELECT GroupName FROM tblGroups WHERE GroupID = " + gid));
		// Two rows: the creator Ravi plus this user.
		assertEquals("2", value("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = " + gid));
		Notification n = notification("Paddy Club Created");
		assertEquals("You are added to the group Paddy Club by the admin", text(n));
		Intent open = tap(n);
		assertEquals(GroupChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(gid, open.getStringExtra("GROUP_ID"));
		assertEquals("Paddy Club", open.getStringExtra("GROUP_NAME"));
		assertTrue(open.getBooleanExtra("GROUP_TYPE", false));
		// Building the screen from the tapped intent checks that its extras are enough for
		// GroupChatActivity to stay open.
		GroupChatActivity screen = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
		assertFalse(screen.isFinishing());

		// Each server notification arrives once: a second change fetches nothing new.
		int before = posted().size();
		// Second poll with no new server actions: the notification count and member rows must stay
		// the same.
		networkBack();
		assertEquals(before, posted().size());
		assertEquals("2", value("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = " + gid));
	}

	@Test
	public void groupKeysEditAddRemoveLeaveDeleteChangeTheGroupTables() throws Exception {
		String[] ravi = user("Ravi"), sita = user("Sita"), gopal = user("Gopal");
		String gid = group(ravi, "Millet Circle", true, me[1] + "," + sita[1], "0,0");
		String other = group(ravi, "Cotton Desk", true, me[1], "0");
		// First poll stores both groups locally, so the later keys act on existing rows.
		networkBack();

		// key 2: the group edited replaces its rows
		put(Util.CREATE_GROUP, "GroupId", gid, "AdminId", ravi[0], "GroupName", "Millet Forum", "GroupDescription", "new");
		// key 12: members added
		put(Util.CREATE_GROUP, "GroupId", gid, "AdminId", ravi[0], "AddUserIds", gopal[1]);
		// key 13: a member removed
		put(Util.CREATE_GROUP, "GroupId", gid, "AdminId", ravi[0], "RemoveUserIds", sita[0]);
		// key 4: a member left
		post(Util.JOIN_GROUP, "UserId", gopal[0], "GroupId", gid, "Whos", "");
		// A single poll applies all four queued keys.
		networkBack();

		assertEquals("Millet Forum", value("SELECT GroupName FROM tblGroups WHERE GroupID = " + gid));
		assertEquals("Millet Forum has edited by the admin", text(notification("Millet Forum Edited")));
		// Sita was removed and Gopal was added and then left, so neither remains. The two
		// remaining members are Ravi and this user.
		assertEquals("0", value("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = " + gid + " AND UserID = " + sita[0]));
		assertEquals("0", value("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = " + gid + " AND UserID = " + gopal[0]));
		assertEquals("2", value("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = " + gid));
		// Member changes are also written as system messages in tbl_Messages, one per change.
		assertEquals("1", value("SELECT COUNT(*) FROM tbl_Messages WHERE Message = 'Admin has added Gopal to the group'"));
		assertEquals("1", value("SELECT COUNT(*) FROM tbl_Messages WHERE Message = 'Admin has removed Sita from the group'"));
		assertEquals("1", value("SELECT COUNT(*) FROM tbl_Messages WHERE Message = 'Gopal has left the group'"));

		// The lookup key 3 makes before deleting reads the columns its query selects.
		GroupModel stored = db.getGroupInfo("SELECT GroupID,GroupName,GroupDescription,GroupLogo,LogoThumb,GroupType,GroupCreatedBy FROM tblGroups WHERE GroupID = " + other);
		assertTrue(stored.isPublic());
		assertEquals(ravi[0], stored.getGroupCreatedBy());

		// key 3: a group deleted; key 13 for this user: removed from the other group
		put(Util.CREATE_GROUP, "GroupId", gid, "AdminId", ravi[0], "RemoveUserIds", me[0]);
		// A DELETE with id set to the admin and no set to the group deletes Cotton Desk on the
		// server.
		com.renrinex.croplense.server.WebService.getInstance().sendDeleteRequest(PushTestSupport.entity(), Util.CREATE_GROUP + "?id=" + ravi[0] + "&no=" + other);
		networkBack();

		// Both groups lose their rows: Cotton Desk because it was deleted, Millet Circle because
		// this user was removed from it.
		assertEquals("0", value("SELECT COUNT(*) FROM tblGroups WHERE GroupID IN (" + gid + "," + other + ")"));
		assertEquals("0", value("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID IN (" + gid + "," + other + ")"));
		assertEquals("Cotton Desk has been deleted", text(notification("Group Deleted")));
		Notification removed = notification("Admin removed you");
		// The text uses the edited name Millet Forum, since key 2 renamed the group earlier.
		assertEquals("you have been removed from the Millet Forum by the admin", text(removed));
		assertEquals(CropLenseHomePageActivity.class.getName(), tap(removed).getComponent().getClassName());
	}

	@Test
	public void joinKeysRequestJoinedApprovedDeniedAndApproval() throws Exception {
		String[] ravi = user("Ravi"), sita = user("Sita"), gopal = user("Gopal");
		// Ravi's private group with this user as a second admin, and his public one.
		String closed = group(ravi, "Seed Bank", false, me[1], "1");
		String open = group(ravi, "Open Fields", true, me[1], "0");
		String theirs = group(ravi, "Ravi Only", false, sita[1], "0");
		// A group with no members; this user's request to it is denied below.
		String denied = group(ravi, "No Entry", false, "", "");
		networkBack();

		// key 6: Sita asks to join Seed Bank; key 7: Ravi approves; key 5: Gopal joins Open Fields
		PushTestSupport.get(Util.JOIN_GROUP + "?id=" + sita[0] + "&no=" + closed);
		put(Util.JOIN_GROUP, "GroupId", closed, "UserId", sita[0], "AdminId", ravi[0], "Status", "Approved", "Reason", "");
		PushTestSupport.get(Util.JOIN_GROUP + "?id=" + gopal[0] + "&no=" + open);
		// key 9: this user's own request approved; key 8: another denied
		PushTestSupport.get(Util.JOIN_GROUP + "?id=" + me[0] + "&no=" + theirs);
		put(Util.JOIN_GROUP, "GroupId", theirs, "UserId", me[0], "AdminId", ravi[0], "Status", "Approved", "Reason", "");
		PushTestSupport.get(Util.JOIN_GROUP + "?id=" + me[0] + "&no=" + denied);
		put(Util.JOIN_GROUP, "GroupId", denied, "UserId", me[0], "AdminId", ravi[0], "Status", "Denied", "Reason", "full");
		networkBack();

		assertEquals("1", value("SELECT COUNT(*) FROM tbl_GroupJoinRequests WHERE groupId = " + closed + " AND UserId = " + sita[0]));
		Notification request = notification("Group Join Request");
		assertEquals("Sita with mobile number " + sita[1] + " wants to join Seed Bank", text(request));
		assertEquals(CropLenseHomePageActivity.class.getName(), tap(request).getComponent().getClassName());
		assertEquals("1", value("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = " + closed + " AND UserID = " + sita[0]));
		assertEquals("1", value("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = " + open + " AND UserID = " + gopal[0]));
		// Two join messages: Sita approved into Seed Bank and Gopal joining Open Fields.
		assertEquals("2", value("SELECT COUNT(*) FROM tbl_Messages WHERE Message LIKE '% has joined the group'"));

		assertEquals("Ravi Only", value("SELECT GroupName FROM tblGroups WHERE GroupID = " + theirs));
		assertEquals(me[0], value("SELECT GroupCreatedBy FROM tblGroups WHERE GroupID = " + theirs));
		Notification approval = notification("Ravi OnlyApproval");
		assertEquals(theirs, tap(approval).getStringExtra("GROUP_ID"));
		Notification deny = notification("Request Denied");
		assertEquals("Ravi has denied the request for the group No Entry", text(deny));
		assertEquals(CropLenseHomePageActivity.class.getName(), tap(deny).getComponent().getClassName());
	}

	@Test
	public void lensKeysStoreTheLensAndItsSolutionAndOpenIt() throws Exception {
		String[] ravi = user("Ravi"), sita = user("Sita");
		String gid = group(ravi, "Leaf Watch", true, me[1], "0");
		networkBack();

		// key 10 to the group; then to two contacts, one of them this user's friend
		String toGroup = lens(ravi, "Brown spots", gid, "");
		networkBack();
		// to contacts of whom this phone knows none
		lens(ravi, "Leaf miner", "", me[1] + "," + sita[1]);
		networkBack();
		// Putting Sita into tblUserDetails makes the next lens's contact list include someone this
		// phone knows.
		db.execute("INSERT INTO tblUserDetails(UserId,UserName,Mobile1) VALUES(" + sita[0] + ",'Sita','" + sita[1] + "')");
		String toContacts = lens(ravi, "Wilting", "", me[1] + "," + sita[1]);
		networkBack();

		assertEquals("Brown spots", value("SELECT reportcomments FROM tblReports WHERE reportid = " + toGroup));
		assertEquals("Wilting", value("SELECT reportcomments FROM tblReports WHERE reportid = " + toContacts));
		assertEquals("Rice", value("SELECT attributeValue FROM tblReportAttributeDetails WHERE Reportid = " + toGroup + " AND AttributeId = 1"));
		List<String> texts = titles();
		// The three lenses produce three differently worded "Lense Notification" texts, checked as
		// "title / text" pairs.
		assertTrue(texts.toString(), texts.contains("Lense Notification / New lense has been shared to Leaf Watch"));
		assertTrue(texts.toString(), texts.contains("Lense Notification / New lense has been shared by Ravi"));
		assertTrue(texts.toString(), texts.contains("Lense Notification / New lense has been shared to"));
		Notification lensNote = notification("Lense Notification");
		Intent open = tap(lensNote);
		assertEquals(Lense_View.class.getName(), open.getComponent().getClassName());
		// The ProbId extra tells Lense_View which lens to open.
		assertNotNull(open.getStringExtra("ProbId"));

		// key 11: Sita answers the lens this user also answered
		post(Util.URL_POST_SOLUTION_THREAD, "ReportID", toGroup, "UserId", me[0], "SolutionDesc", "Spray neem");
		post(Util.URL_POST_SOLUTION_THREAD, "ReportID", toGroup, "UserId", sita[0], "SolutionDesc", "Remove leaves");
		// key 14: Sita shares her own lens with this user
		String hers = lens(sita, "Stem borer", "", ravi[1]);
		// Shares an existing lens with this user's mobile; the stored share row below has
		// ShareTypeId 2.
		post(Util.URL_GETSHARE_SYCN, "ReportId", hers, "UserId", sita[0], "Contact", me[1], "ExpertGroup", "");
		networkBack();

		assertEquals("Remove leaves", value("SELECT Solution FROM tblSolutions WHERE ReportId = " + toGroup));
		Notification solution = notification("Lense Updated");
		assertEquals("Sita posted Remove leaves", text(solution));
		assertEquals(toGroup, tap(solution).getStringExtra("ProbId"));
		assertEquals("Stem borer", value("SELECT reportcomments FROM tblReports WHERE reportid = " + hers));
		assertEquals("1", value("SELECT COUNT(*) FROM tblSharedReportDetails WHERE ReportId = " + hers
				+ " AND SharedWithID = " + me[0] + " AND ShareTypeId = 2"));
		Notification shared = null;
		// Matched by text rather than title, since several notifications share "Lense
		// Notification". If more than one matches, the last is kept.
		for (Notification n : posted()) {
			if (("New lense has been shared by Sita").equals(text(n))) {
				shared = n;
			}
		}
		assertNotNull(titles().toString(), shared);
		assertEquals(hers, tap(shared).getStringExtra("ProbId"));
	}

	@Test
	public void locationAndAppUpdateKeysSetTheirFlags() throws Exception {
		PushTestSupport.server.setLocationRequired(true);
		// Publishing version "9.1" with any bytes makes the next poll report an app update.
		PushTestSupport.server.publishApp("9.1", new byte[] { 1, 2, 3 });
		networkBack();

		android.content.SharedPreferences prefs = app.getSharedPreferences("croplens", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("LOCATION_REQUIRED", false));
		assertTrue(prefs.getBoolean("APP_UPDATE", false));
		Notification update = notification("CropLense is updated");
		assertEquals("Please download the latest version to continue", text(update));
		assertEquals(Intent.ACTION_VIEW, tap(update).getAction());
		// The tap opens the store page through a market: URI built from the app's own package
		// name.
		assertEquals("market://details?id=" + app.getPackageName(), tap(update).getDataString());

		PushTestSupport.server.setLocationRequired(false);
		networkBack();
		// Default true means this passes only if the poll actually stored false, not if the key
		// was removed.
		assertFalse(prefs.getBoolean("LOCATION_REQUIRED", true));
	}
}
