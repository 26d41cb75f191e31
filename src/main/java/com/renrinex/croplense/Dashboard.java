/*
 * Runs the main dashboard screen, which lists stored groups on the "Mine" tab and stored lens
 * reports on the "Others" tab. It also manages a slide-in menu, count badges on both tabs and a
 * floating button that opens the home page. onCreate builds the views, starts the master sync and
 * an optional patch check, shows the disclaimer until it is accepted, and fetches group details in
 * the background. Lens requests all go through getLensDetails, which posts a multipart form to
 * GetLenseAsync. Its shared listener then rereads the stored reports for belongsTo and rebinds the
 * list. The request paths set the fields isMyLense_Selected, isRelased, belongsTo, reportBy,
 * LENSFLAG and MINMAX before calling, and isRelased blocks tab switches until a load ends.
 */
package com.renrinex.croplense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrinex.croplense.adapters.LazyAdapter;
import com.renrinex.croplense.adapters.MyGroupsAdapter;
import com.renrinex.croplense.async.ApplicationPatchAsync;
import com.renrinex.croplense.async.GetLenseAsync;
import com.renrinex.croplense.async.MasterSyncAsync;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.async.PatchUpdateAsync;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.groups.GroupMemberModel;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.notificationhandler.FloatingService;
import com.renrinex.croplense.problemreporting.PendingReports;
import com.renrinex.croplense.serialization.PendingObject;
import com.renrinex.croplense.serialization.ReportingModel;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.BadgeView;
import com.renrinex.croplense.utils.DBUpgrade;
import com.renrinex.croplense.utils.DataFormatter;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;
import com.renrinex.fab.utils.FloatingActionButton;
import com.renrinex.homepage.CropLenseHomePageActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the tab, menu and report-icon taps in onClick; the list header and footer rows have
 * their own anonymous listeners, set in initialize.
 */
public class Dashboard extends Activity implements View.OnClickListener {

