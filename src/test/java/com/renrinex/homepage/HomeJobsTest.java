/*
 * Drives the home activity's tabs and options menu end to end under Robolectric: tab 0 lists the
 * user's groups, tab 1 public lenses, tab 2 contacts who use the app, tab 3 groups found through
 * the search screen. Each test registers users and seeds server data through the harness helpers,
 * launches the home screen as one user and polls with waitFor until background loads fill a tab.
 * It then checks rows, the static toolbar search box that filters whichever tab's data is loaded,
 * and the intents that rows and floating buttons start. Where a child screen would answer, the
 * test writes that screen's data itself, then hands the home screen the result with receiveResult.
 */
package com.renrinex.homepage;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renrinex.croplense.AboutUs;
import com.renrinex.croplense.AddNewGroupActivity;
import com.renrinex.croplense.ContactChatActivity;
import com.renrinex.croplense.R;
import com.renrinex.croplense.Registration;
import com.renrinex.croplense.Settings;
import com.renrinex.croplense.ShowGroupsActivity;
import com.renrinex.croplense.StatisticsActivity;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.groups.GroupMemberModel;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.problemreporting.PendingReports;
import com.renrinex.croplense.problemreporting.ReportingActivity;
import com.renrinex.croplense.problemview.Lense_View;
import com.renrinex.croplense.server.ApplicationConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.renrinex.croplense.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs, each run from the screen the app opens once set up, against the stand-in
 * server holding groups, lenses and friends that other registered users made.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends HomeHarness {

	/**
	 * Gives the target class of an explicit intent; it is used only on intents that start a named
	 * screen, since an implicit intent has no component.
	 */
	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void myGroupsAreListedRefreshedSearchedAndAdded() throws Exception {
		// register returns the new user's id as a string, which is later used as the group creator
		// and compared with the chat's CONTACT_ID.
		String asha = register("9100000001", "Asha");
		String me = register("9100000002", "Ravi");
		// The trailing argument names the viewing user's number, which is why this group shows in
		// that user's tab 0 on the first load.
		createGroup(asha, "Paddy growers", "Kharif paddy", true, "9100000002");
		final Activity home = launchHome(me, "9100000002").get();
		waitFor(() -> count(home, 0) == 1);
		assertEquals(Arrays.asList("Paddy growers"), rowTexts(home, 0, R.id.my_group_name));

		// Created after the first load, so it appears only once the tab is refreshed, taking the
		// count from 1 to 2.
		createGroup(asha, "Millet club", "Ragi and jowar", false, "9100000002");
		pullToRefresh(home, 0);
		waitFor(() -> count(home, 0) == 2);

		// The query matches the description "Ragi and jowar", not the name, and only in another
		// letter case, so the filter reads descriptions and ignores case.
		CropLenseHomePageActivity.toolbarSearchView.setText("RAGI");
		assertEquals(Arrays.asList("Millet club"), rowTexts(home, 0, R.id.my_group_name));
		// An empty query brings back both loaded groups.
		CropLenseHomePageActivity.toolbarSearchView.setText("");
		assertEquals(2, count(home, 0));

		fab(home, 0).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(AddNewGroupActivity.class.getName(), className(started.intent));
		// The floating button starts the group screen for a result, so the reply arrives through
		// onActivityResult below.
		assertEquals("ADD", started.intent.getStringExtra("ACTION"));
		// The group screen stores the new group, its creator as admin, and answers GROUP_CREATED.
		DataBaseHandler db = new DataBaseHandler(home);
		// These inserts put into the local database what the group screen would store, because the
		// list reloads from that database when the result arrives.
		db.insertGroupDetails(new GroupModel("1000000001", "Seed bank", "Local seeds", "", false, ""), me);
		db.insertGroupMembers(new GroupMemberModel(Integer.parseInt(me), 1000000001, true, "", "", true, "Ravi",
				"9100000002"));
		// receiveResult runs the result handler at once, so the count is already 3 on the next
		// line with no waiting; only the confirmation toast is waited for.
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("GROUP_CREATED", true));
		assertEquals(3, count(home, 0));
		assertTrue(rowTexts(home, 0, R.id.my_group_name).contains("Seed bank"));
		waitFor(() -> shows(home, home.getString(R.string.group_create)));
	}

	@Test
	public void publicLensesArePagedBothWaysSearchedOpenedAndAdded() throws Exception {
		final String farmer = register("9200000001", "Lakshmi");
		String me = register("9200000002", "Ravi");
		for (int i = 1; i <= 25; i++)
			postPublicLens(farmer, "Leaf spot " + i);
		final Activity home = launchHome(me, "9200000002").get();
		// The first page holds 20 lenses, newest first: row 0 is lens 25 and row 19 is 25 - 19 =
		// lens 6.
		waitFor(() -> count(home, 1) == 20);
		List<String> rows = rowTexts(home, 1, R.id.public_lense_desc);
		assertEquals("Leaf spot 25", rows.get(0));
		assertEquals("Leaf spot 6", rows.get(19));
		// A row's thumbnail is the lens's first photo.
		assertTrue(new DataBaseHandler(home).getReports(InflateQuries.getLensesOfGroupId("1", "3")).get(0)
				.getThumbImage().matches("http://.*/leaf\\.jpg"));

		// The search source follows the network load.
		CropLenseHomePageActivity.toolbarSearchView.setText("spot 12");
		// Of the 20 loaded rows (lenses 6 to 25) only "Leaf spot 12" contains "spot 12", showing
		// the filter works on what the network load returned.
		assertEquals(Arrays.asList("Leaf spot 12"), rowTexts(home, 1, R.id.public_lense_desc));
		CropLenseHomePageActivity.toolbarSearchView.setText("");
		assertEquals(20, count(home, 1));

		postPublicLens(farmer, "Stem borer");
		// Pulling down fetches lenses newer than the top row, so the new one lands at row 0 and
		// the count becomes 21.
		pullToRefresh(home, 1);
		waitFor(() -> count(home, 1) == 21);
		assertEquals("Stem borer", rowTexts(home, 1, R.id.public_lense_desc).get(0));

		// Scrolling far past the end asks for the next older page, which holds the five lenses
		// left (5 down to 1): 21 + 5 = 26, with lens 1 last.
		list(home, 1).scrollBy(0, 100000);
		waitFor(() -> count(home, 1) == 26);
		assertEquals("Leaf spot 1", rowTexts(home, 1, R.id.public_lense_desc).get(25));
		// Past the oldest lens the server has nothing older: the list stays as it is.
		int asked = ShadowToast.shownToastCount();
		// Scrolling up and back down asks once more; that request shows one toast and, once
		// pending tasks drain, leaves all 26 rows in place.
		list(home, 1).scrollBy(0, -200);
		list(home, 1).scrollBy(0, 100000);
		assertEquals(asked + 1, ShadowToast.shownToastCount());
		drainTasks();
		assertEquals(26, count(home, 1));

		// Scrolling back to the top makes row 0 a bound view before it is clicked.
		list(home, 1).scrollToPosition(0);
		clickRow(home, 1, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(Lense_View.class.getName(), className(opened));
		// The opened lens's ProbId equals what maxReportsQuery returns from the local database,
		// tying the top row to that record.
		assertEquals(new DataBaseHandler(home).getSingleValue(InflateQuries.maxReportsQuery),
				opened.getStringExtra("ProbId"));

		fab(home, 1).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ReportingActivity.class.getName(), className(started.intent));
		// The public-lens button marks the report screen with USER_TYPE "PUBLIC"; the contacts
		// tab's button below passes no extras at all.
		assertEquals("PUBLIC", started.intent.getStringExtra("USER_TYPE"));
		// The report screen sends the lens and fetches it into the database before it answers.
		postPublicLens(me, "My wilt");
		// The lens is already in the database here, yet the list stays at 26 until the result
		// comes, so the tab does not watch the database itself.
		fetchLenses(home, me);
		assertEquals(26, count(home, 1));
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("LENSE_INSERTED", true));
		// LENSE_INSERTED makes the tab reload, giving 27 rows with the new lens on top.
		assertEquals(27, count(home, 1));
		assertEquals("My wilt", rowTexts(home, 1, R.id.public_lense_desc).get(0));
	}

	@Test
	public void friendsAmongPhoneContactsAreListedAndOpenTheirChat() throws Exception {
		String kiran = register("9300000001", "Kiran");
		String me = register("9300000002", "Ravi");
		// Entries come in label and number pairs; the first number is written with a country code
		// and spaces yet still matches a registered user, the second matches none, so only one row
		// appears.
		setPhoneBook("Kiran field", "+91 93000 00001", "Not on the app", "9399999999");
		final Activity home = launchHome(me, "9300000002").get();
		waitFor(() -> count(home, 2) == 1);
		// The row shows the name the user registered with, not the phone book label.
		assertEquals(Arrays.asList("Kiran"), rowTexts(home, 2, R.id.contact_row_name));

		tapRow(home, 2, 0);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactChatActivity.class.getName(), className(chat));
		assertEquals("Kiran", chat.getStringExtra("CONTACT_NAME"));
		assertEquals("9300000001", chat.getStringExtra("CONTACT_NO"));
		// The chat receives the contact's registered id along with the name and the plain number.
		assertEquals(kiran, chat.getStringExtra("CONTACT_ID"));

		fab(home, 2).performClick();
		Intent report = shadowOf(home).getNextStartedActivity();
		assertEquals(ReportingActivity.class.getName(), className(report));
		assertNull(report.getExtras());
	}

	/** Tab 3 with the search screen: a typed query, its later pages, a join, then a recent query picked. */
	@Test
	public void groupsAreFoundThroughTheSearchScreenPagedAndJoined() throws Exception {
		// 24 groups are made, 12 whose names start "Millet group" and 12 "Cotton group", none with
		// members.
		String owner = register("9400000001", "Meena");
		String me = register("9400000002", "Ravi");
		for (int i = 1; i <= 12; i++)
			createGroup(owner, "Millet group " + i, "Finger millet", true, "");
		for (int i = 1; i <= 12; i++)
			createGroup(owner, "Cotton group " + i, "Bt cotton", true, "");
		ActivityController<CropLenseHomePageActivity> controller = launchHome(me, "9400000002");
		final Activity home = controller.get();
		// Tab 3's first page holds 10 of the 24 groups.
		waitFor(() -> count(home, 3) == 10);
		// The toolbar box filters the found groups; cleared, it shows them all again.
		CropLenseHomePageActivity.toolbarSearchView.setText("turmeric");
		assertEquals(0, count(home, 3));
		CropLenseHomePageActivity.toolbarSearchView.setText("");
		assertEquals(10, count(home, 3));

		fab(home, 3).performClick();
		Intent searchIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), className(searchIntent));
		// The home screen is paused and stopped as it would be while the search screen covers it.
		controller.pause().stop();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
		EditText box = (EditText) search.findViewById(R.id.custom_search_box);
		box.setText("millet");
		// The search key sends the query back to the home screen as an ACTION_SEARCH intent and
		// finishes the search screen.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent back = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, back.getAction());
		assertEquals("millet", back.getStringExtra(SearchManager.QUERY));
		assertTrue(search.isFinishing());

		// newIntent hands the search intent to the running home screen, which moves its pager to
		// tab 3 and loads the matches.
		controller.newIntent(back).restart().start().resume();
		assertEquals(3, ((android.support.v4.view.ViewPager) home.findViewById(R.id.home_viewpager)).getCurrentItem());
		waitFor(() -> count(home, 3) == 10 && rowTexts(home, 3, R.id.my_group_name).get(0).startsWith("Millet"));
		list(home, 3).scrollBy(0, 100000);
		// The next page adds the 2 remaining millet groups: 10 + 2 = 12, and no cotton group is
		// among them.
		waitFor(() -> count(home, 3) == 12);
		// Filtering to nothing and clearing again shows all 12, so the filter's source follows the
		// extra page as well.
		CropLenseHomePageActivity.toolbarSearchView.setText("turmeric");
		CropLenseHomePageActivity.toolbarSearchView.setText("");
		assertEquals(12, count(home, 3));
		for (String name : rowTexts(home, 3, R.id.my_group_name))
			assertTrue(name, name.startsWith("Millet group"));

		list(home, 3).scrollToPosition(0);
		// Clicking a found group joins it; after the joined toast, refreshing tab 0 shows it as
		// the user's only group.
		clickRow(home, 3, 0);
		waitFor(() -> home.getString(R.string.home_group_joined).equals(toastText()));
		pullToRefresh(home, 0);
		waitFor(() -> count(home, 0) == 1);
		assertTrue(rowTexts(home, 0, R.id.my_group_name).get(0).startsWith("Millet group"));

		// The query is kept as a recent one: picking it sends it back as the clicked item.
		controller.pause().stop();
		// A new search screen built from the same intent lists the earlier query as its single
		// recent suggestion once the looper runs.
		search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
		RecyclerView suggestions = (RecyclerView) search.findViewById(R.id.custom_search_suggestions);
		idle();
		assertEquals(1, suggestions.getAdapter().getItemCount());
		suggestions.getChildAt(0).performClick();
		back = shadowOf(search).getNextStartedActivity();
		// A picked suggestion comes back as ACTION_VIEW instead of ACTION_SEARCH, but the home
		// screen runs the same millet search.
		assertEquals(Intent.ACTION_VIEW, back.getAction());
		controller.newIntent(back).restart().start().resume();
		waitFor(() -> count(home, 3) == 10 && rowTexts(home, 3, R.id.my_group_name).get(0).startsWith("Millet"));
	}

	@Test
	public void menuOpensTheScreensDashboardsMenuOpened() throws Exception {
		String me = register("9500000001", "Ravi");
		Activity home = launchHome(me, "9500000001").get();
		// EDIT_PAGE_STATE is static, so it is reset to "No" first; the last check then shows that
		// one of these menu items set it to "YES".
		ApplicationConstants.EDIT_PAGE_STATE = "No";
		int[] items = { R.id.home_menu_settings, R.id.home_menu_about_us, R.id.home_menu_edit_profile,
				R.id.home_menu_pending_reports, R.id.home_menu_groups, R.id.home_menu_statistics };
		Class<?>[] screens = { Settings.class, AboutUs.class, Registration.class, PendingReports.class,
				ShowGroupsActivity.class, StatisticsActivity.class };
		// items and screens are parallel arrays: menu item i must be handled and must start
		// screens[i].
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(home).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), className(shadowOf(home).getNextStartedActivity()));
		}
		assertEquals("YES", ApplicationConstants.EDIT_PAGE_STATE);
	}
}
