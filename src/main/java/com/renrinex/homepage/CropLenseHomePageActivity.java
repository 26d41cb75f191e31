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
import android.widget.EditText;

import com.renrinex.croplense.R;
import com.renrinex.croplense.SplashScreen;

/**
 * The home screen. A toolbar with the shared search box over four HomePageFragment tabs: my
 * groups, public lenses, contacts and group search. The fragments filter their lists through the
 * static toolbarSearchView, and show croutons in the croutontest container.
 * 
 * Searches come back from SearchActivity as ACTION_SEARCH or ACTION_VIEW intents (singleTop, so
 * through onNewIntent once the screen exists); they open the group search tab, whose onResume
 * runs the query.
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