	private Button btn_close_menu;
	private TextView ivmenu, tvmylense, tvpubliclense;
	private ProgressBar pbloading;
	private ListView lvlense;
	private Animation anim, outanim;
	private LinearLayout settings_ll, aboutus_ll, edit_ll, tellafriend_ll,
			ll_patchupdate;
	private LazyAdapter adpMyLense;
	private ActivityConst objActivity;
	/**
	 * isRelased locks the tabs. It goes true only when a list is bound, the group list is found
	 * empty or a lens request completes, and a tab tap is ignored while it is false.
	 */
	private boolean isMyLense_Selected = true, isRelased = false;
	/**
	 * Holds the Tag last passed to getLensDetails; it is sent as the Whos form part and handed to
	 * GetLenseAsync.
	 */
	private String Whose = "Mine";
	/**
	 * Both values travel with every lens request and keep their last setting. A later request
	 * therefore inherits LoadMore and min unless it resets them, as getCurrentLense does. MINMAX
	 * goes to InflateQuries.getOffsetofLense to pick the offset id and is also passed to
	 * GetLenseAsync.
	 */
	private String LENSFLAG = "GetLatest", MINMAX = "max";
	private RelativeLayout rlmenuview;
	private DataBaseHandler objDB;
	private BadgeView myLenseBadge, publicLenseBadge;
	private DBUpgrade upgrade;
	private SharedPreferences appSharedPrefs;
	private GetLenseAsync handler;
	private ArrayList<ReportingModel> arrLense;
	private ImageView ivReportProblem;
	private TextView tvuser_name;
	private ImageView settings, cancelImage;
	/**
	 * reportBy is "By " on the Mine tab and "Me " on Others, and is handed to both adapters.
	 * belongsTo picks which stored reports the listener reloads after a request.
	 */
	private String reportBy, belongsTo;
	/**
	 * Both are inflated in initialize and stay hidden until the Others tab is selected.
	 */
	View footerView, headerView;
	private ProgressBar pbloadmore, pbgetlatest;
	private TextView tvloadmore, tvgetlatest;
	private boolean isLatestSync = true;
	FloatingActionButton mFab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dashboard);
		// All preferences for this screen live in the "croplens" file, opened in private mode.
		appSharedPrefs = getApplicationContext().getSharedPreferences(
				"croplens", Context.MODE_PRIVATE);
		initialize();
		// Stops FloatingService each time the dashboard is created.
		Intent notificationIntent = new Intent(this, FloatingService.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		stopService(notificationIntent);
		// Only the disclaimer's OK button writes DISDIS as true, so the dialog comes back on every
		// create until it is accepted.
		if (!appSharedPrefs.getBoolean("DISDIS", false))
			disclaimer();
		checkTimeLast();
		// SCOUNT is reset to 0 on every create; commit writes the change synchronously.
		Editor editor = appSharedPrefs.edit();
		editor.putInt("SCOUNT", 0);
		editor.commit();
		Util.clearExsistingDetails();
		// Runs after initialize because GroupDetailsTask writes through objDB, which initialize
		// creates.
		getTheGroupDetails();
	}

	/**
	 * Takes the locale from the saved "lang" preference, default "en". It applies the locale both
	 * as the JVM default and to the base context's resources.
	 */
	public void changeLang(String lang, String LangID) {
		Locale myLocale = new Locale(appSharedPrefs.getString("lang", "en"));
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Opens CropLenseHomePageActivity without finishing the dashboard.
	 */
	public void fabClicked(View v) {
		Intent in = new Intent(this, CropLenseHomePageActivity.class);
		startActivity(in);
	}

	/**
	 * Must run after setContentView and after appSharedPrefs is set, since it finds views and
	 * reads the APP_UPDATE and Name preferences.
	 */
	private void initialize() {

		tvmylense = (TextView) findViewById(R.id.tvmylense);
		tvpubliclense = (TextView) findViewById(R.id.tvpubliclense);
		lvlense = (ListView) findViewById(R.id.lvlense);
		ivReportProblem = (ImageView) findViewById(R.id.ivproblemreporting);
		settings = (ImageView) findViewById(R.id.settings);
		tvuser_name = (TextView) findViewById(R.id.tvuser_name);
		ivmenu = (TextView) findViewById(R.id.menu);
		pbloading = (ProgressBar) findViewById(R.id.pbloading);
		rlmenuview = (RelativeLayout) findViewById(R.id.anim_ll1);
		settings_ll = (LinearLayout) findViewById(R.id.settings_ll);
		aboutus_ll = (LinearLayout) findViewById(R.id.aboutus_ll);
		edit_ll = (LinearLayout) findViewById(R.id.ll_edit);
		tellafriend_ll = (LinearLayout) findViewById(R.id.tellafriend_ll);
		ll_patchupdate = (LinearLayout) findViewById(R.id.ll_patchupdate);

		// Floating Button
		mFab = (FloatingActionButton) findViewById(R.id.fabbutton);
		mFab.listenTo(lvlense);

		int holoBlue = getResources().getColor(R.color.holo_blue_light);
		mFab.setColor(holoBlue);

		mFab.setDrawable(getResources().getDrawable(R.drawable.ic_content_new));

		// The schema upgrade runs before DataBaseHandler is created and before the queries below
		// (setCountToLense, checkMasterSync) touch the tables.
		upgrade = new DBUpgrade(Dashboard.this);
		upgrade.upGradeDB();
		objDB = new DataBaseHandler(this);
		btn_close_menu = (Button) findViewById(R.id.btn_close_menu);
		anim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_right_animation1);
		outanim = AnimationUtils.loadAnimation(this, R.anim.slide_out);
		objActivity = ActivityConst.getInstance();

		// Inflated with a null parent so they can be attached to the list as footer and header
		// later.
		footerView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.loadmore, null, false);

		headerView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.getlatestlense, null, false);
		pbgetlatest = (ProgressBar) headerView
				.findViewById(R.id.pbgettinglatest);
		tvgetlatest = (TextView) headerView.findViewById(R.id.tvgettinglatest);
		pbloadmore = (ProgressBar) footerView.findViewById(R.id.pbloadmore);
		tvloadmore = (TextView) footerView.findViewById(R.id.tvloadmore);
		footerView.setVisibility(View.GONE);
		headerView.setVisibility(View.GONE);
		setCountToLense();

		// ---------------- Implementing Load More ---------
		footerView.findViewById(R.id.ll_loadmore).setOnClickListener(
				new View.OnClickListener() {
					// Both branches switch to LoadMore with min. The Mine branch only re-lists the
					// stored groups through showTheGroupsFunctionality, while Others sends a
					// request whose offset comes from the min query.
					public void onClick(View v) {
						try {
							if (Util.isOnline(Dashboard.this)) {
								pbloadmore.setVisibility(View.VISIBLE);
								tvloadmore.setText(getResources().getString(
										R.string.load_lenses));
								if (isMyLense_Selected) {
									belongsTo = "Mine";
									MINMAX = "min";
									LENSFLAG = "LoadMore";
									showTheGroupsFunctionality("Mine");
								} else {
									belongsTo = "Others";
									MINMAX = "min";
									LENSFLAG = "LoadMore";
									getPublicLense();
								}

							} else {
								Util.toast(Dashboard.this, getResources()
										.getString(R.string.internetconnection_alert));

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// ---------------- Implementing GetLatest ---------
		headerView.findViewById(R.id.ll_getlatest).setOnClickListener(
				new View.OnClickListener() {
					// The Others branch clears isRelased, so tab taps are ignored until the
					// listener sets it again when the request ends. The Mine branch unlocks at
					// once, because showTheGroupsFunctionality sets isRelased itself.
					public void onClick(View v) {
						try {
							if (Util.isOnline(Dashboard.this)) {
								pbgetlatest.setVisibility(View.VISIBLE);
								tvgetlatest.setText(getResources().getString(
										R.string.gettinglatest_lenses));
								if (isMyLense_Selected) {
									belongsTo = "Mine";
									isMyLense_Selected = true;
									isRelased = false;
									reportBy = "By ";
									LENSFLAG = "GetLatest";
									showTheGroupsFunctionality("Mine");
								} else {
									belongsTo = "Others";
									isMyLense_Selected = false;
									isRelased = false;
									reportBy = "Me ";
									LENSFLAG = "GetLatest";
									getCurrentLense("Others", "Others");
								}
							} else {
								Util.toast(Dashboard.this, getResources()
										.getString(R.string.internetconnection_alert));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

		// Footer and header are added before any adapter is set; older Android releases require
		// addHeaderView and addFooterView to precede setAdapter.
		lvlense.addFooterView(footerView);
		lvlense.addHeaderView(headerView);
		checkMasterSync();
		// Set by the app-update notification (key 99).
		if (appSharedPrefs.getBoolean("APP_UPDATE", false))
			checkApplicatisonPatch();
		// If ActivityConst reports a received lens, the group list is shown straight away.
		// Otherwise the first fill comes from onResume through getLatestLense, which needs a
		// connection.
		if (objActivity.isLenseRecived()) {
			isMyLense_Selected = true;
			reportBy = "By ";

			showTheGroupsFunctionality("Mine");
		}
		tvmylense.setOnClickListener(this);
		tvpubliclense.setOnClickListener(this);
		ivReportProblem.setOnClickListener(this);
		settings.setOnClickListener(this);
		ivmenu.setOnClickListener(this);
		btn_close_menu.setOnClickListener(this);
		settings_ll.setOnClickListener(this);
		aboutus_ll.setOnClickListener(this);
		edit_ll.setOnClickListener(this);
		tellafriend_ll.setOnClickListener(this);
		ll_patchupdate.setOnClickListener(this);
		tvuser_name.setText(appSharedPrefs.getString("Name", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Nulls the static audio name, value and all five compressed image slots, 0 to 4, before
		// opening PendingReports.
		case R.id.ivproblemreporting:
			ApplicationConstants.AudioName = null;
			ApplicationConstants.Value = null;
			ActivityConst.CompressImageURL[0] = null;
			ActivityConst.CompressImageURL[1] = null;
			ActivityConst.CompressImageURL[2] = null;
			ActivityConst.CompressImageURL[3] = null;
			ActivityConst.CompressImageURL[4] = null;
			newActivity(PendingReports.class);
			break;
		// The slide-in animation starts first; the view is then set GONE and VISIBLE and ends
		// VISIBLE.
		case R.id.menu:
			rlmenuview.startAnimation(anim);
			rlmenuview.setVisibility(View.GONE);
			rlmenuview.setVisibility(View.VISIBLE);
			break;
		// Ignored while isRelased is false. Otherwise it re-lists the groups, hides the header and
		// footer, and refetches group details. The refetch rewrites the group tables, but its
		// onPostExecute only logs, so the list is not rebound by that task.
		case R.id.tvmylense:
			if (isRelased) {
				isRelased = false;
				isMyLense_Selected = true;
				reportBy = "By ";
				showLense("Mine");
				tvmylense
						.setBackgroundResource(R.drawable.tab_selected_right);
				tvpubliclense.setBackgroundResource(R.drawable.tab_normal);
				footerView.setVisibility(View.GONE);
				headerView.setVisibility(View.GONE);
				new GroupDetailsTask().execute(appSharedPrefs.getString("UserID", ""));
			}

			break;
		// showLense("Others") binds the stored reports, or sends a request when none are stored.
		// The header and footer then become visible for get latest and load more.
		case R.id.tvpubliclense:

			if (isRelased) {
				isRelased = false;
				reportBy = "Me ";
				isMyLense_Selected = false;
				showLense("Others");
				tvmylense.setBackgroundResource(R.drawable.tab_normal);
				tvpubliclense
						.setBackgroundResource(R.drawable.tab_selected_left);
				footerView.setVisibility(View.VISIBLE);
				headerView.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.btn_close_menu:
			rlmenuview.startAnimation(outanim);
			rlmenuview.setVisibility(View.GONE);
			break;
		case R.id.aboutus_ll:
			Intent aboutus = new Intent(Dashboard.this, AboutUs.class);
			startActivity(aboutus);
			break;
		case R.id.settings_ll:
			Intent settings = new Intent(Dashboard.this, Settings.class);
			startActivity(settings);
			break;
		case R.id.tellafriend_ll:
			sendSMS();
			break;
		case R.id.ll_edit:

			ApplicationConstants.EDIT_PAGE_STATE = "YES";
			Intent eddit = new Intent(Dashboard.this, Registration.class);
			startActivity(eddit);
			break;
		// A patch update is only requested when online; otherwise a toast is shown.
		case R.id.ll_patchupdate:
			if (Util.isOnline(this)) {
				callPatchUpdate();
			} else {
				Util.toast(getApplicationContext(), getResources().getString(
						R.string.internet_connection));
			}
			break;
		default:
			break;
		}

	}

	private void newActivity(Class className) {
		Intent intent = new Intent(Dashboard.this, className);
		startActivity(intent);
	}

	/**
	 * Synchronized on the activity. For "Mine" it delegates to the group list. For anything else
	 * it reads the stored reports for whose. A non-empty result unlocks the tabs and binds
	 * LazyAdapter. An empty one shows the spinner and sends a request, leaving the tabs locked
	 * until the listener runs. Example: tapping Others with 0 stored reports calls getPublicLense
	 * with whatever LENSFLAG and MINMAX currently hold.
	 */
	public synchronized void showLense(String whose) {
		if (whose.equalsIgnoreCase("Mine")) {
			showTheGroupsFunctionality(whose);
		} else {
			try {
				belongsTo = whose;
				objDB = new DataBaseHandler(this);
				arrLense = objDB.getReports(InflateQuries.getReportDetails(whose));
				if (arrLense.size() != 0) {
					isRelased = true;
					adpMyLense = new LazyAdapter(this, arrLense,
							Dashboard.this, reportBy);
					lvlense.setAdapter(adpMyLense);
					lvlense.setVisibility(View.VISIBLE);
					pbloading.setVisibility(View.GONE);
				} else {
					pbloading.setVisibility(View.VISIBLE);
					lvlense.setVisibility(View.GONE);
					if (isMyLense_Selected) {
						showTheGroupsFunctionality("Mine");
					} else {
						getPublicLense();
					}
				}
				// Badges are refreshed on both the bound and the requested path.
				setCountToLense();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests Mine reports: the offset is the id returned by getMaCountId for the current MINMAX
	 * query, and the page size is ActivityConst's count. Any exception is swallowed without a
	 * trace.
	 */
	private void getMyLense() {
		try {
			isMyLense_Selected = true;
			reportBy = "By ";
			getLensDetails("Mine", objDB.getMaCountId(InflateQuries
					.getOffsetofLense("Mine", MINMAX)), objActivity.getCount());
		} catch (Exception e) {
		}
	}

	/**
	 * Same as getMyLense but for Others, printing the stack trace on failure. It does not set
	 * belongsTo, so the listener reloads whatever belongsTo last held.
	 */
	private void getPublicLense() {
		try {
			isMyLense_Selected = false;
			reportBy = "Me ";
			getLensDetails("Others", objDB
					.getMaCountId(InflateQuries
							.getOffsetofLense("Others", MINMAX)),
					objActivity.getCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whose is the Tag sent with the request, while QueryWhome picks the stored reports used for
	 * the offset. Screen wake-up is switched off here and switched back on first thing in the
	 * listener.
	 */
	private void getCurrentLense(String Whose, String QueryWhome) {
		objActivity.setScreenWakeUp(false);
		// The newest stored id and GetLatest, whatever a load more left in the fields.
		MINMAX = "max";
		LENSFLAG = "GetLatest";
		try {
			getLensDetails(Whose, objDB.getMaCountId(InflateQuries
					.getOffsetofLense(QueryWhome, MINMAX)), objActivity
					.getCount());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the form parts Whos, UserId (empty when unset), Offset, PageCount and LenseFlag.
	 * Example: Tag Others, offset 120, count 10 and GetLatest send Whos=Others, Offset=120,
	 * PageCount=10, LenseFlag=GetLatest. Each call replaces the handler field, and the reply
	 * arrives on listener.
	 */
	private void getLensDetails(final String Tag, long offset, int count) {
		Whose = Tag;
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("Whos", new StringBody(Whose));
			entity.addPart("UserId",
					new StringBody(appSharedPrefs.getString("UserID", "")));
			entity.addPart("Offset", new StringBody(Long.toString(offset)));
			entity.addPart("PageCount", new StringBody(Integer.toString(count)));
			entity.addPart("LenseFlag", new StringBody(LENSFLAG));
			handler = new GetLenseAsync(this, listener, entity,
					Util.URL_GET_MYLENSE, Whose, false, MINMAX);
			handler.execute();
		} catch (Exception e) {
			// Log4j is constructed with the class name, the context and the message, then thrown
			// and caught at once, so nothing escapes. It is skipped when the exception has no
			// message.
			try {
				String Message = e.getMessage();
				String ClassName = this.getClass().getSimpleName();
				if ((Message != null) && (ClassName != null))
					throw new Log4j(ClassName, this, "EXCEPTION NAME" + Message);
			} catch (Log4j e1) {
			}
		}

	}

	/**
	 * Sends the installed version as VersionNo; the activity is passed to ApplicationPatchAsync
	 * twice, once in each of its first two arguments.
	 */
	private void checkApplicatisonPatch() {
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("VersionNo",
					new StringBody(Util.getApplicationVersion(this)));
			ApplicationPatchAsync handler = new ApplicationPatchAsync(this,
					this, entity, Util.URL_APPLICATION_PATCH);
			handler.execute();
		} catch (Exception e) {
			try {
				String Message = e.getMessage();
				String ClassName = this.getClass().getSimpleName();
				if ((Message != null) && (ClassName != null))
					throw new Log4j(ClassName, this, "EXCEPTION NAME" + Message);
			} catch (Log4j e1) {
			}
		}
	}

	/**
	 * Reads the master version tracking rows through the static getdata. It converts them to JSON
	 * under the table name tblMasterVersionTrackingSystem and posts that as
	 * TablesAndLastUpdatedDates.
	 */
	private void checkMasterSync() {
		try {
			Cursor masterCursor = DataBaseHandler
					.getdata(InflateQuries.getMasterversionRecords);
			String strresult = DataFormatter.convertTOJSONFormat(
					"tblMasterVersionTrackingSystem", masterCursor);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("TablesAndLastUpdatedDates", new StringBody(
					strresult));
			MasterSyncAsync handler = new MasterSyncAsync(this, this, entity,
					Util.URL_GET_MASTER_SYNC);
			handler.execute();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				String Message = e.getMessage();
				String ClassName = this.getClass().getSimpleName();
				if ((Message != null) && (ClassName != null))
					throw new Log4j(ClassName, this, "EXCEPTION NAME" + Message);
			} catch (Log4j e1) {
			}
		}
	}

	/**
	 * Sends the stored UserID as UserId; the same id is also passed directly to PatchUpdateAsync.
	 */
	private void callPatchUpdate() {
		try {
			MultipartEntity entity = new MultipartEntity();
			String userid = appSharedPrefs.getString("UserID", "");
			entity.addPart("UserId", new StringBody(userid));
			PatchUpdateAsync handler = new PatchUpdateAsync(this, this, entity,
					Util.URL_PATCH_UPDATE, 1, userid);
			handler.execute();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				String Message = e.getMessage();
				String ClassName = this.getClass().getSimpleName();
				if ((Message != null) && (ClassName != null))
					throw new Log4j(ClassName, this, "EXCEPTION NAME" + Message);
			} catch (Log4j e1) {
			}
		}
	}

	/**
	 * Shared by every GetLenseAsync started in this activity. A non-null response rereads the
	 * stored reports for belongsTo, not for the Tag that was sent, and rebinds the list. A null
	 * response only shows a toast. Both branches stop the spinners, restore the header and footer
	 * texts and unlock the tabs.
	 */
	OnCompleteListener listener = new OnCompleteListener() {
		@Override
		public void onComplete(String Response) {
			try {
				// Wake-up is restored before any step that could throw, so an error further down
				// still leaves it on.
				objActivity.setScreenWakeUp(true);
				if (Response != null) {
					objDB = new DataBaseHandler(Dashboard.this);
					arrLense = objDB.getReports(InflateQuries
							.getReportDetails(belongsTo));
					adpMyLense = new LazyAdapter(Dashboard.this, arrLense,
							Dashboard.this, reportBy);
					lvlense.setAdapter(adpMyLense);
					lvlense.setVisibility(View.VISIBLE);
					pbloading.setVisibility(View.GONE);
					pbloadmore.setVisibility(View.GONE);
					pbgetlatest.setVisibility(View.GONE);
					tvgetlatest.setText(getResources().getString(
							R.string.getlatest_lenses));
					tvloadmore.setText(getResources().getString(
							R.string.loading_lenses));
					isRelased = true;
				} else {
					Util.toast(
							getApplicationContext(),
							getResources().getString(
									R.string.internetconnection_alert));
					pbloading.setVisibility(View.GONE);
					pbloadmore.setVisibility(View.GONE);
					pbgetlatest.setVisibility(View.GONE);
					tvgetlatest.setText(getResources().getString(
							R.string.getlatest_lenses));
					tvloadmore.setText(getResources().getString(
							R.string.loading_lenses));
					isRelased = true;
				}
				// Runs after either branch so the badges match the reloaded tables.
				setCountToLense();
			} catch (Exception e) {
				try {
					String Message = e.getMessage();
					String ClassName = this.getClass().getSimpleName();
					if ((Message != null) && (ClassName != null))
						throw new Log4j(ClassName, Dashboard.this, "EXCEPTION NAME"
								+ Message);
				} catch (Log4j e1) {
				}
			} finally {
				// Runs whether or not an exception was caught above.
				isLatestSync = false;
			}
		}
	};

	/**
	 * Delegates to Util.checkUserAdptionDeatails, which checkTimeLast also calls.
	 */
	private void sendSMS() {
		Util.checkUserAdptionDeatails(this);
	}

	/**
	 * Runs after onCreate and on every return to the screen. It closes the menu, rereads the saved
	 * Name, refreshes the badges and starts a get-latest pass.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		tvuser_name = (TextView) findViewById(R.id.tvuser_name);
		tvuser_name.setText(appSharedPrefs.getString("Name", ""));
		rlmenuview.setVisibility(View.GONE);
		setCountToLense();
		getLatestLense();
	}

	/**
	 * Works only when online. The Mine tab lists stored groups without a request. The Others tab
	 * locks the tabs and asks for the newest reports through getCurrentLense. Offline, it only
	 * shows a toast and leaves the list and the lock as they are.
	 */
	private void getLatestLense() {
		try {
			if (Util.isOnline(this)) {
				pbgetlatest.setVisibility(View.VISIBLE);
				tvgetlatest.setText(getResources().getString(
						R.string.gettinglatest_lenses));
				if (isMyLense_Selected) {
					showTheGroupsFunctionality("Mine");

				} else {
					belongsTo = "Others";
					isMyLense_Selected = false;
					isRelased = false;
					reportBy = "Me ";
					getCurrentLense("Others", "Others");
				}
			} else {
				Util.toast(this, getResources().getString(
						R.string.internetconnection_alert));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				String Message = e.getMessage();
				String ClassName = this.getClass().getSimpleName();
				if ((Message != null) && (ClassName != null))
					throw new Log4j(ClassName, this, "EXCEPTION NAME" + Message);
			} catch (Log4j e1) {
			}
		}
	}

	/**
	 * Sends the user to the home screen instead of calling super, so the dashboard is not
	 * finished.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Touches outside the dialog are ignored, and only OK stores DISDIS and dismisses it. Exit
	 * goes to the home screen without dismissing. Back also goes home, and because onKey returns
	 * false, the dialog's normal back handling still runs.
	 */
	public void disclaimer() {

		final Dialog alert = new Dialog(this);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.conditions_apply, null);

		final TextView condition_header = (TextView) layout
				.findViewById(R.id.textView1_condition_header);
		final TextView condition_messgae = (TextView) layout
				.findViewById(R.id.textView1_condition_messgae);
		final Button condition_ok = (Button) layout
				.findViewById(R.id.button1_condition_ok);
		final Button condition_exit = (Button) layout
				.findViewById(R.id.button1_condition_cancel);

		condition_header.setText(this.getResources().getString(
				R.string.alert_tag_disclaimer));
		condition_messgae.setText(this.getResources().getString(
				R.string.disclimer_alert));
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setContentView(layout);
		alert.setCanceledOnTouchOutside(false);
		condition_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editor editor = appSharedPrefs.edit();
				editor.putBoolean("DISDIS", true);
				editor.commit();
				alert.dismiss();

			}
		});

		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Intent intent = new Intent("android.intent.action.MAIN");
					intent.addCategory("android.intent.category.HOME");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				return false;
			}
		});
		condition_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.HOME");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		});
		alert.show();
	}

	/**
	 * Scans the backup root for subfolders whose names parse as a long and reads each name as
	 * epoch milliseconds. The id is the folder name, the label is that time formatted as "MMM
	 * dd,yyyy HH:mm" in the default locale, and the path is absolute. A folder named "tmp" is
	 * skipped. Any exception is caught and the list built so far is returned.
	 */
	@SuppressLint("SimpleDateFormat")
	private ArrayList<PendingObject> checkExsisting() {
		FileGenarateHandler handler = new FileGenarateHandler(this);
		File dataHolder = null;
		ArrayList<PendingObject> pendingList = new ArrayList<PendingObject>();
		try {
			dataHolder = new File(handler.rootBackupFolder().getAbsolutePath());
			if (dataHolder.exists()) {
				File[] DIRLIST = dataHolder.listFiles();
				if (DIRLIST.length > 0) {
					for (int i = 0; i < DIRLIST.length; i++) {
						if (DIRLIST[i].isDirectory()) {
							PendingObject pendingObject = new PendingObject();
							if (checkFilename(DIRLIST[i].getName())) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"MMM dd,yyyy HH:mm");
								Date resultdate = new Date(Long
										.parseLong(DIRLIST[i].getName()));
								pendingObject.setId(DIRLIST[i].getName());
								pendingObject.setName(sdf.format(resultdate));
								pendingObject.setPath(DIRLIST[i]
										.getAbsolutePath());
								pendingList.add(pendingObject);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pendingList;
	}

	/**
	 * Builds new BadgeView instances on each call and attaches them to the two tabs, with counts
	 * from the "false" queries for Mine and Others. Failures are only printed.
	 */
	private void setCountToLense() {
		try {
			objDB = new DataBaseHandler(this);
			Long myLenseCount = objDB.getCount(InflateQuries
					.getMyLenseCount("Mine", "false"));
			Long publicLenseCount = objDB.getCount(InflateQuries
					.getPublicLenseCount("Others", "false"));
			myLenseBadge = new BadgeView(this);
			myLenseBadge.setTargetView(tvmylense);
			myLenseBadge.setText(myLenseCount + "");
			myLenseBadge.setTextColor(Color.WHITE);
			myLenseBadge.setBackgroundColor(Color.parseColor("#61B329"));
			myLenseBadge.setBadgeMargin(100, 10, 10, 10);
			publicLenseBadge = new BadgeView(this);
			publicLenseBadge.setTargetView(tvpubliclense);
			publicLenseBadge.setText(publicLenseCount + "");
			publicLenseBadge.setTextColor(Color.WHITE);
			publicLenseBadge.setBackgroundColor(Color.parseColor("#61B329"));
			publicLenseBadge.setBadgeMargin(100, 10, 10, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the whole name parses as a long: "-5" passes, while "12a" and
	 * "9223372036854775808" (one past Long.MAX_VALUE) fail.
	 */
	private boolean checkFilename(String name) {
		boolean isValid = true;
		try {

			Long.parseLong(name);
		} catch (Exception ex) {
			ex.printStackTrace();
			isValid = false;
		}
		return isValid;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The interval is 15 × 24 × 60 × 60 × 1000 = 1,296,000,000, which fits in an int. Adding it to
	 * the stored long gives long arithmetic. With no stored time the default 0 gives
	 * 1,296,000,000, which is below the current time, so the first run always triggers. The new
	 * time is saved before the check runs.
	 */
	void checkTimeLast() {
		// 15 days in milliseconds
		int contactSyncInterval = (15 * 24 * 60 * 60 * 1000);
		if (appSharedPrefs.getLong("contactSynctime", 0) + contactSyncInterval < System
				.currentTimeMillis()) {
			Editor editor = appSharedPrefs.edit();
			editor.putLong("contactSynctime", System.currentTimeMillis());
			editor.commit();
			Util.checkUserAdptionDeatails(this);
		}
	}

	/**
	 * Lists every stored group whatever whose is; whose only sets belongsTo. With no groups, the
	 * spinner and the list are hidden; either way isRelased unlocks the tabs.
	 */
	private void showTheGroupsFunctionality(String whose) {
		try {
			belongsTo = whose;
			objDB = new DataBaseHandler(this);
			 ArrayList<GroupModel>models = objDB.getAllGroups(InflateQuries.getAllGroupsQuery, "");
			if (models.size() != 0) {
				isRelased = true;
				MyGroupsAdapter adpGroups = new MyGroupsAdapter(this,
						models, Dashboard.this, reportBy);
				lvlense.setAdapter(adpGroups);
				lvlense.setVisibility(View.VISIBLE);
				pbloading.setVisibility(View.GONE);
			} else {
				isRelased = true;
				pbloading.setVisibility(View.GONE);
				lvlense.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the fetch only when online and a non-empty UserID is stored.
	 */
	private void getTheGroupDetails() {
		if (Util.isOnline(getApplicationContext())) {
			String userId = appSharedPrefs.getString("UserID", "");
			if (!userId.equalsIgnoreCase("")) {
				new GroupDetailsTask().execute(userId);
			}
		}
	}
	
	/**
	 * In the background it sends a GET to GROUP_DETAILS followed by the user id. On Status Success
	 * with at least one group, both group tables are cleared and then refilled from
	 * GroupDetailList. An empty list leaves the stored groups as they were. It writes through the
	 * activity's objDB from the worker thread.
	 */
	private class GroupDetailsTask extends AsyncTask<String, Void, String> {
		JSONObject jsonObj;
		JSONArray jsonArray;
		String response;

		@Override
		protected String doInBackground(String... params) {
			response = WebService.getInstance().sendGetRequest(
					Util.GROUP_DETAILS + params[0]);
			if (response != null) {
				try {
					jsonObj = new JSONObject(response);
					if (jsonObj.getString("Status").equalsIgnoreCase("Success")) {
						jsonArray = jsonObj.getJSONArray("GroupDetailList");
						if (jsonArray.length() > 0) {
							// Groups and members are both cleared before any insert, so a group's
							// old members never outlive a refresh.
							objDB.execute("DELETE FROM tblGroups");
							objDB.execute("DELETE FROM tblGroupMembers");
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject groupDetailObj = jsonArray
									.getJSONObject(i);
							int groupID = groupDetailObj.getInt("GroupId");
							String groupName = groupDetailObj
									.getString("GroupName");
							String groupDescription = groupDetailObj
									.getString("GroupDescription");
							String groupLogo = groupDetailObj
									.getString("GroupLogo");
							String groupType = groupDetailObj
									.getString("GroupType");
							String groupCreatedBy = groupDetailObj
									.getString("GroupCreatedBy");
							boolean isPublic = false;
							// GroupType "1" marks the group public; any other value stores it as
							// private.
							if (groupType.equalsIgnoreCase("1")) {
								isPublic = true;
							}
							GroupModel model = new GroupModel(
									Integer.toString(groupID), groupName,
									groupDescription, groupLogo, isPublic, "");
							// A failure while inserting one group or its members ends that group's
							// remaining members, but the loop moves on to the next group. A JSON
							// error outside this block stops the whole refresh.
							try {
								objDB.insertGroupDetails(model, groupCreatedBy);
								JSONArray groupMembers = groupDetailObj
										.getJSONArray("MemberList");
								for (int j = 0; j < groupMembers.length(); j++) {
									JSONObject groupMemberObject = groupMembers
											.getJSONObject(j);
									int userId = groupMemberObject
											.getInt("UserId");
									boolean isGroupAdmin = groupMemberObject
											.getBoolean("IsGroupAdmin");
									String joinDate = groupMemberObject
											.getString("GroupJoinedDate");
									String exitDate = groupMemberObject
											.getString("GroupExitDate");
									String userName = groupMemberObject
											.getString("UserName");
									String mobile = groupMemberObject
											.getString("Mobile");
									GroupMemberModel memberModel = new GroupMemberModel(
											userId, groupID, isGroupAdmin,
											joinDate, exitDate, true, userName, mobile);
									objDB.insertGroupMembers(memberModel);
								}							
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
			// Concatenation turns a null response into the text "null", since Log rejects a null
			// message.
			Log.e("RESULT", result + "");
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends a PUT to URL_POST_LENSE with the stored UserId and fixed Whos, PostId and ShareType
	 * parts, then parses Status from the reply.
	 */
	private class shareLenseTask extends AsyncTask<String, Void, String> {
		JSONObject jsonObj;
		JSONArray jsonArray;
		String response;

		@Override
		protected String doInBackground(String... params) {
			MultipartEntity entity = new MultipartEntity();
			try {
				entity.addPart("UserId", new StringBody(appSharedPrefs.getString("UserID", "")));
				entity.addPart("Whos", new StringBody("2,3"));
				entity.addPart("PostId", new StringBody("11"));
				entity.addPart("ShareType", new StringBody("1"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			response = WebService.getInstance().sendPutRequest(
					entity, Util.URL_POST_LENSE);
			if (response != null) {
				try {
					jsonObj = new JSONObject(response);
					jsonObj.getString("Status").equalsIgnoreCase("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.e("RESULT", result);
			super.onPostExecute(result);
		}
	}
}
