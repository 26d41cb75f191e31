/*
 * Launches the app: it goes full screen, writes start-up flags to the "croplens" shared
 * preferences, applies the saved locale, and after a 1.2 second delay opens the next screen chosen
 * from the stored "status" and "WHICH_PAGE" values. onCreate either closes the app, when started
 * with the EXIT extra, or calls showSplash, whose delayed runnable picks the target activity and
 * then finishes the splash. The preferences are shared with the other screens; StartApplication
 * writes the "WHICH_PAGE" and "status" values this router reads.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;
import com.renrinex.homepage.CropLenseHomePageActivity;

import java.util.Locale;

public class SplashScreen extends Activity{
	
	int miImageCtr=0;
	LinearLayout splashMainLayout ;
	
	ActivityConst objActivity=ActivityConst.getInstance();
	Handler splash_handler=new Handler();
	private DataBaseHandler objDb;
	private SharedPreferences appSharedPrefs;
	SharedPreferences.Editor preferencesEdit ;	
	public boolean mTermsAndConditionsStatus=false;
	
   public  void onCreate(Bundle savedInstanceState)
   {
	   super.onCreate(savedInstanceState);
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", MODE_PRIVATE);
       // Written as true on every launch, whatever was stored before.
       appSharedPrefs.edit().putBoolean("IS_FIRST_TIME", true).commit();
       setContentView(R.layout.splash_chary);
       int color = getResources().getColor(R.color.material_deep_teal_500);
       // Stores FLOATING_COLOR back with its current value, so the teal default is written only
       // when the key is absent and an existing colour is kept.
       appSharedPrefs.edit().putInt("FLOATING_COLOR", appSharedPrefs.getInt("FLOATING_COLOR",color)).commit();
	   splashMainLayout = (LinearLayout) findViewById(R.id.splashMain);
	   // LANG_ID falls back to "1" when no language has been saved.
	   Util.SELECTED_LANGUAGE=useLanguageID();
	   objDb=new DataBaseHandler(this);
	   objActivity.setLenseRecived(false);
	   // Both arguments are ignored; the locale comes from the saved "lang" preference.
	   changeLang("","");
	   // An EXIT extra means this launch closes the app: the splash finishes, IS_APP_ON is
	   // cleared, the process is killed when XMPP_FAIL is set, and showSplash is not scheduled.
	   if(getIntent().getBooleanExtra("EXIT", false))
       {
		   finish();
		   appSharedPrefs.edit().putBoolean("IS_APP_ON", false).commit();
		   if(appSharedPrefs.getBoolean("XMPP_FAIL", false))
                android.os.Process.killProcess(android.os.Process.myPid());		 			
       }
	   else
           showSplash();
	   // Runs on both branches, including the exit path.
	   SharedPreferences.Editor prefeditor = appSharedPrefs
			.edit();
	   prefeditor.putBoolean("JSON_FLOTING_ENABLE",true);
	   prefeditor.commit();
   }
   
   public void changeLang(String lang,String LangID)
   {
			// Falls back to "en" when no language has been saved.
			Locale myLocale = new Locale(appSharedPrefs.getString("lang","en"));
			Locale.setDefault(myLocale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = myLocale;
			// Updating the base context's resources makes later string lookups in this process use
			// the chosen locale.
			getBaseContext().getResources().updateConfiguration(config,	getBaseContext().getResources().getDisplayMetrics());		
   }
	private void showSplash()
	{
			// Set true here and cleared again only on the EXIT path in onCreate.
			appSharedPrefs.edit().putBoolean("IS_APP_ON", true).commit();
		Runnable runnable = new Runnable() {
				@Override
				public void run()
				{
					try 
					{
						// Status "1" is written by StartApplication once its network check
						// finishes, so later launches go straight to the home page after the
						// highest "Mine" and "Others" lens offsets are loaded into ActivityConst.
						if(appSharedPrefs.getString("status", "0").equalsIgnoreCase("1"))
						{
							objActivity.setmyOffset(objDb.getMaCountId(InflateQuries.getOffsetofLense("Mine", "max")));
							objActivity.setOtheroffset(objDb.getMaCountId(InflateQuries.getOffsetofLense("Others", "max")));
							startActivity(new Intent(getApplicationContext(), CropLenseHomePageActivity.class));
							overridePendingTransition(R.anim.righttoleftanimation, R.anim.lefttorightanimation);
						}
						else if (appSharedPrefs.getString("WHICH_PAGE", "SPLASH").equalsIgnoreCase("SPLASH")) 
						{
							 // With no WHICH_PAGE stored, the default "SPLASH" matches here and
							 // this line saves it explicitly, so the key exists from then on.
							 appSharedPrefs.edit().putString("WHICH_PAGE", "SPLASH").commit();
							 startActivity(new Intent(getApplicationContext(), SelectLanguage.class));
							 overridePendingTransition(R.anim.righttoleftanimation, R.anim.lefttorightanimation);
						} 
						else if (appSharedPrefs.getString("WHICH_PAGE", "SPLASH").equalsIgnoreCase("LANGUAGE"))
						{
							 startActivity(new Intent(getApplicationContext(), SelectLanguage.class));
							 overridePendingTransition(R.anim.righttoleftanimation, R.anim.lefttorightanimation);
						} 
						else if (appSharedPrefs.getString("WHICH_PAGE", "SPLASH").equalsIgnoreCase("MOBILE_NO"))
						{
							 startActivity(new Intent(getApplicationContext(), NewHomeActivity.class));
							 overridePendingTransition(R.anim.righttoleftanimation, R.anim.lefttorightanimation);
						} 
						else if (appSharedPrefs.getString("WHICH_PAGE", "SPLASH").equalsIgnoreCase("VERIFICATION"))
						{
							 startActivity(new Intent(getApplicationContext(), VerificationActivity.class));
							 overridePendingTransition(R.anim.righttoleftanimation, R.anim.lefttorightanimation);
						} 
						else if (appSharedPrefs.getString("WHICH_PAGE", "SPLASH").equalsIgnoreCase("REGISTRATION"))
						{
						     startActivity(new Intent(getApplicationContext(), Registration.class));
			                 overridePendingTransition(R.anim.righttoleftanimation, R.anim.lefttorightanimation);
						} 
						else if (appSharedPrefs.getString("WHICH_PAGE", "SPLASH").equalsIgnoreCase("START_APP"))
						{
							startActivity(new Intent(getApplicationContext(), StartApplication.class));
			                overridePendingTransition(R.anim.righttoleftanimation, R.anim.lefttorightanimation);
						} 
						else if (appSharedPrefs.getString("WHICH_PAGE", "SPLASH").equalsIgnoreCase("HOME_PAGE")) 
						{
							 startActivity(new Intent(getApplicationContext(), CropLenseHomePageActivity.class));
							 overridePendingTransition(R.anim.righttoleftanimation, R.anim.lefttorightanimation);
						} 
					    // Runs after whichever branch was taken; a WHICH_PAGE value outside the
					    // listed ones starts no activity, and the splash simply closes.
					    finish();				       				       
					}
					catch (Exception e)
					{			
						// The error is printed, then wrapped in a Log4j exception that is caught
						// at once, so nothing leaves the runnable.
						try {
							e.printStackTrace();
		   					String Message = e.getMessage();
		   					String ClassName = getClass().getSimpleName();
		   					if (null != Message && ClassName != null)
		   						throw new Log4j(ClassName, SplashScreen.this,
		   								"EXCEPTION NAME" + Message);
						} catch (Log4j e1) {
						}
					}
				}
			};
			splash_handler.postDelayed(runnable,1200);// Runs after 1.2 seconds.
	}
			/**
			 * Reloads the same "croplens" preferences into the field before reading LANG_ID.
			 */
			private String useLanguageID()
		    {
		        	appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", MODE_PRIVATE);
		    		return appSharedPrefs.getString("LANG_ID", "1");
		    }
	
}
