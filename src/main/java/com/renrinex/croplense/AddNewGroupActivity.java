package com.renrinex.croplense;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.contacts.picker.Contact;
import com.renrinex.contacts.picker.ContactManager;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.groups.GroupMemberModel;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.DateTime;
import com.renrinex.croplense.utils.Util;
import com.renrinex.homepage.BackgroundAlarmService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Creates a group (ACTION "ADD") or edits one (ACTION "EDIT" with GROUP_ID, GROUP_NAME,
 * GROUP_DESC, GROUP_TYPE). A logo picked from the gallery is kept as a file and sent along. A new
 * group is stored at once under a temporary id above 999999999, with the creator as its admin and
 * the picked contacts as members; BackgroundAlarmService then sends it to the server and swaps in
 * the server's id, started at once and again by a repeating alarm while the device is offline.
 * An edit goes to the server first and changes tblGroups after a "Success" reply. Both end with
 * GROUP_CREATED=true (and GROUP_EDITED=true for an edit) in the result.
 */
public class AddNewGroupActivity extends AppCompatActivity {

	/**
	 * Group ids above this are local ones not yet known to the server (see getAllPendingGroups).
	 */
	private static final long LAST_SERVER_GROUP_ID = 999999999L;

	TextView objHeadingTV;
	EditText objNameET;
	EditText objDescET;
	CheckBox objPublicCB;
	TextView objMembersTV;
	Button objAddMembersBtn;
	ImageView objLogoIV;
	Button objLogoBtn;
	/**
	 * The picked logo copied into the app's files, or "" when none was picked.
	 */
	String strLogoPath = "";
	Button objSaveBtn;

	DataBaseHandler objDB;
	SharedPreferences appSharedPrefs;
	String strUserId;
	boolean isEdit;
	String strGroupId;

