package com.renrinex.homepage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.renrinex.croplense.AboutUs;
import com.renrinex.croplense.R;
import com.renrinex.croplense.Registration;
import com.renrinex.croplense.Settings;
import com.renrinex.croplense.ShowGroupsActivity;
import com.renrinex.croplense.SplashScreen;
import com.renrinex.croplense.StatisticsActivity;
import com.renrinex.croplense.problemreporting.PendingReports;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.server.LenseService;
import com.renrinex.croplense.utils.ActivityConst;

/**
 * The home screen. A toolbar with the shared search box over four HomePageFragment tabs: my
 * groups, public lenses, contacts and group search. The fragments filter their lists through the
 * static toolbarSearchView, and show croutons in the croutontest container.
 * 
 * Searches come back from SearchActivity as ACTION_SEARCH or ACTION_VIEW intents (singleTop, so
 * through onNewIntent once the screen exists); they open the group search tab, whose onResume
 * runs the query.
 * 
 * The options menu opens the screens Dashboard's side menu opened (settings, about us, profile
 * edit, pending reports) and the public groups and statistics screens.
 */
public class CropLenseHomePageActivity extends AppCompatActivity {

	public static final int TAB_COUNT = 4;
	private static final int SEARCH_TAB = 3;

	/**
	 * The shared search box. Set in onCreate before the tabs are built, because every tab adds
	 * its filter to it when its view is created.
	 */
	public static EditText toolbarSearchView;

	private ViewPager objViewPager;
	private TabLayout objTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_lense_home_page);

		SharedPreferences appSharedPrefs = getSharedPreferences("croplens", Context.MODE_PRIVATE);
		// Like every onboarding screen, the home page records itself for SplashScreen's routing.
		appSharedPrefs.edit().putString("WHICH_PAGE", "HOME_PAGE").commit();
		// The app's background work: LenseService polls the user's own lenses while the home
		// screen allows it (Dashboard holds it off during its own fetches) and alerts on a new one.
		ActivityConst.getInstance().setScreenWakeUp(true);
		startService(new Intent(this, LenseService.class));
		startService(new Intent(this, com.renrinex.croplense.pushxmpp.ServiceManager.class));

		Toolbar toolbar = (Toolbar) findViewById(R.id.home_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbarSearchView = (EditText) findViewById(R.id.toolbarSearchView);

		objViewPager = (ViewPager) findViewById(R.id.home_viewpager);
		// All four tabs stay alive, so each adds its search filter to toolbarSearchView once.
		objViewPager.setOffscreenPageLimit(TAB_COUNT - 1);
		objViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));

		objTabs = (TabLayout) findViewById(R.id.home_tabs);
		objTabs.setupWithViewPager(objViewPager);

		if (isSearchIntent(getIntent()))
			objViewPager.setCurrentItem(SEARCH_TAB);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		HomePageFragment.handleIntent(intent);
		if (isSearchIntent(intent))
			objViewPager.setCurrentItem(SEARCH_TAB);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.home_menu_settings:
			startActivity(new Intent(this, Settings.class));
			return true;
		case R.id.home_menu_about_us:
			startActivity(new Intent(this, AboutUs.class));
			return true;
		case R.id.home_menu_edit_profile:
			// Registration opens in edit mode, as Dashboard's edit row opens it.
			ApplicationConstants.EDIT_PAGE_STATE = "YES";
			startActivity(new Intent(this, Registration.class));
			return true;
		case R.id.home_menu_pending_reports:
			startActivity(new Intent(this, PendingReports.class));
			return true;
		case R.id.home_menu_groups:
			startActivity(new Intent(this, ShowGroupsActivity.class));
			return true;
		case R.id.home_menu_statistics:
			startActivity(new Intent(this, StatisticsActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private static boolean isSearchIntent(Intent intent) {
		return intent != null
				&& (Intent.ACTION_SEARCH.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction()));
	}

	/**
	 * The onboarding screens stay under the home page in the task, so Back closes the whole app
	 * through SplashScreen's EXIT hook instead of returning to them.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, SplashScreen.class);
		intent.putExtra("EXIT", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private class HomePagerAdapter extends FragmentPagerAdapter {

		private final int[] TITLES = { R.string.home_tab_my_groups, R.string.home_tab_public_lenses,
				R.string.home_tab_contacts, R.string.home_tab_find_groups };

		HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return HomePageFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return TAB_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TITLES[position]);
		}
	}
}
