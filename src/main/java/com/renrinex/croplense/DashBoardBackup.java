/*
 * Shows the user's own lenses ("Mine") and other users' lenses ("Others") in one list with two
 * tabs, filled from the local database through DataBaseHandler and refreshed from the server
 * through GetLenseAsync. A server fetch posts the tab, user id, an offset id, a page size and a
 * flag; when it finishes, the shared listener reloads the list from the database for the tab in
 * belongsTo. The fields belongsTo, reportBy, MINMAX, LENSFLAG and isMyLense_Selected are shared
 * state that the tab clicks, header, footer, showLense and the listener all rewrite, so whichever
 * path ran last decides the next request. On start the activity stops FloatingService, shows a
 * one-time disclaimer, runs a master sync and a periodic adoption check, and each onResume asks
 * for the newest lenses.
 */
package com.renrinex.croplense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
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
import com.renrinex.croplense.async.ApplicationPatchAsync;
import com.renrinex.croplense.async.GetLenseAsync;
import com.renrinex.croplense.async.MasterSyncAsync;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.async.PatchUpdateAsync;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.notificationhandler.FloatingService;
import com.renrinex.croplense.problemreporting.PendingReports;
import com.renrinex.croplense.serialization.PendingObject;
import com.renrinex.croplense.serialization.ReportingModel;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.BadgeView;
import com.renrinex.croplense.utils.DBUpgrade;
import com.renrinex.croplense.utils.DataFormatter;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class DashBoardBackup extends Activity implements View.OnClickListener {

	private TextView tvmylense, tvpubliclense, ivmenu, tvuser_name, tvgetlatest,tvloadmore;
	private BadgeView myLenseBadge, publicLenseBadge;
	private ListView lvlense;
	private ImageView ivReportProblem, settings, cancelImage;
	private LazyAdapter adpMyLense;
	private ProgressBar pbloading, pbloadmore, pbgetlatest;
	/**
	 * True while the "Mine" tab is active; picks between getMyLense and getPublicLense and is sent
	 * indirectly through the Whose tag.
	 */
	private boolean isMyLense_Selected = true;
	/**
	 * Set true once a list has been shown or a fetch has completed, and false when a get-latest
	 * fetch starts; tab clicks are ignored while it is false, so the tab cannot change under a
	 * request in flight.
	 */
	private boolean isRelased = false;
	private SharedPreferences appSharedPrefs;
	private RelativeLayout rlmenuview;
	private Button btn_close_menu;
	private Animation anim, outanim;
	private DataBaseHandler objDB;
	private ArrayList<ReportingModel> arrLense;
	private String belongsTo, reportBy;
	/**
	 * Whose is the tab tag sent as "Whos", LENSFLAG is sent as "LenseFlag", and MINMAX chooses
	 * whether the offset query takes the largest or smallest stored id.
	 */
	private String Whose = "Mine", LENSFLAG = "GetLatest", MINMAX = "max";
	private LinearLayout edit_ll, tellafriend_ll, aboutus_ll, settings_ll, ll_patchupdate;
	private DBUpgrade upgrade;
	private GetLenseAsync handler;
	private ActivityConst objActivity;
	private boolean isLatestSync = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dashboard);
		// All preferences read and written by this activity ("Name", "UserID", "DISDIS", "SCOUNT",
		// "contactSynctime", "lang") live in this one private file.
		appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", MODE_PRIVATE);
		initialize();
		// Stops FloatingService whenever the dashboard is created; the intent only identifies the
		// service, so the NEW_TASK flag has no effect on stopService.
		Intent notificationIntent = new Intent(DashBoardBackup.this, FloatingService.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		stopService(notificationIntent);
		// DISDIS is only set by the disclaimer's OK button, so the dialog keeps appearing on every
		// create until the user accepts it.
		if (!appSharedPrefs.getBoolean("DISDIS", false)) {
			disclaimer();
		}
		checkTimeLast();
		SharedPreferences.Editor editor = appSharedPrefs.edit();
		// Resets the SCOUNT counter to 0 on every create.
		editor.putInt("SCOUNT", 0);
		editor.commit();

		Util.clearExsistingDetails();
	}

	/**
	 * Both parameters are ignored; the locale always comes from the "lang" preference, defaulting
	 * to "en", and is applied to the base context's resources and the JVM default locale.
	 */
	public void changeLang(String lang, String LangID) {
		String LanguageCode = appSharedPrefs.getString("lang", "en");
		Locale myLocale = new Locale(LanguageCode);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Order matters here: DBUpgrade runs before the first DataBaseHandler is opened, and the
	 * header and footer are attached before showLense calls setAdapter, since older ListView
	 * versions reject headers added after an adapter.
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
		upgrade = new DBUpgrade(this);
		upgrade.upGradeDB();
		objDB = new DataBaseHandler(this);
		btn_close_menu = (Button) findViewById(R.id.btn_close_menu);
		anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right_animation1);
		outanim = AnimationUtils.loadAnimation(this, R.anim.slide_out);
		objActivity = ActivityConst.getInstance();

		// list footer (load more) and header (get latest)

		View footerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore, null, false);
		View headerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.getlatestlense, null, false);
		pbgetlatest = (ProgressBar) headerView.findViewById(R.id.pbgettinglatest);
		tvgetlatest = (TextView) headerView.findViewById(R.id.tvgettinglatest);
		pbloadmore = (ProgressBar) footerView.findViewById(R.id.pbloadmore);
		tvloadmore = (TextView) footerView.findViewById(R.id.tvloadmore);
		setCountToLense(); // badge counts on the tabs
		// for loadmore
		footerView.findViewById(R.id.ll_loadmore).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (Util.isOnline(DashBoardBackup.this)) {
						pbloadmore.setVisibility(View.VISIBLE);
						tvloadmore.setText(getResources().getString(R.string.load_lenses));
						if (isMyLense_Selected) {
							belongsTo = "Mine";
							MINMAX = "min";
							LENSFLAG = "LoadMore";
							getMyLense();
						} else {
							belongsTo = "Others";
							MINMAX = "min";
							LENSFLAG = "LoadMore";
							getPublicLense();
						}

					} else {
						Util.toast(DashBoardBackup.this, getResources().getString(R.string.internetconnection_alert));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// for getlatest
		headerView.findViewById(R.id.ll_getlatest).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (Util.isOnline(DashBoardBackup.this)) {
						pbgetlatest.setVisibility(View.VISIBLE);
						tvgetlatest.setText(getResources().getString(R.string.gettinglatest_lenses));
						if (isMyLense_Selected) {
							belongsTo = "Mine";
							isMyLense_Selected = true;
							isRelased = false;
							reportBy = "By ";
							LENSFLAG = "GetLatest";
							getCurrentLense("Mine", "Mine");
						} else {
							belongsTo = "Others";
							isMyLense_Selected = false;
							isRelased = false;
							reportBy = "Me ";
							LENSFLAG = "GetLatest";
							getCurrentLense("Others", "Others");
						}
					} else {
						Util.toast(DashBoardBackup.this, getResources().getString(R.string.internetconnection_alert));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		lvlense.addFooterView(footerView);
		lvlense.addHeaderView(headerView);

		// Posts the local master-table versions to the server before the lens list is shown; the
		// request runs asynchronously.
		checkMasterSync();

		// When ActivityConst reports a received lens, the newest "Mine" entries are fetched at
		// once, in addition to the local load below.
		if (objActivity.isLenseRecived()) {
			isMyLense_Selected = true;
			reportBy = "By ";
			getCurrentLense("Mine", "Mine");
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
		// Always opens on the "Mine" tab; if the local table is empty this also starts a server
		// fetch.
		showLense("Mine");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Clears the static audio name, value and the five compressed image slots so the
			// pending-reports flow starts without leftovers from an earlier report.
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
			case R.id.menu:
				// The menu panel slides in and ends up visible; btn_close_menu and onResume hide
				// it again.
				rlmenuview.startAnimation(anim);
				rlmenuview.setVisibility(View.GONE);
				rlmenuview.setVisibility(View.VISIBLE);
				break;
			case R.id.tvmylense:
				// Switching tabs is honoured only when isRelased is true; showLense then reloads
				// from the database, and the tab backgrounds are swapped to mark the selection.
				if (isRelased) {
					isRelased = false;
					isMyLense_Selected = true;
					reportBy = "By ";
					showLense("Mine");
					tvmylense.setBackgroundResource(R.drawable.tab_selected_right);
					tvpubliclense.setBackgroundResource(R.drawable.tab_normal);
				}
				break;
			case R.id.tvpubliclense:
				if (isRelased) {
					isRelased = false;
					reportBy = "Me ";
					isMyLense_Selected = false;
					showLense("Others");
					tvmylense.setBackgroundResource(R.drawable.tab_normal);
					tvpubliclense.setBackgroundResource(R.drawable.tab_selected_left);
				}
				break;
			case R.id.btn_close_menu:
				rlmenuview.startAnimation(outanim);
				rlmenuview.setVisibility(View.GONE);

				break;
			case R.id.aboutus_ll:
				startActivity(new Intent(DashBoardBackup.this, AboutUs.class));
				break;
			case R.id.settings_ll:
				startActivity(new Intent(DashBoardBackup.this, Settings.class));
				break;
			case R.id.tellafriend_ll:
				sendSMS();
				break;
			case R.id.ll_edit:
				ApplicationConstants.EDIT_PAGE_STATE = "YES";
				startActivity(new Intent(DashBoardBackup.this, Registration.class));
				break;
			// The patch update request is sent only when Util.isOnline reports a connection;
			// otherwise a toast is shown and nothing is posted.
			case R.id.ll_patchupdate:
				if (Util.isOnline(DashBoardBackup.this)) {
					callPatchUpdate();
				} else {
					Util.toast(getApplicationContext(), getResources().getString(R.string.internet_connection));
				}
				break;
			default:

				break;
		}
	}

	private void newActivity(Class className) {
		Intent intent = new Intent(DashBoardBackup.this, className);
		startActivity(intent);
	}

	/**
	 * Loads the reports for whose from the local database; with at least one row it shows them and
	 * sets isRelased, with none it shows the spinner and fetches from the server using the current
	 * MINMAX and LENSFLAG. Either way the tab badges are recounted. reportBy is passed to the
	 * adapter as set by the caller.
	 */
	public synchronized void showLense(String whose) {
		try {

			belongsTo = whose;
			// A new DataBaseHandler is created on each call, and objDB keeps the latest one for
			// the offset queries in getMyLense and getPublicLense.
			objDB = new DataBaseHandler(this);
			arrLense = objDB.getReports(InflateQuries.getReportDetails(whose));
			if (arrLense.size() != 0) {
				isRelased = true;
				adpMyLense = new LazyAdapter(DashBoardBackup.this, arrLense, DashBoardBackup.this, reportBy);
				lvlense.setAdapter(adpMyLense);
				lvlense.setVisibility(View.VISIBLE);
				pbloading.setVisibility(View.GONE);
			} else {
				pbloading.setVisibility(View.VISIBLE);
				lvlense.setVisibility(View.GONE);
				if (isMyLense_Selected) {
					getMyLense();
				} else {
					getPublicLense();
				}
			}

			setCountToLense();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches a page for "Mine": the offset is the id returned by getMaCountId for the min or max
	 * query chosen by MINMAX, and the page size comes from ActivityConst.getCount(). Any exception
	 * here is swallowed without logging.
	 */
	private void getMyLense() {

		try {
			isMyLense_Selected = true;
			reportBy = "By ";
			getLensDetails("Mine", objDB.getMaCountId(InflateQuries.getOffsetofLense("Mine", MINMAX)), objActivity.getCount());
		} catch (Exception e) {
		}
	}

	/**
	 * Same as getMyLense for "Others", but it sets isMyLense_Selected to false and reportBy to "Me
	 * ", and prints the stack trace on failure.
	 */
	private void getPublicLense() {

		try {
			isMyLense_Selected = false;
			reportBy = "Me ";
			getLensDetails("Others", objDB.getMaCountId(InflateQuries.getOffsetofLense("Others", MINMAX)), objActivity.getCount());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Whose names the tab sent to the server and QueryWhome the tab used for the local offset
	 * query; every caller passes the same value for both. Screen wake-up is turned off here and
	 * turned back on in the listener when the response arrives.
	 */
	private void getCurrentLense(String Whose, String QueryWhome) {
		objActivity.setScreenWakeUp(false);
		// The newest stored id and GetLatest, whatever a load more left in the fields.
		MINMAX = "max";
		LENSFLAG = "GetLatest";
		long offset;
		try {
			offset = objDB.getMaCountId(InflateQuries.getOffsetofLense(QueryWhome, MINMAX));
			getLensDetails(Whose, offset, objActivity.getCount()); // offset and count
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the multipart body with five text fields and starts GetLenseAsync against
	 * URL_GET_MYLENSE; the task reports back through listener. Whose is overwritten with Tag
	 * first, so the field always holds the last tab requested.
	 */
	private void getLensDetails(String Tag, long offset, int count) {
		Whose = Tag;
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("Whos", new StringBody(Whose));
			entity.addPart("UserId", new StringBody(appSharedPrefs.getString("UserID", "")));
			entity.addPart("Offset", new StringBody(Long.toString(offset)));
			entity.addPart("PageCount", new StringBody(Integer.toString(count)));
			entity.addPart("LenseFlag", new StringBody(LENSFLAG));
			handler = new GetLenseAsync(DashBoardBackup.this, listener, entity, Util.URL_GET_MYLENSE, Whose, false, MINMAX);
			handler.execute();
		} catch (Exception e) {
			// On failure the exception message is wrapped in a Log4j that is thrown and caught at
			// once, so constructing the Log4j is the only effect; nothing is logged when the
			// message is null.
			try {
				String Message = e.getMessage();
				String ClassName = this.getClass().getSimpleName();
				if (Message != null && ClassName != null) {
					throw new Log4j(ClassName, DashBoardBackup.this, "EXCEPTION NAME" + Message);
				}
			} catch (Log4j log4j) {
			}
		}
	}

	/**
	 * Shared completion handler for every GetLenseAsync started here. A non-null response means
	 * the list is rebuilt from the database for belongsTo, not for the Whose sent in the request;
	 * a null response shows a connectivity toast. Both paths hide all three spinners, restore the
	 * header and footer texts and set isRelased so tabs can be switched again.
	 */
	OnCompleteListener listener = new OnCompleteListener() {
		@Override
		public void onComplete(String Response) {
			try {
				objActivity.setScreenWakeUp(true);
				if (Response != null) {
					objDB = new DataBaseHandler(DashBoardBackup.this);
					arrLense = objDB.getReports(InflateQuries.getReportDetails(belongsTo));
					adpMyLense = new LazyAdapter(DashBoardBackup.this, arrLense, DashBoardBackup.this, reportBy);
					lvlense.setAdapter(adpMyLense);
					lvlense.setVisibility(View.VISIBLE);
					pbloading.setVisibility(View.GONE);
					pbloadmore.setVisibility(View.GONE);
					pbgetlatest.setVisibility(View.GONE);
					tvgetlatest.setText(getResources().getString(R.string.getlatest_lenses));
					tvloadmore.setText(getResources().getString(R.string.loading_lenses));
					isRelased = true;
				} else {
					Util.toast(getApplicationContext(), getResources().getString(R.string.internetconnection_alert));
					pbloading.setVisibility(View.GONE);
					pbloadmore.setVisibility(View.GONE);
					pbgetlatest.setVisibility(View.GONE);
					tvgetlatest.setText(getResources().getString(R.string.getlatest_lenses));
					tvloadmore.setText(getResources().getString(R.string.loading_lenses));
					isRelased = true;
				}
				setCountToLense(); // Display length of lenses
			} catch (Exception e) {
				try {
					String Message = e.getMessage();
					// Inside this anonymous listener, this refers to the listener, so the class
					// name given to Log4j is the listener's, not the activity's.
					String ClassName = this.getClass().getSimpleName();
					if (Message != null && ClassName != null) {
						throw new Log4j(ClassName, DashBoardBackup.this, "EXCEPTION NAME" + Message);
					}
				} catch (Log4j log4j) {

				}
			} finally {
				isLatestSync = false;
			}
		}
	};

	/**
	 * Posts the installed version number as "VersionNo" to URL_APPLICATION_PATCH;
	 * ApplicationPatchAsync handles the response.
	 */
	private void checkApplicatisonPatch() {
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("VersionNo", new StringBody(Util.getApplicationVersion(this)));
			ApplicationPatchAsync handler = new ApplicationPatchAsync(DashBoardBackup.this, this, entity, Util.URL_APPLICATION_PATCH);
			handler.execute();
		} catch (Exception e) {
			try {
				String Message = e.getMessage();
				String ClassName = this.getClass().getSimpleName();
				if (Message != null && ClassName != null) {
					throw new Log4j(ClassName, DashBoardBackup.this, "EXCEPTION NAME" + Message);
				}
			} catch (Log4j log4j) {

			}
		}
	}

	/**
	 * Reads the master version tracking rows, serializes them to JSON under the table name
	 * tblMasterVersionTrackingSystem, and sends that as "TablesAndLastUpdatedDates" so the server
	 * can reply with newer master data.
	 */
	private void checkMasterSync() {
		try {
			Cursor masterCursor = DataBaseHandler.getdata(InflateQuries.getMasterversionRecords);
			String strresult = DataFormatter.convertTOJSONFormat("tblMasterVersionTrackingSystem", masterCursor);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("TablesAndLastUpdatedDates", new StringBody(strresult));
			MasterSyncAsync handler = new MasterSyncAsync(DashBoardBackup.this, this, entity, Util.URL_GET_MASTER_SYNC);
			handler.execute();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				String Message = e.getMessage();
				String ClassName = this.getClass().getSimpleName();
				if (Message != null && ClassName != null) {
					throw new Log4j(ClassName, DashBoardBackup.this, "EXCEPTION NAME" + Message);
				}
			} catch (Log4j log4j) {

			}
		}
	}

	/**
	 * Posts the stored user id to URL_PATCH_UPDATE; the user id is also passed directly to
	 * PatchUpdateAsync along with the value 1.
	 */
	private void callPatchUpdate() {
		try {
			MultipartEntity entity = new MultipartEntity();
			String userid = appSharedPrefs.getString("UserID", "");
			entity.addPart("UserId", new StringBody(userid));
			PatchUpdateAsync handler = new PatchUpdateAsync(DashBoardBackup.this, this, entity, Util.URL_PATCH_UPDATE, 1, userid);
			handler.execute();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				String Message = e.getMessage();
				String ClassName = this.getClass().getSimpleName();
				if (Message != null && ClassName != null) {
					throw new Log4j(ClassName, DashBoardBackup.this, "EXCEPTION NAME" + Message);
				}
			} catch (Log4j log4j) {

			}
		}
	}

	private void sendSMS() {
		Util.checkUserAdptionDeatails(this);
	}

	/**
	 * Runs after onCreate and on every return to the screen, so each time the dashboard becomes
	 * visible it refreshes the user name (which Registration may have edited), hides the menu,
	 * recounts badges and requests the newest lenses.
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
	 * Same steps as the header tap, for whichever tab is active; when offline only a toast is
	 * shown, so isRelased and the spinners are left unchanged.
	 */
	private void getLatestLense() {
		try {
			if (Util.isOnline(DashBoardBackup.this)) {
				pbgetlatest.setVisibility(View.VISIBLE);
				tvgetlatest.setText(getResources().getString(R.string.gettinglatest_lenses));
				if (isMyLense_Selected) {
					belongsTo = "Mine";
					isMyLense_Selected = true;
					isRelased = false;
					reportBy = "By ";
					getCurrentLense("Mine", "Mine");
				} else {
					belongsTo = "Others";
					isMyLense_Selected = false;
					isRelased = false;
					reportBy = "Me ";
					getCurrentLense("Others", "Others");
				}
			} else {
				Util.toast(DashBoardBackup.this, getResources().getString(R.string.internetconnection_alert));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				String Message = e.getMessage();
				String ClassName = this.getClass().getSimpleName();
				if (Message != null && ClassName != null) {
					throw new Log4j(ClassName, DashBoardBackup.this, "EXCEPTION NAME" + Message);
				}
			} catch (Log4j log4j) {

			}
		}

	}

	/**
	 * Sends the user to the home screen instead of finishing, so the dashboard stays in its task
	 * and is resumed later.
	 */
	@Override
	public void onBackPressed() { // moves the task to back ground .
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * OK stores DISDIS so the dialog is not shown on later creates; Cancel and Back only go to the
	 * home screen and store nothing, so the disclaimer returns next time.
	 */
	public void disclaimer() {
		final Dialog alert = new Dialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.conditions_apply, null);
		TextView header = (TextView) view.findViewById(R.id.textView1_condition_header);
		TextView message = (TextView) view.findViewById(R.id.textView1_condition_messgae);
		Button ok = (Button) view.findViewById(R.id.button1_condition_ok);
		Button cancel = (Button) view.findViewById(R.id.button1_condition_cancel);
		header.setText(getResources().getString(R.string.alert_tag_disclaimer));
		message.setText(getResources().getString(R.string.disclimer_alert));
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setContentView(view);
		alert.setCanceledOnTouchOutside(false);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor edit = appSharedPrefs.edit();
				edit.putBoolean("DISDIS", true);
				edit.commit();
				alert.dismiss();
			}
		});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				// Returning false leaves the key unconsumed, so the dialog's own back handling
				// also runs after the home intent is started.
				return false;
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		alert.show();
	}

	@SuppressLint("SimpleDateFormat")
	private ArrayList<PendingObject> checkExsisting() { // lists backup folders whose names are timestamps
		ArrayList<PendingObject> pendingList = new ArrayList<PendingObject>();
		FileGenarateHandler handler = new FileGenarateHandler(this);
		try {
			String root_directory_path = handler.rootBackupFolder().getAbsolutePath();
			File fil_datas = new File(root_directory_path);
			if (fil_datas.exists()) {
				File[] DIRLIST = fil_datas.listFiles();
				if (DIRLIST.length > 0) {
					for (int i = 0; i < DIRLIST.length; i++) {
						if (DIRLIST[i].isDirectory()) {
							PendingObject pendingObject = new PendingObject();
							if (checkFilename(DIRLIST[i].getName())) {
								SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");
								Date resultdate = new Date(Long.parseLong(DIRLIST[i].getName()));
								pendingObject.setId(DIRLIST[i].getName());
								pendingObject.setName(sdf.format(resultdate));
								pendingObject.setPath(DIRLIST[i].getAbsolutePath());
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
	 * Counts "Mine" and "Others" entries with the "false" flag and draws each count as a green
	 * badge on its tab, with a 100 left margin; a new BadgeView pair is created on every call.
	 */
	private void setCountToLense() {
		try {
			objDB = new DataBaseHandler(this);
			Long myLenseCount = objDB.getCount(InflateQuries.getMyLenseCount("Mine", "false"));
			Long publicLenseCount = objDB.getCount(InflateQuries.getPublicLenseCount("Others", "false"));

			myLenseBadge = new BadgeView(this);
			myLenseBadge.setTargetView(tvmylense);
			myLenseBadge.setText("" + myLenseCount);
			myLenseBadge.setTextColor(Color.WHITE);
			myLenseBadge.setBackgroundColor(Color.parseColor("#61B329"));
			myLenseBadge.setBadgeMargin(100, 10, 10, 10);

			publicLenseBadge = new BadgeView(this);
			publicLenseBadge.setTargetView(tvpubliclense);
			publicLenseBadge.setText("" + publicLenseCount);
			publicLenseBadge.setTextColor(Color.WHITE);
			publicLenseBadge.setBackgroundColor(Color.parseColor("#61B329"));
			publicLenseBadge.setBadgeMargin(100, 10, 10, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only when the whole name parses as a long: "123" passes, while "12a" fails,
	 * prints its stack trace and returns false.
	 */
	private boolean checkFilename(String name) {
		boolean result = false;
		try {
			Long.parseLong(name);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs the adoption check at most once per interval: 15 * 24 * 60 * 60 * 1000 = 1,296,000,000
	 * ms, which still fits in an int. On first run the stored time defaults to 0, so the check
	 * fires at once, and the new timestamp is committed before Util is called.
	 */
	void checkTimeLast() {

		long contactSyncInterval = 15 * 24 * 60 * 60 * 1000; // dECLARE TIME INTERVAL
		long contactSynctime = appSharedPrefs.getLong("contactSynctime", 0);

		if ((contactSynctime + contactSyncInterval) < System.currentTimeMillis()) { // 15 days crossed so sync

			SharedPreferences.Editor mEditor = appSharedPrefs.edit();
			mEditor.putLong("contactSynctime", System.currentTimeMillis()).commit();
			Util.checkUserAdptionDeatails(this);
		}
	}
}
