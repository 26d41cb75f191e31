/*
 * Runs as a background service that polls a web endpoint for the user's reports and mirrors them
 * into the local database. onStartCommand starts one polling thread that loops, sleeping ten
 * seconds after each cycle, until onDestroy sets the volatile stop flag and interrupts it. Each
 * cycle calls receiveLenseFromService only when the device is online and ActivityConst's wake-up
 * check is true. That method counts stored records, posts a multipart form, writes each returned
 * report, its attributes and image URLs with string-built SQL, then recounts and, if the count
 * changed, schedules an immediate alarm broadcast to ReceiverForNewLense.
 */
package com.renrinex.croplense.server;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.ExceptionHandler;
import com.renrinex.croplense.utils.Util;

import java.util.Calendar;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;

public class LenseService extends Service {

	private final IBinder mIbinder = new SkyedexBinder();
	private Context ctx;
	private DataBaseHandler objDB;
	private SharedPreferences appSharedPrefs;
	

	/**
	 * The polling loop keeps running only while this stays false; onDestroy sets it.
	 */
	volatile boolean isLenseSyncIntrupted = false;
	

	@Override
	public IBinder onBind(Intent intent) {

		return mIbinder;
	}

	private ActivityConst objActivityConstatns;
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	private String userID;

	/**
	 * Local binder: getService hands a bound caller this same service instance rather than a
	 * remote proxy.
	 */
	private class SkyedexBinder extends Binder {
		LenseService getService() {
			return LenseService.this;
		}
	}

	/**
	 * This method will run on first time when service started
	 */
	@Override
	public void onCreate() {
		// Runs once per service instance, before onStartCommand, so the ActivityConst singleton
		// fetched here is in place before the polling thread reads it.
		super.onCreate();

		// object for context
		this.ctx = this.getApplicationContext();

		// Shared preferences
		app_preferences = getSharedPreferences("croplens",
				Context.MODE_PRIVATE);

		// user id from shared preferences
		userID = app_preferences.getString("UserID", "NA");

		this.objActivityConstatns = ActivityConst.getInstance();

	}

