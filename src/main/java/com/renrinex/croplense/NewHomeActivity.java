/*
 * Runs the mobile-number entry screen: it reads the number typed in, sends it with the device IMEI
 * to the user-creation URL, and on a Status of "1" stores the returned user fields in the
 * "croplens" preferences before opening VerificationActivity. A successful reply also starts GCM
 * registration and posts device details to the installations URL. The prefsEditor field is shared
 * by the click handler and the reply listener, and each batch of writes is committed before moving
 * on. The message receiver is registered in onCreate and must be unregistered in onDestroy, so the
 * two calls stay paired.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinex.croplense.async.CreateAsyncHandler;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.server.RegisterDeviceWithGCM;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;
import com.renrinex.croplense.utils.UtilSystemServices;
import com.google.android.gcm.GCMRegistrar;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class NewHomeActivity extends Activity implements OnClickListener {
  
  private EditText edtmobile, edtcountry;
  private TextView tvNext, tv_CopyRights;
  private Context context;
  private Activity activity;
  private InputMethodManager imm;
  private SharedPreferences appSharedPrefs;
  private Editor prefsEditor;
  private transient String userId;
  private String VCode, Name, Email, usertype, MobileNumber;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Title removal must come before setContentView, because Android rejects window features
    // requested after content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.home);
    activity = this;
    context = getApplicationContext();
    appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", MODE_PRIVATE);
    edtmobile = (EditText) findViewById(R.id.edt_mobile);
    tvNext = (TextView) findViewById(R.id.tvnext1);
    edtcountry = (EditText) findViewById(R.id.edt_country_home12);
    // Each time this screen is created, the preferences record that the mobile-number page is the
    // current one.
    appSharedPrefs.edit().putString("WHICH_PAGE", "MOBILE_NO").commit();
    tvNext.setOnClickListener(this);
    prefsEditor = appSharedPrefs.edit();
    // The country code "+91" is written to preferences on every create, whatever the country field
    // later shows.
    prefsEditor.putString("country", "+91");
    prefsEditor.commit();
    // The phone number the device reports pre-fills the field, so the user may only need to tap
    // Next.
    edtmobile.setText(UtilSystemServices.getCurrentPhoneNumber(context));
    
    tv_CopyRights = (TextView) findViewById(R.id.textView_copyrights);
    tv_CopyRights.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v) {
        copyRights();
      }
    });
    
    // A stored status of "1" sends the user straight to SplashScreen with request code 0;
    // onActivityResult then gets null data and leaves the country field alone.
    if (appSharedPrefs.getString("status", "0").equalsIgnoreCase("1")) {
      
      startActivityForResult(new Intent(getApplicationContext(), SplashScreen.class),
          0);
      overridePendingTransition(R.anim.righttoleftanimation, R.anim.lefttorightanimation);
    }
    registerReceiver(mHandleMessageReceiver, new IntentFilter("com.renrinex.croplense.DISPLAY_MESSAGE"));
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(mHandleMessageReceiver);
    if (GCMRegistrar.isRegistered(getApplicationContext())) {
      GCMRegistrar.onDestroy(this);
    }
  }
  
  @Override
  public void onClick(View v) {
    
    switch (v.getId())
    {
      case R.id.tvnext1:
        
        // The number must have at least ten characters, so "98765" (5) gets the enter-number
        // toast, while "9876543210" (10) passes if a country is also filled in.
        if (edtcountry.getText().toString().length() > 0
            && edtmobile.getText().toString().length() > 9)
        {
          if (Util.isOnline(context))
          {
            imm =
                (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden before the request starts, so it does not cover the
            // progress shown while the request runs.
            imm.hideSoftInputFromWindow(edtmobile.getWindowToken(), 0);
            CreateAsyncHandler createUserAsync;
            try {
              // The number is saved to preferences before the request is sent, so it stays stored
              // even when the request fails.
              prefsEditor.putString("Mobilenumber", edtmobile.getText().toString());
              prefsEditor.commit();
              
              MultipartEntity entity = new MultipartEntity();
              entity.addPart("Mobilenumber", new StringBody(edtmobile.getText().toString()));
              entity.addPart("IMEI",
                  new StringBody(Util.getDeviceIMEI(this)));
              createUserAsync =
                  new CreateAsyncHandler(this,
                      createUserListener, entity, Util.URL_USER_CREATION,
                      true);
              createUserAsync.execute();
            } catch (Exception e)
            {
              // Log4j is built from the class name, this activity and the message, then thrown and
              // caught at once, so the click handler ends normally.
              try {
                throw new Log4j(getClass().getSimpleName(), this,
                    e.getMessage());
              } catch (Log4j e1) {
                
              }
            }
          }
          else
          {
            Util.toast(context, getResources().getString(R.string.internet_connection));
          }
          
        }
        else
        {
          Util.toast(this, getResources().getString(R.string.al_please_enter_mobile_number));
        }
        
        break;
      // Opens the country picker with request code 0; its chosen country comes back through
      // onActivityResult.
      case R.id.edt_country_home12:
        startActivityForResult(new Intent(getApplicationContext(), Countries_Selection.class),
            0);
        overridePendingTransition(R.anim.righttoleftanimation, R.anim.lefttorightanimation);
        break;
      default:
        break;
    }
  }
  
  /**
   * Receives the raw reply text from the user-creation request; a null reply only shows the
   * invalid-response toast.
   */
  OnCompleteListener createUserListener = new OnCompleteListener()
  {
    
    @Override
    public void onComplete(String resp)
    {
      if (resp != null)
      {
        Log.d("Sample Reply", "" + resp);
        {
          try
          {
            JSONObject jsonOBJ = new JSONObject(resp);
            // Any status other than "1" falls through without a message, leaving the user on this
            // screen.
            if (jsonOBJ.getString("Status").equalsIgnoreCase("1"))
            {
              
              userId = jsonOBJ.getString("UserID");
              VCode = jsonOBJ.getString("VCode");
              Name = jsonOBJ.getString("Name");
              Email = jsonOBJ.getString("Email");
              usertype = jsonOBJ.getString("UserType");
              
              // A name returned as the literal text "null" is stored as an empty string, and
              // status is reset to "0" in the same commit.
              if (Name == null | Name.equals("null")) {
                
                Name = "";
                prefsEditor.putString("status", "0");
              }// if
              
              MobileNumber = edtmobile.getText().toString();
              // Only UserID and VCode are trimmed; the other fields are stored exactly as
              // returned.
              prefsEditor.putString("UserID", userId.trim());
              prefsEditor.putString("VCode", VCode.trim());
              prefsEditor.putString("Name", Name);
              prefsEditor.putString("Email", Email);
              prefsEditor.putString("usertypename", usertype);
              prefsEditor.putString("MobileNumber", MobileNumber);
              // The user type goes under both "usertypename" and "UserType", so readers of either
              // key get the same value.
              prefsEditor.putString("UserType", usertype);
              prefsEditor.putString("1", "1");
              prefsEditor.commit();
              registerDeviceWithGCM();
              postInstallation();
              /*
               * open verification activity
               */
              Intent in = new Intent(getApplicationContext(), VerificationActivity.class);
              in.putExtra("MOB", edtmobile.getText().toString());
              startActivity(in);
            }// status1
            
          } catch (Exception e)
          {
            // A malformed body or a missing key such as "VCode" makes getString throw, which lands
            // here with the server-problem toast.
            Util.toast(context, getResources().getString(R.string.server_problem));
            try
            {
              throw new Log4j(getClass().getEnclosingClass().getName(),
                  NewHomeActivity.this, e.getMessage());
            } catch (Log4j e1) {
              
            }// log4j
          }// catch
        }
        
      } else
      {
        
        Util.toast(context, getResources().getString(R.string.invalid_response));
      }
      
    }// onComplete
  };// OnCompleteListener
    
  private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      intent.getExtras().getString("message");
    }
  };
  
  /**
   * checkDevice and checkManifest throw when the device or manifest cannot use GCM; every such
   * failure ends in the not-supported toast.
   */
  private void registerDeviceWithGCM()
  {
    try
    {
      GCMRegistrar.checkDevice(this);
      GCMRegistrar.unregister(this);
      GCMRegistrar.checkManifest(this);
      /* To get a registration ID for the current device */
      final String regId = GCMRegistrar.getRegistrationId(this);
      // An empty registration ID means the device has none yet, so a new registration is requested
      // from GCM.
      if (regId.equals(""))
      {
        GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        String regeId = GCMRegistrar.getRegistrationId(this);
        Log.d("GCM new registration : regId", regeId);
      } else
      {
        if (GCMRegistrar.isRegisteredOnServer(this))
        {
          GCMRegistrar.getRegistrationId(this);
        } else
        {
          /* Register device with GCM */
          RegisterDeviceWithGCM.registerDevice(this, regId);
        }// else
      }
      /* end of get registration ID */
    } catch (Exception e)
    {
      Util.toast(getApplicationContext(), getResources().getString(R.string.gcm_notsupport));
    }
  }// registerDeviceWithGCM
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Both the splash screen and the country picker use request code 0. The splash screen sets
    // no result (data is null); from the picker the first entry of the "Country" array is shown.
    if (requestCode == 0 && data != null)
    {
      String[] arrCountries = data.getExtras().getStringArray("Country");
      edtcountry.setText(arrCountries[0]);
      
    }
  }// onActivityResult
  
  private void copyRights()
  {
    final Dialog dialog = new Dialog(this);
    final View view =
        ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.copy_rights_dialog, null);
    Button ok = (Button) view.findViewById(R.id.ok_copy_rights_button);
    ok.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    // As in onCreate, the title feature is requested before the dialog's content view is set.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(view);
    dialog.show();
  }// copyRights
  
  /**
   * To share the post installation data
   */
  OnCompleteListener onCompleteListener = new OnCompleteListener() {
    
    @Override
    public void onComplete(String Response) {
      
    }
  };
  
  /**
   * Sends IMEI, app version name, device model, manufacturer and OS release as multipart fields to
   * the installations URL.
   */
  private void postInstallation()
  {
    MultipartEntity entity = null;
    try {
      PackageInfo pInfo =
          getApplication().getPackageManager().getPackageInfo(
              getApplicationContext().getPackageName(), 0);
      entity = new MultipartEntity();
      entity.addPart("IMEI", new StringBody(Util.getDeviceIMEI(this)));
      entity.addPart("VersionNo", new StringBody(pInfo.versionName));
      entity.addPart("Model", new StringBody(android.os.Build.MODEL));
      entity.addPart("Manufacturer", new StringBody(android.os.Build.MANUFACTURER));
      entity.addPart("OSversion", new StringBody(android.os.Build.VERSION.RELEASE));
      
      CreateAsyncHandler handler =
          new CreateAsyncHandler(this, onCompleteListener, entity,
              Util.URL_POST_INSTALLATIONS, true);
      handler.execute();
    } catch (Exception e)
    {
      try
      {
        String Message = e.getMessage();
        String ClassName = getClass().getSimpleName();
        
        // The failure is logged only when both the exception message and the class name are
        // present; otherwise it is dropped silently.
        if (Message != null && ClassName != null) {
          throw new Log4j(ClassName, this, "EXCEPTION NAME" + Message);
        }
      } catch (Log4j e1)
      {
        
      }
    }
    
  }// postInstallation
  
}// class
