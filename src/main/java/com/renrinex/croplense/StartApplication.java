/*
 * Runs the last onboarding step. It shows a welcome line with the saved name and marks WHICH_PAGE
 * as START_APP so the splash reopens here. When Start is pressed, it runs a chain of background
 * syncs behind a countdown progress ring, then offers to import the phone contacts before opening
 * the home page. The button starts MyNetworkTask, which fetches whether location is required,
 * stores that flag and status "1", then calls handleData. handleData starts a group-type fetch and
 * a sequential chain of my groups, latest lenses and a contacts refresh. Each step advances the
 * ring; when the countdown completes, the contacts dialog appears.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renrinex.croplense.async.AlertsAsyncHandler;
import com.renrinex.croplense.async.GetLensesAndMappings;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.serialization.MyGroupModel;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.sync.AsyncContactsRefresh;
import com.renrinex.croplense.sync.AsyncMyGroupsTask;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;
import com.renrinex.croplense.utils.UtilSystemServices;
import com.renrinex.fab.utils.CustomProgressBar;
import com.renrinex.homepage.CropLenseHomePageActivity;

import java.util.ArrayList;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartApplication extends Activity implements View.OnClickListener{
	
	SharedPreferences preferences;
	private Button btnstartApp;
	private TextView text;
	private ArrayList<MyGroupModel> details;
	private DataBaseHandler objdataBase;
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	CustomProgressBar circleCountDownView;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.startapp);
		circleCountDownView=(CustomProgressBar)findViewById(R.id.circleCountDownView);
		circleCountDownView.setVisibility(View.INVISIBLE);
		SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", MODE_PRIVATE);
		// If the app restarts before status becomes "1", SplashScreen sees START_APP and returns
		// here.
		appSharedPrefs.edit().putString("WHICH_PAGE","START_APP").commit();
		text = (TextView) findViewById(R.id.text_message_header_dimond);
		objdataBase=new DataBaseHandler(getApplicationContext());
		preferences=getApplicationContext().getSharedPreferences("croplens", MODE_PRIVATE);
		String name=preferences.getString("Name", "");
		// With no saved Name, the text reads the welcome string followed by " ," and the thanks
		// string.
		text.setText(getResources().getString(R.string.welcome)+" "+ name + "," + getResources().getString(R.string.thanks_register));
		initialize();		
	}
	
// activity intialise method
	
	private void initialize() {
		btnstartApp = (Button) findViewById(R.id.btn_startapp);
		btnstartApp.setOnClickListener(this);
		appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();

	}

	// onclick method
	
	@Override
	public void onClick (View v)
	{
		switch (v.getId())
		{
			case R.id.btn_startapp:

                // The button stays visible until handleData hides it, which happens only after
                // this task finishes.
                new MyNetworkTask().execute();
				break;
		}
	}

	// Inner task For calling server

	private class MyNetworkTask extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * Runs off the UI thread. Returns true only when status equals "Success" ignoring case and
		 * Location parses as "true". A JSON error, or no reply at all, yields false.
		 */
		protected Boolean doInBackground(String... params)
		{
			Boolean isRequired=false;

			String response = WebService.getInstance().sendGetRequest(Util.COORDINATES);

			try {
				JSONObject jsonObject = new JSONObject(response);

				if(jsonObject.getString("status").equalsIgnoreCase("Success"))
				{
					isRequired= Boolean.parseBoolean(jsonObject.getString("Location"));
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return isRequired;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Status "1" makes SplashScreen open the home page directly on later launches, even if
			// the syncs below have not finished.
			appSharedPrefs.edit().putBoolean("LOCATION_REQUIRED", result).commit();
			prefsEditor.putString("status","1").commit();
			String userId=appSharedPrefs.getString("UserID", "");
			try {
				// The parsed value is discarded; a non-numeric or empty UserID only prints a stack
				// trace, and handleData runs either way.
				Long.parseLong(userId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			handleData();
			super.onPostExecute(result);
		}
	}
	/**
	 * The dialog ignores touches outside it; OK dismisses it and runs handleData.
	 */
	private void showNewInterfaceDialog(Context ctx)
	{

		final Dialog alert=new Dialog(StartApplication.this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.new_interface_dialog,null);


		Button ok=(Button)view.findViewById(R.id.crop_lense_start_app_ok_buttion);



		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setContentView(view);


		alert.setCanceledOnTouchOutside(false);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();

				handleData();
			}
		});



		alert.show();

	}


	private void handleData()
	{
		// Hiding the button stops further taps from starting this sequence again.
		btnstartApp.setVisibility(View.GONE);
		circleCountDownView.setVisibility(View.VISIBLE);
		final DataBaseHandler objDB = new DataBaseHandler(this);
		final String UserID = appSharedPrefs.getString(
				"UserID", "");

		// The ring starts from 0 with a 60 000 ms timer. Each later stage cancels it and restarts
		// it from 120, 230 and then 340, with timers of 40 000, 20 000 and 2 000 ms, so progress
		// jumps forward as each sync finishes.
		circleCountDownView.setTimer(60000);
		circleCountDownView.startFrom(0f, true);

		// The expert groups, which listener stores in CONTACTS_TABLE for the report's recipient pickers.
		MultipartEntity groupTypes = new MultipartEntity();
		groupTypes.addPart(ActivityConst.GETSTRING_EXTRAS_USERTYPE, new StringBody("sample", ContentType.TEXT_PLAIN));
		// Runs independently of the chain below; its reply is handled by the listener field.
		new AlertsAsyncHandler(this, listener, groupTypes, Util.URL_GET_USER_GROUP_TYPE).execute();

		// Each stage starts the next from its completion callback: my groups for UserID, then the
		// latest lenses with query type 1, then the contacts refresh.
		new AsyncMyGroupsTask(new OnCompleteListener()
		{
			@Override
			public void onComplete(String Response)
			{

				circleCountDownView.cancel();
				circleCountDownView.setTimer(40000);
				circleCountDownView.startFrom(120f, true);

				getLatestLenses(objDB,UserID, 1,new OnCompleteListener() {

					@Override
					public void onComplete(String Response)
					{

						circleCountDownView.cancel();
						circleCountDownView.setTimer(20000);
						circleCountDownView.startFrom(230f, true);
						// Called when download completed
						// Get Contacts From Mobile And Sync With
						// Server
						new AsyncContactsRefresh(StartApplication.this,UserID,objDB, new OnCompleteListener() {
							@Override
							public void onComplete(String Response) {

								// The last stage uses a 2 s timer so the ring completes soon after
								// the contacts refresh.
								circleCountDownView.cancel();
								circleCountDownView.setTimer(2000);
								circleCountDownView.startFrom(340f, true);
							}
						}).execute();

					}
				});

			}
		},objDB).execute(UserID);


		// The home page opens only after this completion callback, through the contacts dialog, not
		// from the sync callbacks themselves.
		circleCountDownView.setListener(new CustomProgressBar.OnCountDownCompletedListener() {

			@Override
			public void onTick(long millisUntilFinished) {
				// Logs the remaining milliseconds on every tick.
				Log.w("CHECK", "Tick." + millisUntilFinished);
			}

			@Override
			public void onCompleted() {
				Log.w("CHECK", "Completed.");
				// OK imports the phone contacts into CONTACTS_TABLE, then opens the home page.
				showContactsReadDialog(StartApplication.this);

			}
		});
	}

	/**
	 * OK imports the phone contacts before going home; Cancel goes straight to the home page. Both
	 * clear the activity stack above the home page and finish this screen.
	 */
	private void showContactsReadDialog(Context ctx) {

		final Dialog alert=new Dialog(StartApplication.this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.add_contacts_start_application,null);


		Button ok=(Button)view.findViewById(R.id.crop_lense_start_app_ok_buttion);
		Button cancel=(Button)view.findViewById(R.id.crop_lense_start_app_cancel_buttion);


		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setContentView(view);


		alert.setCanceledOnTouchOutside(false);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();

				readContacts();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();

				Intent in = new Intent(getApplicationContext(),
						CropLenseHomePageActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				overridePendingTransition(
						R.anim.righttoleftanimation,
						R.anim.lefttorightanimation);
				finish();

			}
		});

		alert.show();

	}

	private void readContacts() {

		// The progress dialog is shown on the UI thread before the worker starts and dismissed on
		// the UI thread when it ends.
		Util.showProgressDialog(this);

        Thread contThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try
                {
                    // Reading and storing contacts runs off the main thread; this assigns the same
                    // details field that the group-type listener fills.
                    details = UtilSystemServices.fetchContacts(getApplicationContext());
                    objdataBase.insertContactDetails(details, StartApplication.this);

                } catch (Exception e)
                {
                    try {
                        String Message = e.getMessage();
                        String ClassName = getClass().getSimpleName();
                        if (null != Message && ClassName != null)
                            throw new Log4j(ClassName, StartApplication.this, "EXCEPTION NAME" + Message);
                    } catch (Log4j e1) {

                    }
                }

                // The home page opens after this block whether or not the import succeeded,
                // because failures are caught above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       Util.dismissProgressDialog();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Intent in = new Intent(getApplicationContext(),
                                        CropLenseHomePageActivity.class);

                                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in);
                                overridePendingTransition(
                                        R.anim.righttoleftanimation,
                                        R.anim.lefttorightanimation);
                                finish();
                            }
                        });



                    }
                });

            }
        });

        contThread.start();

	}
	
	/**
	 * Parses the group-type reply, a JSON array of objects holding GroupTypeID and GroupType1,
	 * into MyGroupModel entries and stores them through insertContactDetails. A null reply is
	 * skipped; a parse or storage error goes to Log4j, and nothing is stored from that reply.
	 */
	OnCompleteListener listener = new OnCompleteListener()
	{

		@SuppressWarnings("static-access")
		@Override
		public void onComplete(String Response)
		{
			try 
			{   if(Response!=null)
			   {
				// Builds a fresh list on each reply, replacing whatever the details field held
				// before.
				details = new ArrayList<MyGroupModel>();
				JSONArray jaArray = new JSONArray(Response);

				for (int i = 0; i < jaArray.length(); i++) 
				{
					MyGroupModel groupModel = new MyGroupModel();
					groupModel.setGropid(jaArray.getJSONObject(i).getInt("GroupTypeID"));
					groupModel.setName(jaArray.getJSONObject(i).getString("GroupType1"));
					details.add(groupModel);

				}

				objdataBase.insertContactDetails(details,StartApplication.this);
			  }
			}
			catch (Exception e)
			{			
				try 
				{
					String Message = e.getMessage();
					String ClassName = getClass().getSimpleName();
					if (null != Message && ClassName != null)
						throw new Log4j(ClassName, StartApplication.this,"EXCEPTION NAME" + Message);
				    } catch (Log4j e1) 
				{
				}
			}
		}
	};
	
	
	/**
	 * Reads the highest stored reports ID and passes it, with the query type as a string (1
	 * becomes "1") and the fixed arguments 3 and "1", to GetLensesAndMappings. reportslistener is
	 * called when that task completes.
	 */
	private void getLatestLenses(DataBaseHandler objDB,
			String UserID,int aiQueryType,OnCompleteListener reportslistener) 
	{
		String ReportsID=objDB.getSingleValue(InflateQuries.maxReportsQuery);
		String queryType = "" + aiQueryType;
		GetLensesAndMappings lenseshandler = new GetLensesAndMappings(
				StartApplication.this, reportslistener, Util.LENSES,
				UserID, ReportsID, queryType, 3, "1");
		lenseshandler.execute();
	}
}
