/*
 * Runs the home screen through HomeHarness. Users, groups and lenses are created on the server,
 * the app is launched for one user, and waitFor idles the main looper until each tab's
 * RecyclerView shows the expected rows. The tests cover a new user's empty tabs and the refresh
 * flags that Lense_View and GroupChatActivity leave in the croplens prefs, which home clears on
 * return. They also cover a search suggestion delivered to home as a new ACTION_VIEW intent.
 */
package com.renrinex.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;

import com.renrinex.croplense.GroupChatActivity;
import com.renrinex.croplense.R;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.groups.GroupMemberModel;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.groups.UserDetailModel;
import com.renrinex.croplense.problemview.Lense_View;
import com.renrinex.croplense.searchutils.CustomSearchableConstants;
import com.renrinex.croplense.searchutils.ResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.renrinex.croplense.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's branches: nothing to list, the refresh prefs other screens leave for it, and
 * a picked one-line suggestion.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBranchesTest extends HomeHarness {

	@Test
	public void aNewUserSeesFourEmptyTabsWithTheirSpinnersStopped() throws Exception {
		String me = register("9600000001", "Ravi");
		final Activity home = launchHome(me, "9600000001").get();
		// Each tab loads on its own, so the loop waits per tab for the spinner to stop and the
		// adapter to be set; count also gives 0 for a missing adapter, hence the adapter check.
		for (final int tab : new int[] { 0, 1, 2, 3 }) {
			final SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab(home, tab).getView()
					.findViewById(R.id.swipeContainer);
			waitFor(() -> !swipe.isRefreshing() && list(home, tab).getAdapter() != null);
			assertEquals(0, count(home, tab));
		}
	}

	/**
	 * Reading a lens leaves REFRESH_GROUP, REFRESH_PUBLIC_LENSE and REFRESH_CONTACTS: on return, each
	 * tab shows what reached the database meanwhile; then exiting a group leaves GROUPEXIT/RemoveID.
	 */
	@Test
	public void refreshPrefsLeftByOtherScreensReloadTheTabs() throws Exception {
		final String farmer = register("9700000001", "Lakshmi");
		final String me = register("9700000002", "Ravi");
		// The group names the user's number as a member, so at launch it shows in tab 0, next to
		// the one public lens in tab 1.
		String groupId = createGroup(farmer, "Paddy growers", "Kharif paddy", true, "9700000002");
		postPublicLens(farmer, "Leaf spot");
		ActivityController<CropLenseHomePageActivity> controller = launchHome(me, "9700000002");
		final Activity home = controller.get();
		waitFor(() -> count(home, 0) == 1 && count(home, 1) == 1);

		// Clicking the lens row yields the Lense_View intent, which is later built into a real
		// activity whose exit leaves the prefs.
		clickRow(home, 1, 0);
		Intent lens = shadowOf(home).getNextStartedActivity();
		// Home is paused and stopped as it would be under the lens screen, so the later restart
		// takes its return path.
		controller.pause().stop();
		// Meanwhile a lens, a group and a friend reach the database, as the background sync stores them.
		postPublicLens(farmer, "Stem borer");
		fetchLenses(home, me);
		DataBaseHandler db = new DataBaseHandler(home);
		// Group 555 and its member row are written straight to the database with no server call,
		// so only a reload from the database can show them.
		db.insertGroupDetails(new GroupModel("555", "Seed bank", "Local seeds", "", true, ""), farmer);
		db.insertGroupMembers(new GroupMemberModel(Integer.parseInt(farmer), 555, true, "", "", true, "Lakshmi",
				"9700000001"));
		db.insertUserDetails(new UserDetailModel(farmer, "Lakshmi", "9700000001"));

		Lense_View view = Robolectric.buildActivity(Lense_View.class, lens).setup().get();
		// The lens screen is set up and finished at once, and what it leaves in the prefs is what
		// home reads on return.
		view.finish();
		controller.restart().start().resume();
		// After the reload, two groups, two lenses and one contact are expected, with the newer
		// lens listed first.
		waitFor(() -> count(home, 0) == 2 && count(home, 1) == 2 && count(home, 2) == 1);
		assertEquals("Stem borer", rowTexts(home, 1, R.id.public_lense_desc).get(0));
		SharedPreferences prefs = home.getSharedPreferences("croplens", Context.MODE_PRIVATE);
		// Home must have cleared each flag it acted on.
		for (String flag : Arrays.asList("REFRESH_GROUP", "REFRESH_PUBLIC_LENSE", "REFRESH_CONTACTS"))
			assertFalse(flag, prefs.getBoolean(flag, false));

		// The group screen's exit: the group leaves the list, with its crouton.
		int row = rowTexts(home, 0, R.id.my_group_name).indexOf("Paddy growers");
		clickRow(home, 0, row);
		Intent group = shadowOf(home).getNextStartedActivity();
		assertEquals(groupId, group.getStringExtra("GROUP_ID"));
		controller.pause().stop();
		final GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, group).setup().get();
		// Exit is picked from the menu and the confirmation's positive button pressed, then the
		// test waits for the chat to finish before resuming home.
		shadowOf(chat).clickMenuItem(R.id.menu_exit_group);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> chat.isFinishing());
		controller.restart().start().resume();
		assertEquals(Arrays.asList("Seed bank"), rowTexts(home, 0, R.id.my_group_name));
		// GROUPEXIT is read with a true default, so the check passes only if home wrote false.
		assertFalse(prefs.getBoolean("GROUPEXIT", true));
		// The crouton can appear after resume, so the screen's text views are searched until the
		// exit_a_grp text shows.
		waitFor(() -> shows(home, home.getString(R.string.exit_a_grp)));
	}

	/** A suggestion with no second line and no icons, as a one-line list gives it, runs its search. */
	@Test
	public void aPickedOneLineSuggestionSearchesGroups() throws Exception {
		String owner = register("9800000001", "Meena");
		String me = register("9800000002", "Ravi");
		createGroup(owner, "Millet group", "Finger millet", true, "");
		createGroup(owner, "Cotton group", "Bt cotton", true, "");
		ActivityController<CropLenseHomePageActivity> controller = launchHome(me, "9800000002");
		final Activity home = controller.get();
		waitFor(() -> count(home, 3) == 2);
		// The picked item rides in the CLICKED_RESULT_ITEM extra of an ACTION_VIEW intent aimed at
		// home itself.
		Intent picked = new Intent(home, CropLenseHomePageActivity.class).setAction(Intent.ACTION_VIEW)
				.putExtra(CustomSearchableConstants.CLICKED_RESULT_ITEM, new ResultItem("cotton", null, null, null));
		// The intent goes in through newIntent between stop and restart, the order a stopped
		// activity gets when it is brought back with a new intent.
		controller.pause().stop().newIntent(picked).restart().start().resume();
		// Of the two groups, only Cotton group contains cotton in its name or description, so tab
		// 3 drops from two rows to one.
		waitFor(() -> count(home, 3) == 1);
		assertEquals(Arrays.asList("Cotton group"), rowTexts(home, 3, R.id.my_group_name));
	}
}