	/**
	 * This method will run on each time after first time service started
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	// thread object
	Thread thred;

	@Override
	public int onStartCommand(Intent intent, int flages, int startId) {
		// A start command while the polling thread runs starts no second one.
		super.onStartCommand(intent, flages, startId);
		if (thred != null && thred.isAlive())
			return START_STICKY;
		System.out.println("Service Thread Started...");
		thred = new Thread() {
			@Override
			public void run() {
				while (!isLenseSyncIntrupted) {
					try {
						System.out.println("Sync process triggered...");
						mBreak = false;
						// checks if service can active on home screen
						System.out.println("Wake up check..."+objActivityConstatns.isScreenWakeUp());
						// Both conditions are checked each cycle; when either is false the cycle
						// only sleeps, so no request is sent while offline.
						if (Util.isOnline(ctx)
								&& objActivityConstatns.isScreenWakeUp())
							receiveLenseFromService();
						// The sleep runs after every cycle, offline ones included; an interrupt is
						// caught below and the loop ends once onDestroy has set the stop flag.
						Thread.sleep(10000); // 10 seconds wait
					} catch (Exception ex) {
						// Catching here, including the InterruptedException from sleep, keeps the
						// loop alive; only the stop flag ends it.
						ex.printStackTrace();
					}
				}
			}
		};
		thred.start();
		// START_STICKY: the system recreates the service after killing it, passing a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The flag is set before the interrupt so that when the sleeping thread wakes with
		// InterruptedException, the next loop test already sees true and the thread exits.
		isLenseSyncIntrupted = true;
		if (thred != null)
			thred.interrupt();
		super.onDestroy();
	}

	OnCompleteListener listener = new OnCompleteListener() {

		@Override
		public void onComplete(String Response) {

			if (Response != null) {
				try {
					System.out.println("Response::::" + Response);
				} catch (Exception e) {
					ExceptionHandler.uncaughtException(activity, e);
				}
			}
		}

		

	};
	private Activity activity;
	public static boolean mBreak = false;
	public static void stopDownload() {
		mBreak = true;
	}

	// escapes single quotes for use inside SQL string literals
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its quoted SQL literal, e.g.
		// farmer's becomes farmer''s; a null value throws NullPointerException.
		return value.replace("'", "''");
	}

	/**
	 * Written at the start of each cycle and compared with a fresh count in the finally block to
	 * decide whether to notify.
	 */
	private long initialRecordsCount = 0; 
	/**
	 * Performs one sync cycle on the polling thread; every exception from the request or parsing
	 * is swallowed, so records written before a failure stay stored and the finally block still
	 * runs.
	 */
	private void receiveLenseFromService() {
		String reportedby = "";
		try {
			// Read each cycle before the request, so a cycle that stores nothing compares equal.
			if (objDB == null) {
				objDB = new DataBaseHandler(ctx);
			}
			initialRecordsCount = objDB.getCount(InflateQuries.getOffsetofLense("Mine","max") );
			System.out.println("DataBase object created::::::::" + objDB);
			appSharedPrefs = ctx.getSharedPreferences("croplens",
					Context.MODE_PRIVATE);
			// Building MultipartEntity for Webservice calling
			MultipartEntity entity = new MultipartEntity();
			// Offset and PageCount come from static ActivityConst fields, and UserId is reread
			// from preferences each cycle, falling back to an empty string.
			entity.addPart("Whos", new StringBody("Mine"));
			entity.addPart("UserId", new StringBody(appSharedPrefs.getString("UserID", "")));
			entity.addPart("Offset", new StringBody(Integer.toString(ActivityConst.serviceOffset)));
			entity.addPart("PageCount", new StringBody(Integer.toString(ActivityConst.serviceCount)));

			// Receiving response for particular request
			String resp = WebService.getInstance().sendRequest(entity,
					Util.URL_GET_MYLENSE);
			// A null response skips all writing, yet the finally block still sets the received
			// flag, recounts and closes the database.
			if (resp != null) {
				String reportimages = "";
				// Opened once before the loop and closed only in the finally block, so every write
				// below happens between the two calls.
				DataBaseHandler.openDataBase();
				// here data will come in json
				JSONArray jsonArray = new JSONArray(resp);
				for (int i = 0; i < jsonArray.length(); i++) {
					String reportcomments = "", reportAudioPath = "", reportid = "", createdby = "";
					String reporteddate = "";
					// reportedby is declared outside the try so the finally block can send the
					// name from the last record processed, or an empty string when none was.
					reportedby = jsonArray.getJSONObject(i).getString("UserName");
					createdby = jsonArray.getJSONObject(i).getString("UserId");
					reportid = jsonArray.getJSONObject(i).getString("ReportId");
					reportAudioPath = jsonArray.getJSONObject(i).getString("Audio");
					reportcomments = jsonArray.getJSONObject(i).getString("ReportDesc");
					reporteddate = jsonArray.getJSONObject(i).getString("CreatedDate");
					// Query for report details
					String reportQuery = "insert or replace into tblReports(reportid,reportedby"+
							",reporteddate,reportcomments,reportaudiopath,ispublic,createdby)"
							+ "values('" + escapeSql(reportid) + "','" + escapeSql(reportedby) + "','"
							+ escapeSql(reporteddate) + "','" + escapeSql(reportcomments) + "','"
							+ escapeSql(reportAudioPath) + "','"+"Mine"+"','"+escapeSql(createdby)+"')";
					objDB.executeReports(reportQuery);
					String cropname = jsonArray.getJSONObject(i).getString("Crop");
					// JSONObject.getString returns a JSON null as the text "null", so both an
					// empty value and that text are skipped.
					if(!cropname.equalsIgnoreCase("") && !cropname.equalsIgnoreCase("null") )
					{
					// Each attribute is stored under a fixed id (1 crop, 2 soil, 4 irrigation, 5
					// season, 6 severity, 7 priority) and inserted only when the duplicate count
					// is zero and checkReportExsistence also returns false for that report and id.
					if (objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "1")) == 0) {
						String records = "insert into tblReportAttributeDetails("
								+ "ReportAttributeId,Reportid,AttributeId,attributeValue)values("
								+ objDB.getNextId("tblReportAttributeDetails","ReportAttributeId")
								+ ",'"
								+ escapeSql(reportid)
								+ "','"
								+ "1"
								+ "','"
								+ escapeSql(cropname)
								+ "')";
						// send query for creating report
						if (objDB.checkReportExsistence(reportid, "1") == false)
							objDB.executeReports(records);
					}
					}

					String soiltype = jsonArray.getJSONObject(i).getString("Soil");
					if(!soiltype.equalsIgnoreCase("") && (!soiltype.equalsIgnoreCase("null")
							&& objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "2")) == 0)){
							String records = "insert into tblReportAttributeDetails("
									+ "ReportAttributeId,Reportid,AttributeId,attributeValue)values("
									+ objDB.getNextId("tblReportAttributeDetails","ReportAttributeId")
									+ ",'"
									+ escapeSql(reportid)
									+ "','"
									+ "2"
									+ "','"
									+ escapeSql(soiltype)
									+ "')";
							Log.d("Tag", records + "");
							if (objDB.checkReportExsistence(reportid, "2") == false)
								objDB.executeReports(records);
					}
					String seasontype = jsonArray.getJSONObject(i).getString("Season");
					if(!seasontype.equalsIgnoreCase("") && (!seasontype.equalsIgnoreCase("null")
							&& objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "5")) == 0)){

							String records = "insert into tblReportAttributeDetails("
									+ "ReportAttributeId,Reportid,AttributeId,attributeValue)values("
									+ objDB.getNextId("tblReportAttributeDetails","ReportAttributeId")
									+ ",'"
									+ escapeSql(reportid)
									+ "','"
									+ "5"
									+ "','"
									+ escapeSql(seasontype)
									+ "')";
							Log.d("Tag season", records + "");
							if (objDB.checkReportExsistence(reportid, "5") == false)
								objDB.executeReports(records);
					}
					String sevioritytype = jsonArray.getJSONObject(i).getString("Severity");
					if(!sevioritytype.equalsIgnoreCase("") && (!sevioritytype.equalsIgnoreCase("null")
							&& objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "6")) == 0)){
							String records = "insert into tblReportAttributeDetails("
									+ "ReportAttributeId,Reportid,AttributeId,attributeValue)values("
									+ objDB.getNextId("tblReportAttributeDetails","ReportAttributeId")
									+ ",'"
									+ escapeSql(reportid)
									+ "','"
									+ "6"
									+ "','"
									+ escapeSql(sevioritytype)
									+ "')";

							Log.d("Tag severity", records + "");
							if (objDB.checkReportExsistence(reportid, "6") == false)
								objDB.executeReports(records);
					}
					String prioritytype = jsonArray.getJSONObject(i).getString("Priority");

					if(!prioritytype.equalsIgnoreCase("") && (!prioritytype.equalsIgnoreCase("null")
							&& objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "7")) == 0)){
							String records = "insert into tblReportAttributeDetails("
									+ "ReportAttributeId,Reportid,AttributeId,attributeValue)values("
									+ objDB.getNextId("tblReportAttributeDetails","ReportAttributeId")
									+ ",'"
									+ escapeSql(reportid)
									+ "','"
									+ "7"
									+ "','"
									+ escapeSql(prioritytype)
									+ "')";

							Log.d("Tag priority", records + "");
							if (objDB.checkReportExsistence(reportid, "7") == false)
								objDB.executeReports(records);
					}
					String irrigationtype = jsonArray.getJSONObject(i).getString("Irrigation");
					if(!irrigationtype.equalsIgnoreCase("") && (!irrigationtype.equalsIgnoreCase("null")
							&& objDB.getCount(InflateQuries.getDuplicateAttributeCount(reportid, "4")) == 0)){
							String records = "insert into tblReportAttributeDetails("
									+ "ReportAttributeId,Reportid,AttributeId,attributeValue)values("
									+ objDB.getNextId("tblReportAttributeDetails","ReportAttributeId")
									+ ",'"
									+ escapeSql(reportid)
									+ "','"
									+ "4"
									+ "','"
									+ escapeSql(irrigationtype)
									+ "')";
							Log.d("Tag irrigation", records + "");
							if (objDB.checkReportExsistence(reportid, "4") == false)
								objDB.executeReports(records);
					}
					// Turns the array text into a list, e.g. ["a.jpg","b.jpg"] becomes a.jpg,b.jpg
					// and then two entries; removing backslashes also turns escaped \/ back into
					// /, and an empty value splits into one empty entry that the check below
					// skips.
					reportimages = jsonArray.getJSONObject(i).getString("Image1");
					reportimages = reportimages.replace("[", "");
					reportimages = reportimages.replace("]", "");
					reportimages = reportimages.replace("\\", "");
					reportimages = reportimages.replace("\"", "");
					String[] imagesId = reportimages.split(",");
					for (int k = 0; k < imagesId.length; k++) {
						if (imagesId[k] != null
								&& !imagesId[k].equalsIgnoreCase("null") && !imagesId[k].equals("")) {
							
							// stores the first image url in createddate of the report
							if(k==0){
							String setDate="update tblReports set "
									+ "createddate='"+escapeSql(imagesId[k])+"' where reportid='"+escapeSql(reportid)+"'";
							
							objDB.executeReports(setDate);
							}
							
							// check id not available then we can store id
							if (objDB
									.getCount(InflateQuries
											.getDuplicateImageURLS(reportid,imagesId[k])) == 0) {
								String imagequery = "insert into tblreportdetails(reportid,reportimagepath)"
										+ "values('"
										+ escapeSql(reportid)
										+ "','"
										+ escapeSql(imagesId[k]) + "')";
								objDB.executeReports(imagequery);
							}

						}
					}
				}
			}
		} catch (Exception exception) {

		}
		finally{
			// Runs after every cycle, even a failed or empty one; its own errors, such as objDB
			// still null when the handler could not be built, are swallowed so closedatabase below
			// is still reached.
			try{
				//Setting a flag for persisting Lense Received
				ActivityConst.getInstance().setLenseRecived(true);
				
				long nextRecordsCount=0;
				//to check in main thread weather new Lense received
				nextRecordsCount = objDB.getCount(InflateQuries.getOffsetofLense("Mine","max") );
				// Any change in the count, up or down, triggers the notification; e.g. a count of
				// 12 before and 13 after schedules one broadcast.
				if(nextRecordsCount!=initialRecordsCount){
					//need to notify for new lense received
					Log.i(getClass().getSimpleName(), "You can fire notification here....");
					Intent intent = new Intent(ctx, ReceiverForNewLense.class);
					intent.putExtra("from", reportedby);
					// Using the new count as request code gives each distinct count its own
					// PendingIntent; the narrowing cast keeps only the low 32 bits of the long.
					PendingIntent sender = PendingIntent.getBroadcast(ctx,
							(int) nextRecordsCount, intent, 0);
		
					Calendar currentCalender = Calendar.getInstance();
					AlarmManager am = (AlarmManager) ctx
							.getSystemService(Context.ALARM_SERVICE);
					// RTC_WAKEUP at the current time fires the broadcast at once and wakes the
					// device if it is asleep.
					am.set(AlarmManager.RTC_WAKEUP,
							currentCalender.getTimeInMillis(), sender);
				}
			}catch(Exception exception){
				//Catching any other exception
			}
			//Closing database
			DataBaseHandler.closedatabase();
		}

	}
}
