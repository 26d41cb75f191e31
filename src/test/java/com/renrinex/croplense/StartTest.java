/*
 * Checks where a launch from the launcher icon ends up, depending on the prefs. With nothing
 * stored, StartApp.launch reaches SelectLanguage and its list shows the seeded languages. With
 * status "1" it reaches the home page.
 */
package com.renrinex.croplense;

import android.content.Context;
import android.widget.ListView;

import com.renrinex.homepage.CropLenseHomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/**
	 * The app's static connection from an earlier test is closed first, so each launch opens the
	 * database the way a new process would.
	 */
	@Before
	public void newProcessDatabase() throws Exception
	{
		TestSupport.closeAppDatabase();
	}

	@Test
	public void freshInstallStartsAtLanguageChoiceWithSeededLanguages() throws Exception
	{
		SelectLanguage screen = (SelectLanguage) StartApp.launch();
		ListView list = (ListView) screen.findViewById(R.id.lvcountries);
		// Only a lower bound is asserted: the seed must give at least two languages, but the exact
		// number is not fixed here.
		assertTrue(list.getAdapter().getCount() >= 2);
	}

	@Test
	public void setUpAppStartsAtHome() throws Exception
	{
		// Only this one pref is written; the test holds that status "1" is enough to route the
		// launch past onboarding.
		RuntimeEnvironment.getApplication().getSharedPreferences("croplens", Context.MODE_PRIVATE).edit()
				.putString("status", "1").commit();
		assertEquals(CropLenseHomePageActivity.class, StartApp.launch().getClass());
	}
}
