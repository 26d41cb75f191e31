/*
 * Robolectric tests that run the contact sync and share flow, a contact's thread, the recipient
 * picker and the statistics screens against the server reached through WebService, plus direct
 * DataBaseHandler checks of contact lenses and statistics rows. Users, groups and lenses come from
 * the GroupsHarness helpers, and the screens are built from the intents each earlier screen
 * started, so every step follows the path a user would take. Dates are compared through day, which
 * formats a time relative to now, so the expectations move with the calendar.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.sync.SyncContacts;
import com.renrinex.croplense.utils.ContactSyncAlert;
import com.renrinex.croplense.utils.GroupSelectionsActivty;
import com.renrinex.croplense.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contacts (sharing the app with them, the lenses shared with one, the recipient picker) and the
 * statistics of the groups one leads, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupContactsAndStatisticsTest extends GroupsHarness {

	/**
	 * Formats now plus whole days as yyyy-MM-dd in the default time zone; day(-30) is the date 30
	 * × 86400000 ms before now.
	 */
	private static String day(int daysFromToday) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + daysFromToday
				* 86400000L));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of a ListView as label and value texts. */
	private static List<String> rows(ListView list, int labelId, int valueId) {
		// Builds every row through the adapter rather than reading the screen, so rows off screen
		// count too; each entry is label, one space, value.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(labelId)).getText() + " "
					+ ((TextView) row.findViewById(valueId)).getText());
		}
		return out;
	}

	@Test
	public void contactsAreInvitedTheirLensesShownAndRecipientsPicked() throws Exception {
		String asha = register("9710000001", "Asha");
		register("9710000002", "Kiran");
		String me = register("9710000003", "Ravi");
		login(me, "9710000003", "Ravi");
		Context app = RuntimeEnvironment.getApplication();
		// The country preference is set to the app's India string before the sync screen reads the
		// phone book.
		app.getSharedPreferences("croplens", Context.MODE_PRIVATE).edit()
				.putString("country", app.getString(R.string.india)).commit();
		// The two numbers are written differently, one with +91 and spaces and one with a dash, to
		// exercise how numbers are read.
		setPhoneBook("Kiran", "+91 97100 00002", "Asha", "97100-00001");

		ContactSyncAlert prompt = Robolectric.buildActivity(ContactSyncAlert.class).setup().get();
		prompt.findViewById(R.id.textView_ok_share).performClick();
		SyncContacts sync = Robolectric.buildActivity(SyncContacts.class,
				shadowOf(prompt).getNextStartedActivity()).setup().get();
		ListView list = (ListView) sync.findViewById(R.id.lvContacts);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Rows come sorted by name, each number as ten bare digits whatever its prefix, spacing or
		// dashes in the phone book.
		assertEquals(Arrays.asList("Asha 9710000001", "Kiran 9710000002"), rows(list, R.id.tvName, R.id.tvPhone));
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.chek_box_contact_select))
				.performClick();
		sync.findViewById(R.id.share_app_contac_sync).performClick();
		waitFor(sync::isFinishing);
		// A nonzero contactSynctime shows the sync completed and recorded its time.
		assertTrue(app.getSharedPreferences("croplens", Context.MODE_PRIVATE).getLong("contactSynctime", 0) > 0);
		// The server now knows Kiran, and only Kiran, as the user's friend.
		JSONObject friends = new JSONObject(WebService.getInstance().sendGetRequest(Util.CONTACTS_REFRESH
				+ "?id=" + me));
		assertEquals(1, friends.getJSONArray("FriendList").length());
		assertEquals("Kiran", friends.getJSONArray("FriendList").getJSONObject(0).getString("UserName"));

		// A lens Asha shares with this user reaches the contact's thread through the notifications.
		postLens(asha, "Stem borer", "0,9710000003,0");
		// The connectivity broadcast starts the notification fetch that stores Asha's lens
		// locally.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
		waitFor(() -> dbCount("SELECT COUNT(*) FROM tblReports") == 1);
		ContactChatActivity chat = Robolectric.buildActivity(ContactChatActivity.class,
				new Intent(app, ContactChatActivity.class).putExtra("CONTACT_ID", asha).putExtra("CONTACT_NAME",
						"Asha").putExtra("CONTACT_NO", "9710000001")).setup().get();
		// The thread shows exactly the one lens shared by Asha.
		assertEquals(Arrays.asList("Stem borer"), rowTexts((RecyclerView) chat.findViewById(R.id.recyclerView),
				R.id.tvDesc));

		GroupSelectionsActivty picker = Robolectric.buildActivity(GroupSelectionsActivty.class).setup().get();
		ExpandableListView headers = (ExpandableListView) picker.findViewById(R.id.listview_listview_send);
		// Header 1 lists every expert group the server returns; header 2 holds two entries.
		assertEquals(Store_EXPERT_GROUPS, headers.getExpandableListAdapter().getChildrenCount(1));
		assertEquals(2, headers.getExpandableListAdapter().getChildrenCount(2));
	}

	/**
	 * A contact's thread and its last-message counts take only the lenses shared between the two
	 * as contacts (type 2), not one the contact sent to a group whose id is this user's; a group's
	 * statistics come for the month asked, and the day bars for this month.
	 */
	@Test
	public void contactLensesKeepToTheirShareTypeAndStatisticsToTheirMonth() throws Exception {
		// Logged in as user id 5; both reports below are created by user 6.
		login("5", "9750000001", "Ravi");
		DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
		db.executeReports("INSERT INTO tblReports (reportid, createdby, status) VALUES (901, 6, 'false')");
		db.executeReports("INSERT INTO tblReports (reportid, createdby, status) VALUES (902, 6, 'false')");
		// 901 is shared with type 2 and 902 with type 1, both between users 5 and 6.
		db.insertSharedReports("901", "2", "5", "6");
		db.insertSharedReports("902", "1", "5", "6");
		// Only 901, the type-2 share, counts as a lens of contact 6.
		assertEquals(1, db.getReports(InflateQuries.getLensesOfContact("6", "2", "5")).size());
		// The last-message info for the contact counts that same single lens.
		assertEquals("1", db.getSingleValue(InflateQuries.getContactLastMessageInfo("6", "5", "2")));

		// One count of 3 for group 40 and user 5, dated today.
		db.executeReports("INSERT INTO Statistics (GID, UID, DateOfCount, Count) VALUES (40, 5, '" + day(0) + "', 3)");
		// The pie query takes a month as yyyy-MM, the first seven characters of day(0).
		assertEquals(1, db.getPieChartDataForGroup("40", day(0).substring(0, 7)).size());
		// One statistics row today gives one day bar.
		assertEquals(1, db.getBarEntries(40).size());
	}

	/** The number of expert groups the stand-in serves from api/GetGroupType. */
	private static final int Store_EXPERT_GROUPS = 6;

	@Test
	public void statisticsAreFetchedBothWaysAndShownPerGroupMemberAndDay() throws Exception {
		String asha = register("9720000001", "Asha");
		String me = register("9720000002", "Ravi");
		// The member list is comma-terminated phone numbers; here only Asha.
		String groupId = createGroup(me, "Cotton", false, "9720000001,");
		// AssignedIds with the group id first and 0 in the other slots shares the lens with the
		// group.
		postLens(asha, "Boll worm", groupId + ",0,0");
		postLens(asha, "Leaf curl", groupId + ",0,0");
		Activity home = launchHome(me, "9720000002", "Ravi");
		assertTrue(shadowOf(home).clickMenuItem(R.id.home_menu_statistics));
		StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		// "previous" fetches the 30 days before the oldest fetched date, moving it back to
		// day(-30).
		stats.findViewById(R.id.previous).performClick();
		waitFor(() -> text(stats, R.id.oldest_records).equals("Analytics upto " + day(-30)));
		stats.findViewById(R.id.latest).performClick();
		// "latest" fetches up to today; two rows dated today are expected, matching the two
		// members listed further on.
		waitFor(() -> dbCount("SELECT COUNT(*) FROM Statistics WHERE DateOfCount = ?", day(0)) == 2);
		// The screen rereads the date once the task ends; the next fetch waits for that.
		Thread.sleep(300);
		idle();
		assertEquals("last Updated on " + day(0), text(stats, R.id.lastUpdated));
		// A second fetch of older days adds their counts but no second copy of the names.
		stats.findViewById(R.id.previous).performClick();
		waitFor(() -> text(stats, R.id.oldest_records).equals("Analytics upto " + day(-60)));

		stats.findViewById(R.id.skip).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// The chooser lists only the one group this user leads.
		assertEquals(1, choose.getListView().getAdapter().getCount());
		shadowOf(choose.getListView()).performItemClick(0);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent show = shadowOf(stats).getNextStartedActivity();
		// The chosen group's id travels to the chart screen as GROUP_IDS.
		assertEquals(groupId, show.getStringExtra("GROUP_IDS"));

		CropLenseStatistics charts = Robolectric.buildActivity(CropLenseStatistics.class, show).setup().get();
		ListView list = (ListView) charts.findViewById(R.id.lvStats);
		// Two lenses shared with Cotton give its value 2.0.
		assertEquals(Arrays.asList("Cotton 2.0 $"), rows(list, R.id.tvLabel, R.id.tvValue));
		// Tapping the group row replaces the list with its members.
		shadowOf(list).performItemClick(0);
		List<String> members = rows(list, R.id.tvLabel, R.id.tvValue);
		assertTrue(members.toString(), members.contains("Asha 2.0 $") && members.contains("Ravi 0.0 $"));
		shadowOf(list).performItemClick(members.indexOf("Asha 2.0 $"));
		// Tapping Asha lists one row per day from day(-60) to day(0) inclusive: 60 + 1 = 61.
		assertEquals(61, list.getAdapter().getCount());
		assertEquals("Total: 2", text(charts, R.id.tvStatsTotal));
		// Back goes up one level, to the two member rows.
		charts.onBackPressed();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void emptyStatisticsShowTodayNoGroupsAndLatestHidesOnceUpToDate() throws Exception {
		register("9730000001", "Asha");
		String me = register("9730000002", "Ravi");
		createGroup(me, "Millet", false, "9730000001,");
		login(me, "9730000002", "Ravi");
		StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		// With no statistics fetched yet, both dates show today and "latest" is offered.
		assertEquals("last Updated on " + day(0), text(stats, R.id.lastUpdated));
		assertEquals("Analytics upto " + day(0), text(stats, R.id.oldest_records));
		assertEquals(View.VISIBLE, stats.findViewById(R.id.latest).getVisibility());

		stats.findViewById(R.id.skip).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// The chooser is empty here even though this user created Millet.
		assertEquals(0, choose.getListView().getAdapter().getCount());
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent show = shadowOf(stats).getNextStartedActivity();
		// With nothing chosen the chart intent carries no GROUP_IDS.
		assertNull(show.getStringExtra("GROUP_IDS"));
		CropLenseStatistics charts = Robolectric.buildActivity(CropLenseStatistics.class, show).setup().get();
		assertEquals(0, ((ListView) charts.findViewById(R.id.lvStats)).getAdapter().getCount());
		// An empty chart list shows the empty-state view.
		assertEquals(View.VISIBLE, charts.findViewById(R.id.tvEmpty).getVisibility());

		// Counts up to yesterday are the latest there are: the screen offers no newer fetch.
		stats.findViewById(R.id.previous).performClick();
		waitFor(() -> text(stats, R.id.oldest_records).equals("Analytics upto " + day(-30)));
		// A new screen reads the dates saved by the fetch, so these values come from storage, not
		// from the earlier instance.
		StatisticsActivity again = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		assertEquals("last Updated on " + day(-1), text(again, R.id.lastUpdated));
		assertEquals(View.INVISIBLE, again.findViewById(R.id.latest).getVisibility());
	}
}
