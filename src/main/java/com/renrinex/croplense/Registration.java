/*
 * Runs the registration form where a user enters a name and email, picks a user type and, for type
 * "1" or "Expert", ticks groups, then sends the profile to the server. onCreate records the page
 * in the "croplens" preferences, wires the views in initailize, then prefills them from saved
 * preferences and the local database in checkExsistDetails. Touching the user-type field opens
 * NewUserType_selection, and onActivityResult stores the chosen name and id. The finish button
 * validates the form through checkScientist, then sendDatatoServer posts a multipart request
 * asynchronously. onCompleteListener saves the fields locally once the server reports State "1".
 * Group selections are read from the separate "group" preferences, keyed by each group's id.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renrinex.croplense.adapters.UserGroupAdapter;
import com.renrinex.croplense.async.CreateAsyncHandler;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.serialization.MyGroupModel;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class Registration extends Activity implements View.OnClickListener 
{
	private ListView 							usergroup;
	private EditText 							edtemail,edtname,edtusertype;

	private Button 								tvfinish,back;

	private InputMethodManager 					imm;

	/**
	 * Group rows built by getUserGroup; the list adapter, checkScientist and sendDatatoServer all
	 * read this same list.
	 */
	private ArrayList<MyGroupModel> 			holder;

	private SharedPreferences 					preferences;

	private DataBaseHandler 					objdataBase;
	/**
	 * Comma-joined ids of the selected groups, rebuilt on every send and stored under "Expert"
	 * after a successful reply.
	 */
	private String 								expertGroupIds="";
	private String ISEXPERT="";

	/**
	 * userTypeId is set by checkExsistDetails or by the picker result and must be non-null before
	 * sendDatatoServer runs.
	 */
	private String 								userTypeId,resp;
	/**
	 * Reads the language id from "croplens", falling back to "1".
	 */
	private String useLanguageID() 			  
	{                                                                                                                                                   
		preferences=getApplicationContext().getSharedPreferences("croplens",MODE_PRIVATE); 
		return preferences.getString("LANG_ID", "1");                                              

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration);

		preferences=getApplicationContext().getSharedPreferences("croplens",MODE_PRIVATE);
		preferences.edit().putString("WHICH_PAGE","REGISTRATION").commit();

		// initailize must run first because checkExsistDetails writes into the views it looks up.
		initailize();
		checkExsistDetails();
		// In edit mode the back button appears and the user type is locked, so only name, email
		// and groups can change.
		if(ApplicationConstants.EDIT_PAGE_STATE.equals("YES"))
		{
			back.setVisibility(View.VISIBLE);
			edtusertype.setEnabled(false);
			edtusertype.setClickable(false);
		}
	}
	private void initailize() 
	{
		back = (Button) findViewById(R.id.back_reg_two);
		edtemail = (EditText) findViewById(R.id.edt_mail);
		edtname = (EditText) findViewById(R.id.edt_name);
		edtusertype = (EditText) findViewById(R.id.edt_usertype);
		tvfinish = (Button)findViewById(R.id.nextpr_layout_regitwo);
		usergroup = (ListView) findViewById(R.id.listView_groupselection);
		// Hidden until the user type is "1" or "Expert", as decided in checkExsistDetails or
		// onActivityResult.
		usergroup.setVisibility(View.GONE);
		edtusertype.setOnClickListener(this);


		objdataBase = new DataBaseHandler(getApplicationContext());

		tvfinish.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// The checks run in order, name first and then user type, so only the first
				// failing field is flagged.
				if(edtname.getText().toString().trim().length()==0)
				{
					edtname.setError(getResources().getString(R.string.err_enter_name));
				}
				else if(edtusertype.getText().toString().trim().length()==0)
				{
					edtusertype.setError(getResources().getString(R.string.err_select_usertype));
				}
				else if(edtusertype.getText().toString().trim().length()>0)
				{
					// Any positive value means the choice is acceptable: 10 for non-"1" types,
					// otherwise the 1-based position of the last ticked group, and 0 when type "1"
					// has none ticked.
					if(checkScientist()>0)
					{

						try
						{
							// The database version update runs before the send; if it fails, the
							// trace is printed and the send still goes ahead.
							objdataBase=new DataBaseHandler(Registration.this);
							objdataBase.execute(InflateQuries.updatedbVersion);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						sendDatatoServer();
					}
					else
					{
						
						Util.toast(getApplicationContext(), getResources().getString(R.string.plesae_select_gropup));
					}
				}

			}
		});
		edtusertype.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(Util.isOnline(Registration.this))
				{
					// The picker opens only on ACTION_DOWN, so a single tap starts one activity
					// rather than one per touch event.
					if (event.getAction() == MotionEvent.ACTION_DOWN) 
					{
						startActivityForResult(new Intent(getApplicationContext(),NewUserType_selection.class),0);
						overridePendingTransition(R.anim.righttoleftanimation,R.anim.lefttorightanimation);
					}
				}
				else
				{
					
					Util.toast(Registration.this, getResources().getString(R.string.internet_connection));
				}
				// Returning false leaves the event unconsumed, so the view's normal touch and
				// click handling still runs.
				return false;
			}

		});


		back.setOnClickListener(this);

		try
		{
			// holder must be filled before the adapter is built; if an exception escapes, the list
			// is left without an adapter and no message is shown.
			getUserGroup();
			if(ApplicationConstants.EDIT_PAGE_STATE.equals("YES"))
			{
				UserGroupAdapter group = new UserGroupAdapter(this,holder);
				usergroup.setAdapter(group);
			}
			else
			{
				UserGroupAdapter group = new UserGroupAdapter(this,holder);
				usergroup.setAdapter(group);
			}
		}
		catch(Exception e)
		{

		}

	}
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.back_reg_two:
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the user-type picker. Its "usertype" extra needs at least two entries: [0]
		// the display name, [1] the type id. The picker sets no result when it closes offline or
		// on back, so data is null then.
		if (requestCode == 0 && data != null) 
		{  
			String s[] = data.getExtras().getStringArray("usertype");
			edtusertype.setText(s[0]);
			ISEXPERT=s[0];
			userTypeId=s[1];

			// The non-short-circuit | evaluates both tests; either the name "Expert" or the id "1"
			// reveals the group list.
			if((s[0].trim().equalsIgnoreCase("Expert"))|(s[1].trim().equalsIgnoreCase("1")))
			{
				usergroup.setVisibility(View.VISIBLE);
			}
			else
			{
				usergroup.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Swallow the back key; every other key is left unhandled
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{	
			return true;
		} else
		{
			return false;
		}
	}
	/**
	 * Receives the server reply from CreateAsyncHandler. A null reply shows the connection toast,
	 * and any State other than "1" does nothing.
	 */
	OnCompleteListener onCompleteListener = new OnCompleteListener() 
	{
		@Override
		public void onComplete(String Response) 
		{
			try 
			{
				if (Response == null) 
				{
					Util.toast(Registration.this,getResources().getString(R.string.internet_connection));
				}
				else 
				{    

					JSONObject jsonObject = new JSONObject(Response);
					// Only State "1" persists the form; the saved values are later read back by
					// checkExsistDetails.
					if((jsonObject.getString("State").equalsIgnoreCase("1")))
					{
						SharedPreferences.Editor prefsEditor = preferences.edit();
						prefsEditor.putString("Email", ""+edtemail.getText().toString().trim());
						prefsEditor.putString("Name", ""+edtname.getText().toString().trim());
						prefsEditor.putString("UserType", userTypeId);
						prefsEditor.putString("usertypename",""+edtusertype.getText().toString().trim());
						prefsEditor.putString("Expert",expertGroupIds);
						prefsEditor.putString("sycntime","20");
						prefsEditor.commit();

						// In edit mode the screen just closes; otherwise it also starts
						// StartApplication.
						if(ApplicationConstants.EDIT_PAGE_STATE.equals("YES"))
						{
							finish();
						}
						else
						{
							finish();
							startActivity(new Intent(getApplicationContext(), StartApplication.class));
							overridePendingTransition(R.anim.righttoleftanimation,R.anim.lefttorightanimation);
						}
					}
				}
			}
			catch (Exception ex) 
			{
				
				// Any parse failure, including a missing "State" key, lands here.
				Util.toast(Registration.this,getResources().getString(R.string.invalid_response));
				/**
				 * Writing to Log File
				 */
				try 
				{
					String ExceptionMessage=ex.getMessage();
					String ClassName=getClass().getSimpleName();
					if(ExceptionMessage !=null && ClassName!=null)
					{
						// The Log4j object is thrown and caught right below, so nothing
						// propagates; this happens only when the exception has a message.
						throw new Log4j(ClassName, Registration.this, "Exception Name"+ExceptionMessage);
					}

				} 
				catch (Log4j e) 
				{

				}

			}

		}
	};

	/**
	 * Sends the registration in the background. userTypeId must already be set by checkExsistDetails
	 * or the picker. A group counts as selected when the "group" preferences hold a non-empty
	 * value under its id; with groups 3 and 7 selected, expertGroupIds becomes "3,7,", then "3,7".
	 */
	private String sendDatatoServer()
	{
		SharedPreferences sharedPreferences=getSharedPreferences("group", MODE_PRIVATE);
		expertGroupIds="";
		if(userTypeId.equalsIgnoreCase("1"))
		{
			for(int i=0;i<holder.size();i++)
			{
				if(!sharedPreferences.getString(holder.get(i).getId(), "").equals(""))
				{
					expertGroupIds=expertGroupIds+holder.get(i).getGropid()+",";
				}
			}
			// Trailing-comma trim; skipped when no group is ticked, leaving an empty ExpertGroup
			// part.
			if (expertGroupIds.length() != 0) 
			{
				expertGroupIds = expertGroupIds.substring(0, expertGroupIds.length() - 1);
			}
		}
		if (Util.isOnline(Registration.this)) 
		{
			imm=(InputMethodManager)Registration.this.getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden for each field, since any of them may hold focus when finish
			// is tapped.
			imm.hideSoftInputFromWindow(edtemail.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(edtname.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(edtusertype.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(usergroup.getWindowToken(), 0);

			try
			{

				MultipartEntity objEntity = new MultipartEntity();
				objEntity.addPart("UserId", new StringBody(preferences.getString("UserID", "")));
				objEntity.addPart("Email", new StringBody(edtemail.getText().toString().trim(), Charset.forName("UTF-8")));
				objEntity.addPart("UserTypeID", new StringBody(userTypeId));
				objEntity.addPart("ExpertGroup", new StringBody(expertGroupIds));
				objEntity.addPart("Name", new StringBody(edtname.getText().toString().trim(), Charset.forName("UTF-8")));


				// The reply arrives later in onCompleteListener. If building the entity throws,
				// nothing is sent and no message is shown.
				CreateAsyncHandler createAsyncHandler = new CreateAsyncHandler(Registration.this,onCompleteListener,objEntity,Util.URL_POST_UPDATE_USER_REGISTRATION, true);
				createAsyncHandler.execute();
			}
			catch (Exception e) 
			{
			}
		}
		else 
		{
			Util.toast(Registration.this, getResources().getString(R.string.internet_connection));
		}
		return resp;
	}

	private void checkExsistDetails()
	{
		try
		{
			edtname	.setText(preferences.getString("Name", ""));
			edtemail.setText(preferences.getString("Email", ""));
			// Looks up the display name of the saved user type in the saved language; an empty
			// result leaves the field editable.
			String  UserTypeavalable=DataBaseHandler.getTypeBasedOnID(InflateQuries.getUserTypebasedonUserId(preferences.getString("UserType", ""),preferences.getString("LANG_ID", "1")));
			if (UserTypeavalable.equalsIgnoreCase("")) 
			{
				edtusertype.setVisibility(View.VISIBLE);
			}
			else
			{
				edtusertype.setText(""+UserTypeavalable);
				// A known saved type is locked so an existing user cannot change it here.
				edtusertype.setClickable(false);
				edtusertype.setEnabled(false);
			}
			// Type "1" always shows the group list and forces userTypeId to "1".
			if(preferences.getString("UserType", "").equalsIgnoreCase("1"))
			{

				usergroup.setVisibility(View.VISIBLE);

				userTypeId="1";
			}
			else
			{
				userTypeId=preferences.getString("UserType", "");
				usergroup.setVisibility(View.GONE);
			}
		}
		catch(Exception ex)
		{
			/**
			 * Writing to Log File
			 */
			try 
			{
				String ExceptionMessage=ex.getMessage();
				String ClassName=getClass().getSimpleName();
				if(ExceptionMessage !=null && ClassName!=null)
				{
					throw new Log4j(ClassName, Registration.this, "Exception Name"+ExceptionMessage);
				}

			} 
			catch (Log4j e) 
			{

			}


		}
	}
	private ArrayList<MyGroupModel> getUserGroup() 
	{
		holder = new ArrayList<MyGroupModel>();
		Cursor usertypescursor = null;
		try 
		{
			// Columns read below: 0 is the group name, 1 is the group id.
			usertypescursor = DataBaseHandler.getdata(InflateQuries.getGroupDetails(preferences.getString("LANG_ID", "1")));
			if (usertypescursor != null)
			{
				if (usertypescursor.moveToFirst())
				{
					do{
						MyGroupModel objGroup = new MyGroupModel();
						// Rows whose id is "5" are left out of the list.
						if(!usertypescursor.getString(1).equalsIgnoreCase("5"))
						{
							objGroup.setName(usertypescursor.getString(0));
							objGroup.setGropid(usertypescursor.getInt(1));
							// The id is kept both as an int and as a string; the string is the key
							// looked up in the "group" preferences.
							objGroup.setId(""+usertypescursor.getInt(1));
							holder.add(objGroup);
						}
					} while (usertypescursor.moveToNext());
				}
			}
		} 
		catch (Exception ex)
		{
			/**
			 * Writing to Log File
			 */
			try 
			{
				String ExceptionMessage=ex.getMessage();
				String ClassName=getClass().getSimpleName();
				if(ExceptionMessage !=null && ClassName!=null)
				{
					throw new Log4j(ClassName, Registration.this, "Exception Name"+ExceptionMessage);
				}

			} 
			catch (Log4j e) 
			{

			}

		}
		finally
		{
			if (usertypescursor != null) 
			{
				usertypescursor.close();
			}
			// The cursor and the shared database are closed even on failure, so holder may then
			// hold only the rows read before the error.
			DataBaseHandler.closedatabase();
		}
		return holder;
	}
	private int checkScientist()
	{
		int j=0;
		DataBaseHandler objDataBaseHandler = new DataBaseHandler(Registration.this);
		// Expert-type detection here uses the database mapping of the displayed type name, not
		// userTypeId.
		if(objDataBaseHandler.chekSelectedUserType(edtusertype.getText().toString()).equalsIgnoreCase("1"))
		{
			SharedPreferences sharedPreferences=getSharedPreferences("group", MODE_PRIVATE);
			if(holder!=null)
			{
				for(int i=0;i<holder.size();i++)
				{
					if(!sharedPreferences.getString(holder.get(i).getId(), "").equals(""))
					{
						// j ends as the position of the last ticked group plus one; with groups at
						// positions 0 and 2 ticked, j is 3.
						j=i+1;
					}
				}
			}
		}
		else
		{
			j=10;
		}

		return j;
	}

}