	/**
	 * The contacts picked so far; only a new group has them.
	 */
	ArrayList<Contact> objMembers = new ArrayList<Contact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_group);

		objHeadingTV = (TextView) findViewById(R.id.tvHeading);
		objNameET = (EditText) findViewById(R.id.etGroupName);
		objDescET = (EditText) findViewById(R.id.etGroupDesc);
		objPublicCB = (CheckBox) findViewById(R.id.cbPublic);
		objMembersTV = (TextView) findViewById(R.id.tvMembers);
		objAddMembersBtn = (Button) findViewById(R.id.btnAddMembers);
		objSaveBtn = (Button) findViewById(R.id.btnSave);
		objLogoIV = (ImageView) findViewById(R.id.ivGroupLogo);
		objLogoBtn = (Button) findViewById(R.id.btnGroupLogo);

		objDB = new DataBaseHandler(getApplicationContext());
		appSharedPrefs = getSharedPreferences("croplens", Context.MODE_PRIVATE);
		strUserId = appSharedPrefs.getString("UserID", "");

		isEdit = "EDIT".equalsIgnoreCase(getIntent().getStringExtra("ACTION"));
		if (isEdit) {
			strGroupId = getIntent().getStringExtra("GROUP_ID");
			objHeadingTV.setText(R.string.group_edit_title);
			objNameET.setText(getIntent().getStringExtra("GROUP_NAME"));
			objDescET.setText(getIntent().getStringExtra("GROUP_DESC"));
			objPublicCB.setChecked(getIntent().getBooleanExtra("GROUP_TYPE", false));
			// Members of an existing group are changed on the group's info screen.
			objMembersTV.setVisibility(View.GONE);
			objAddMembersBtn.setVisibility(View.GONE);
		} else {
			objHeadingTV.setText(R.string.group_create_title);
			showMembers();
		}

		objAddMembersBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(AddNewGroupActivity.this, ContactManager.class);
				in.putExtra("SELECTED_CONTACTS", getMemberNumbers());
				in.putExtra("DONT_SHOW", true);
				startActivityForResult(in, 100);
			}
		});

		objLogoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_GET_CONTENT);
				in.setType("image/*");
				startActivityForResult(in, 101);
			}
		});

		objSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = objNameET.getText().toString().trim();
				if (name.length() == 0) {
					objNameET.setError(getString(R.string.group_name_required));
					return;
				}
				String description = objDescET.getText().toString().trim();
				if (isEdit) {
					if (Util.isOnline(AddNewGroupActivity.this)) {
						Util.showProgressDialog(AddNewGroupActivity.this);
						new EditGroupTask().execute(strGroupId, strUserId, name, description,
								objPublicCB.isChecked() ? "1" : "0");
					} else {
						Crouton.makeText(AddNewGroupActivity.this, R.string.internet_connection,
								Style.ALERT).show();
					}
				} else {
					createGroup(name, description, objPublicCB.isChecked());
				}
			}
		});
	}

	/**
	 * The picked numbers joined with a trailing comma, e.g. "111,222,".
	 */
	private String getMemberNumbers() {
		StringBuilder numbers = new StringBuilder();
		for (Contact contact : objMembers) {
			numbers.append(contact.getContactNumber()).append(",");
		}
		return numbers.toString();
	}

	private void showMembers() {
		if (objMembers.isEmpty()) {
			objMembersTV.setText(R.string.group_members_none);
			return;
		}
		StringBuilder names = new StringBuilder();
		for (Contact contact : objMembers) {
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(contact.getContactName());
		}
		objMembersTV.setText(getString(R.string.group_members_list, names.toString()));
	}

	/**
	 * Stores the new group under the next free local id, the creator as admin and the picked
	 * contacts as members, then has BackgroundAlarmService send it.
	 */
	private void createGroup(String name, String description, boolean isPublic) {
		long groupId = objDB.getNextId("tblGroups", "GroupID");
		if (groupId <= LAST_SERVER_GROUP_ID) {
			groupId = LAST_SERVER_GROUP_ID + 1;
		}
		try {
			int userId = Integer.parseInt(strUserId);
			GroupModel model = new GroupModel(String.valueOf(groupId), name, description, strLogoPath,
					isPublic, getMemberNumbers());
			model.setLogoThumb("");
			objDB.insertGroupDetails(model, strUserId);
			// The creator must be an admin member, or the group list does not show the group.
			objDB.insertGroupMembers(new GroupMemberModel(userId, (int) groupId,
					true, DateTime.getDateAndTime(), "", true, appSharedPrefs.getString("Name", ""),
					appSharedPrefs.getString("Mobilenumber", "")));
			if (!objMembers.isEmpty()) {
				objDB.insertGroupMembersMapping(String.valueOf(groupId), getMemberNumbers(), strUserId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crouton.makeText(this, R.string.group_not_saved, Style.ALERT).show();
			return;
		}
		startService(new Intent(this, BackgroundAlarmService.class));
		// Offline the service sends nothing, so an alarm starts it again until the network is back.
		PendingIntent resend = PendingIntent.getService(this, 0, new Intent(this, BackgroundAlarmService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, resend);

		Intent result = new Intent();
		result.putExtra("GROUP_CREATED", true);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			ArrayList<Contact> picked = data.getParcelableArrayListExtra("SELECTED_CONTACTS");
			if (picked != null) {
				objMembers.addAll(picked);
			}
			showMembers();
		} else if (requestCode == 101 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			File logo = new File(getFilesDir(), "group_logo_" + System.currentTimeMillis() + ".jpg");
			try {
				InputStream input = getContentResolver().openInputStream(data.getData());
				OutputStream output = new FileOutputStream(logo);
				try {
					IOUtils.copy(input, output);
				} finally {
					output.close();
					input.close();
				}
				strLogoPath = logo.getAbsolutePath();
				objLogoIV.setImageBitmap(BitmapFactory.decodeFile(strLogoPath));
			} catch (Exception e) {
				e.printStackTrace();
				logo.delete();
			}
		}
	}

	/**
	 * PUT of the new name, description and type to the group; params are GroupId, AdminId,
	 * GroupName, GroupDescription and GroupType ("1" public), plus the picked logo as image1. On
	 * "Success" the local row follows, with the logo's LogoImage and LogoThumb from the reply,
	 * and the screen closes with GROUP_EDITED.
	 */
	private class EditGroupTask extends AsyncTask<String, Void, String> {

		String response;
		boolean isSuccess = false;

		@Override
		protected String doInBackground(String... params) {
			MultipartEntity reqEntity = new MultipartEntity();
			try {
				reqEntity.addPart("GroupId", new StringBody(params[0]));
				reqEntity.addPart("AdminId", new StringBody(params[1]));
				reqEntity.addPart("GroupName", new StringBody(params[2], Charset.forName("UTF-8")));
				reqEntity.addPart("GroupDescription", new StringBody(params[3], Charset.forName("UTF-8")));
				reqEntity.addPart("GroupType", new StringBody(params[4]));
				reqEntity.addPart("AddUserIds", new StringBody(""));
				reqEntity.addPart("RemoveUserIds", new StringBody(""));
				if (strLogoPath.length() > 0) {
					reqEntity.addPart("image1", new FileBody(new File(strLogoPath)));
				}
				response = WebService.getInstance().sendPutRequest(reqEntity, Util.CREATE_GROUP);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (response != null) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.getString("Status").equalsIgnoreCase("Success")) {
						ContentValues CV = new ContentValues();
						if (strLogoPath.length() > 0) {
							CV.put("GroupLogo", jsonObj.getString("LogoImage"));
							CV.put("LogoThumb", jsonObj.getString("LogoThumb"));
						}
						CV.put("GroupName", params[2]);
						CV.put("GroupDescription", params[3]);
						CV.put("GroupType", "1".equals(params[4]));
						try {
							SQLiteDatabase db = DataBaseHandler.openDataBase();
							db.update("tblGroups", CV, "GroupID = ?", new String[] { params[0] });
						} finally {
							DataBaseHandler.closedatabase();
						}
						isSuccess = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("RESULT", String.valueOf(result));
			Util.dismissProgressDialog();
			if (isSuccess) {
				appSharedPrefs.edit().putBoolean("REFRESH_GROUP", true).commit();
				Intent data = new Intent();
				data.putExtra("GROUP_CREATED", true);
				data.putExtra("GROUP_EDITED", true);
				setResult(RESULT_OK, data);
				finish();
			} else {
				Crouton.makeText(AddNewGroupActivity.this, R.string.group_not_saved, Style.ALERT)
						.show();
			}
			super.onPostExecute(result);
		}
	}
}
