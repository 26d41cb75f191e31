/*
 * Shows a group's header (name, description, admin names, logo) and its member list, and lets a
 * group admin add members through a contact picker or remove non-admin members by tapping them.
 * onCreate loads members from the local database into RecyclerContactsAdapter and reveals the add
 * and edit buttons only for admins. Picks come back to onActivityResult under request code 100,
 * are confirmed in a dialog, and run AddDeleteUserTask(true); a confirmed tap runs
 * AddDeleteUserTask(false). The task sends one multipart PUT, then mirrors the server's answer in
 * tblGroupMembers, logs a group message, and refreshes the adapter on the UI thread.
 */
package com.renrinex.croplense;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrinex.contacts.ContactData;
import com.renrinex.contacts.picker.Contact;
import com.renrinex.contacts.picker.ContactManager;
import com.renrinex.croplense.adapters.RecyclerContactsAdapter;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.groups.GroupMemberModel;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.MLRoundedImageView;
import com.renrinex.croplense.utils.Util;
import com.renrinex.fab.utils.RecyclerItemClickListener;
import com.renrinex.homepage.CropLenseHomePageActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GroupAdminEdit extends AppCompatActivity {

	DataBaseHandler dBh;

	AppBarLayout appBarLayout;
	FloatingActionButton editFAB, addFAB;
	Toolbar mToolbar;
	ImageView group_logo2;
	TextView groupName2TV;
	ImageView bakButton;
	TextView group_adminTV;
	ImageView moreBtn;
	
	RecyclerView recyclerView;
	LinearLayoutManager mLayoutManager;

	CollapsingToolbarLayout collapsing_toolbar;
	TextView groupNameTV;

	TextView group_descTV;

	MLRoundedImageView group_logo;

	String groupName;

	String groupDescription;

	boolean groupType;

	String groupId;

	String groupLogo;
	ArrayList<ContactData> groupMembers;
	SharedPreferences appSharedPrefs;

	int theme_color = Color.BLUE;

	String UserId;

	String groupAdmins;
	LinearLayout theme_lay;
	LinearLayout theme_lay2;
	int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * Chooses between fading the compact toolbar with a property animation and simply toggling its
	 * visibility.
	 */
	boolean is_Version_AboveRequired;

	/**
	 * Comma-joined phone numbers with a trailing comma, e.g. "111,222,". It is passed to the
	 * picker as the already-selected set, and after a pick it carries the numbers sent as
	 * AddUserIds.
	 */
	String selectedDataTxt = "";
	String selectedNames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupadminedit);
		
		// View.animate() exists from HONEYCOMB_MR1 (API 12) on, so older devices take the
		// visibility branch in the offset listener.
		is_Version_AboveRequired = currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;

		appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		dBh = new DataBaseHandler(getApplicationContext());
		
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setHasFixedSize(true);

		groupId = getIntent().getStringExtra("GROUP_ID");
		groupName = getIntent().getStringExtra("GROUP_NAME");
		groupDescription = getIntent().getStringExtra("GROUP_DESC");
		groupType = getIntent().getBooleanExtra("GROUP_TYPE", false);
		groupLogo = getIntent().getStringExtra("GROUP_LOGO");

		// Members must be loaded before the adapter is built, because the adapter is constructed
		// around this list.
		groupMembers = dBh
				.getGroupMembersInfoUsingContactData(InflateQuries
				.getGroupMembersInfo(groupId));
		
		cropLenseContactsAdapter = new RecyclerContactsAdapter(
				this,groupMembers,
				getApplicationContext());
		cropLenseContactsAdapter.setAdminContacts(true);

		recyclerView.setAdapter(cropLenseContactsAdapter);
		recyclerView.setVisibility(View.VISIBLE);

		appSharedPrefs = getApplicationContext().getSharedPreferences("croplens",
				Context.MODE_PRIVATE);
		// Falls back to blue when no color has been stored; the value tints the buttons and the
		// header built in initToolbar.
		theme_color = appSharedPrefs.getInt("FLOATING_COLOR", Color.BLUE);

		UserId = appSharedPrefs.getString("UserID", "");

		// Builds a comma-separated list of admin user names for the header. It has to run before
		// initToolbar, which prints it.
		groupAdmins =dBh.getSingleValue("SELECT group_concat(UserName,',') FROM tblGroupMembers WHERE GroupID = " + sqlLiteral(groupId) + " AND IsGroupAdmin = 1");
				
		initToolbar();
		editFAB = (FloatingActionButton) findViewById(R.id.fab2);
		addFAB = (FloatingActionButton) findViewById(R.id.addfab);

		editFAB.setBackgroundTintList(ColorStateList.valueOf(theme_color));
		editFAB.setBackgroundColor(theme_color);

		addFAB.setBackgroundTintList(ColorStateList.valueOf(theme_color));
		addFAB.setBackgroundColor(theme_color);

		editFAB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent(GroupAdminEdit.this,
						AddNewGroupActivity.class);
				in.putExtra("ACTION", "EDIT");
				in.putExtra("GROUP_ID",
						getIntent().getStringExtra("GROUP_ID"));
				in.putExtra("GROUP_NAME", groupName);
				in.putExtra("GROUP_DESC", groupDescription);
				in.putExtra("GROUP_TYPE", groupType);
				in.putExtra("GROUP_LOGO", groupLogo);
				// The edit screen's result is only checked for the GROUP_EDITED extra in
				// onActivityResult.
				startActivityForResult(in, 123);

			}
		});
		addFAB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent(GroupAdminEdit.this,
						ContactManager.class);
				in.putExtra("SELECTED_CONTACTS", selectedDataTxt);
				in.putExtra("DONT_SHOW", true);
				// Request code 100 is the one onActivityResult treats as a member pick.
				startActivityForResult(in, 100);

			}
		});

		final String query = InflateQuries.checkGroupAdmin(groupId);
		// Both buttons stay hidden unless the current user is an admin of this group.
		editFAB.setVisibility(View.GONE);
		addFAB.setVisibility(View.GONE);
		if (dBh.isAdminUserForGroup(query, UserId)) {
			editFAB.setVisibility(View.VISIBLE);
			addFAB.setVisibility(View.VISIBLE);
		}
		
		recyclerView.addOnItemTouchListener(
				new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemLongPress(View childView, int position) {
					}
					// Admin status is checked again on every tap, and admins themselves can never
					// be chosen for removal. The position indexes the adapter's own list, which
					// shrinks as members are removed.
					@Override public void onItemClick(View childView, final int position, MotionEvent event) {
						// Admins may remove any member who is not an admin
						if (dBh.isAdminUserForGroup(query, UserId)) {
							// Captured as final so the dialog and the task act on the tapped
							// contact even if the list changes meanwhile.
							final ContactData data= cropLenseContactsAdapter.data.get(position);
							if (!cropLenseContactsAdapter.data.get(position).isGroupAdmin()) {

								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {


										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:


											if (Util.isOnline(GroupAdminEdit.this)){

												Util.showProgressDialog(GroupAdminEdit.this);
												final AddDeleteUserTask task = new AddDeleteUserTask(false);
												task.setData(data);
												// The parameters are groupId, admin id, an empty add
												// list, and this member's phone number as the remove
												// list.
												task.execute(groupId, UserId, "", data.getPhoneNmb());

											}else {

												Crouton.makeText(GroupAdminEdit.this, R.string.internet_connection, Style.CONFIRM).show();
											}


											break;

										case DialogInterface.BUTTON_NEGATIVE:


											break;
										}
									}
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(
										GroupAdminEdit.this);
								builder.setMessage("Are you sure you want to Remove "+cropLenseContactsAdapter.data.get(position).getDisplayName()+" ?")
								.setPositiveButton("Yes", dialogClickListener)
								.setNegativeButton("No", dialogClickListener).show();

							}
						}

					}
				})
				);

		// Seeds the picker's preselection from the current members, e.g. numbers 111 and 222 give
		// "111,222,".
		for (ContactData groupMember : groupMembers) {

			selectedDataTxt += groupMember.getPhoneNmb() + ",";
		}

		// With DIRECT set, the picker opens at once, skipping a tap on the add button.
		if (getIntent().getBooleanExtra("DIRECT", false)) {
			Intent in = new Intent(GroupAdminEdit.this,
					ContactManager.class);
			in.putExtra("SELECTED_CONTACTS", selectedDataTxt);
			in.putExtra("DONT_SHOW", true);
			startActivityForResult(in, 100);

		}

	}

	private RecyclerContactsAdapter cropLenseContactsAdapter;

	/**
	 * Turns a value into an SQL literal for string-built queries. Null becomes the keyword NULL.
	 * An optionally negative run of digits passes unquoted, e.g. "42" gives 42 and "-7" gives -7.
	 * Anything else is quoted by DatabaseUtils.sqlEscapeString, e.g. O'Neil gives 'O''Neil'.
	 */
	private static String sqlLiteral(String value) {
		if (value == null) {
			return "NULL";
		}
		if (value.matches("-?\\d+")) {
			return value;
		}
		return DatabaseUtils.sqlEscapeString(value);
	}
	


	/**
	 * One network call per instance. isAdded selects which branch parses the reply: added ids, or
	 * the removed id. data is set only on the remove path, where its display name feeds the toast
	 * and the group message. A progress dialog is shown before execute and dismissed in
	 * onPostExecute.
	 */
	private class AddDeleteUserTask extends AsyncTask<String, Void, String> {

		JSONObject jsonObj;
		String response;
		ContactData data;
		boolean isAdded;

		public AddDeleteUserTask(boolean isAdded) {
			super();

			this.isAdded = isAdded;
		}

		public ContactData getData() {
			return data;
		}

		public void setData(ContactData data) {
			this.data = data;
		}

		/**
		 * Expects exactly four params in the order GroupId, AdminId, AddUserIds, RemoveUserIds.
		 */
		@Override
		protected String doInBackground(String... params) {
			// GroupId ,, AdminId,, AddUserIds,, RemoveUserIds

			MultipartEntity reqEntity = new MultipartEntity();

			try {

				reqEntity.addPart("GroupId", new StringBody(params[0]));
				reqEntity.addPart("AdminId", new StringBody(params[1]));
				reqEntity.addPart("AddUserIds", new StringBody(params[2]));
				reqEntity.addPart("RemoveUserIds", new StringBody(params[3]));

				// If building a part throws, the request is never sent and response stays null, so
				// parsing is skipped.
				response = WebService.getInstance().sendPutRequest(reqEntity,
						Util.CREATE_GROUP);

			} catch (UnsupportedEncodingException e1) {

				e1.printStackTrace();
			}

			if (response != null) {

				try {
					jsonObj = new JSONObject(response);

					// Local tables change only when Status equals "Success", ignoring case; any
					// other reply is returned untouched.
					if (jsonObj.getString("Status").equalsIgnoreCase("Success")) {

						if (isAdded) {

							// The server answers with three parallel comma lists, where index i in
							// each names the same user, e.g. AddUserIds "5,9" with AddUserNames
							// "Ann,Bo". A non-numeric id makes parseInt throw outside the inner
							// try, which the outer catch absorbs, ending the loop.
							String added_users = jsonObj.getString("AddUserIds");
							String added_mobiles = jsonObj.getString("AddMobiles");
							String added_names = jsonObj.getString("AddUserNames");
							String[] addedUsers = added_users.split(",");
							String[] AddMobiles = added_mobiles.split(",");
							final String[] AddUserNames = added_names.split(",");

							for (int i = 0; i < addedUsers.length; i++) {
								GroupMemberModel memberModel = new GroupMemberModel(
										Integer.parseInt(addedUsers[i]),
										Integer.parseInt(groupId), false, "",
										"", true, AddUserNames[i], AddMobiles[i]);

								try {
									dBh.insertGroupMembers(memberModel);
									// Each group message is linked to the newest report shared
									// with this group under ShareTypeId 1.
									String afterReportId = dBh.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "+sqlLiteral(groupId)+"  AND ShareTypeId = 1");
									dBh.insertTblMessage(groupId+"", 	"Admin has added "+ AddUserNames[i]+" to the group", afterReportId);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							// Posts one UI runnable per added user. Each runnable reloads every
							// member from the database into the adapter and shows a toast naming
							// that user.
							for (int i = 0; i < addedUsers.length; i++) {
								final int k = i;

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										groupMembers = dBh
												.getGroupMembersInfoUsingContactData(InflateQuries
														.getGroupMembersInfo(groupId));
										cropLenseContactsAdapter.clear();
										cropLenseContactsAdapter.addAll(groupMembers);
										cropLenseContactsAdapter.notifyDataSetChanged();
										Crouton.makeText(
												GroupAdminEdit.this,
												AddUserNames[k] + " has been added to the "
														+ groupName , Style.CONFIRM)
														.show();

									}
								});

							}

						} else {

							String removed_users = jsonObj.getString("RemoveUserIds");

							String[] removeUsers = removed_users.split(",");
							// Only the first returned id is deleted locally; the remove path sends
							// a single number.
							dBh.execute("DELETE FROM tblGroupMembers"
									+ " WHERE GroupId = " + sqlLiteral(params[0])
									+ " AND UserID  = " + sqlLiteral(removeUsers[0]));
							// Drops the removed number but keeps its comma, e.g. removing 111 from
							// "111,222," leaves ",222,".
							selectedDataTxt = selectedDataTxt.replace(params[3], "");
							runOnUiThread(new Runnable() {
								public void run() {
									Crouton.makeText(
											GroupAdminEdit.this,
											data.getDisplayName()
													+ " has been removed from the "
													+ groupName , Style.CONFIRM)
													.show();
									// The adapter is touched only on the UI thread, since
									// doInBackground runs on a worker thread.
									cropLenseContactsAdapter.remove(data);

								}
							});

							String afterReportId = dBh.getSingleValue("SELECT MAX(ReportId) FROM tblSharedReportDetails WHERE SharedWithID = "+sqlLiteral(groupId)+"  AND ShareTypeId = 1");
							dBh.insertTblMessage(groupId+"", 	"Admin has removed "+data.getDisplayName()+" from the group", afterReportId);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// The raw reply is returned whether or not it parsed, and is only logged.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("RESULT", result + "");

			// Runs on the UI thread for success and failure alike, so the progress dialog is
			// always closed.
			Util.dismissProgressDialog();
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Looks the app bar and toolbar up again, paints the collapsing header and the compact toolbar
	 * with theme_color, and fills both from the group fields. It must run after those fields and
	 * groupAdmins are set in onCreate.
	 */
	private void initToolbar() {


		appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		

		setTitle("");

		collapsing_toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		
		collapsing_toolbar.setContentScrimColor(theme_color);
		theme_lay2 = (LinearLayout) collapsing_toolbar.findViewById(R.id.viewA);
		theme_lay2.setBackgroundColor(theme_color);

		mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

		group_logo = (MLRoundedImageView) collapsing_toolbar
				.findViewById(R.id.group_logo1);
		groupNameTV = (TextView) collapsing_toolbar
				.findViewById(R.id.title);
		group_adminTV = (TextView) collapsing_toolbar
				.findViewById(R.id.groupAdmin);
		group_descTV = (TextView) collapsing_toolbar
				.findViewById(R.id.group_desc);

		groupNameTV.setText(groupName);
		group_descTV.setText(groupDescription);
		groupNameTV.setText(groupName);
		
		theme_lay = (LinearLayout) mToolbar.findViewById(R.id. theme_lay);
		theme_lay.setBackgroundColor(theme_color);

		
		// Appends the comma-joined admin names after the localized label.
		group_adminTV.setText(getResources().getString(R.string.group_admin)+" "+groupAdmins);

		groupName2TV = (TextView) mToolbar.findViewById(R.id.title2);
		group_logo2 = (ImageView) mToolbar.findViewById(R.id.group_logo);
		
		bakButton = (ImageView) mToolbar.findViewById(R.id.backBtn);
		bakButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				// Reopens the group chat with this screen's extras, then finishes this screen.
				Intent in = new Intent(GroupAdminEdit.this,
						GroupChatActivity.class);
				in.putExtras(getIntent());
				startActivity(in);
				finish();
			}
		});
		moreBtn = (ImageView) mToolbar.findViewById(R.id.more);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				appBarLayout.setExpanded(true);
				
			}
		});
		
		groupName2TV.setText(getIntent().getStringExtra("GROUP_NAME"));

		try {

			// Picasso delivers the bitmap to target. The field keeps the callback strongly
			// referenced, since Picasso holds targets weakly.
			Picasso.with(this).load(groupLogo).into(target);
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Show the compact toolbar only when the header is nearly collapsed
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

		    @Override
		    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		    // Shows the compact toolbar once the visible header is under twice its minimum height.
		    // E.g. height 600, offset -400, minimum 112: 200 < 224, so it fades in; at offset
		    // -100, 500 is not below 224, so it fades out.
		    if (  (collapsing_toolbar.getHeight() + verticalOffset) < (2 * ViewCompat.getMinimumHeight(collapsing_toolbar))) {

		    	
		    	if (is_Version_AboveRequired) {
		    		
		    		mToolbar.animate().alpha(1.0f).setDuration(600);
				}else{
					
					mToolbar.setVisibility(View.VISIBLE);
				}
		    	

		    } else {

		    	if (is_Version_AboveRequired) {
		    		
		    		mToolbar.animate().alpha(0.0f).setDuration(600);
		    		
				}else {
					
					mToolbar.setVisibility(View.INVISIBLE);
				}
		    	 
		    }

		    }
		});
		// The screen opens with the header collapsed; the more button expands it.
		appBarLayout.setExpanded(false);
	}

	/**
	 * A loaded logo goes into both the header image and the compact toolbar image. A failure
	 * leaves both unchanged.
	 */
	private Target target = new Target() {
		
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			
		}
		
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			
			group_logo.setImageBitmap(bitmap);
			group_logo2.setImageBitmap(bitmap);
			
		}
		
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful pick is handled. Each picked Contact is copied into a ContactData with
		// just its name and number.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// Adding contacts to the group

			if (data.hasExtra("SELECTED_CONTACTS")) {

				ArrayList<Contact> newcontacts = data
						.getParcelableArrayListExtra("SELECTED_CONTACTS");

				ArrayList<ContactData> contacts = new ArrayList<ContactData>();

				for (int i = 0; i < newcontacts.size(); i++) {

					ContactData cdata = new ContactData();

					cdata.setDisplayName(newcontacts.get(i).getContactName());
					cdata.setPhoneNmb(newcontacts.get(i).getContactNumber());
					contacts.add(cdata);

				}

				if (contacts != null) {
					selectedDataTxt = "";
					selectedNames = "";
					for (ContactData contact : contacts) {

						selectedDataTxt += contact.phoneNmb + ",";
						selectedNames += contact.displayName + ",";
					}

					// Captured as final because selectedDataTxt is rebuilt from the member list
					// further down, before the user answers this dialog.
					final String contacts_Data = selectedDataTxt;
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:

								if (Util.isOnline(GroupAdminEdit.this)) {
									Util.showProgressDialog(GroupAdminEdit.this);
									AddDeleteUserTask addDeleteUserTask = new AddDeleteUserTask(
											true);
									addDeleteUserTask.execute(groupId, UserId,
											contacts_Data, "");
								} else {

									Crouton.makeText(GroupAdminEdit.this,
											R.string.internet_connection, Style.CONFIRM).show();
								}

								break;

							case DialogInterface.BUTTON_NEGATIVE:

								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// The substring drops the trailing comma, e.g. "Ann,Bo," becomes "Ann,Bo".
					builder.setMessage(
							"Are you sure you want to Add "
									+ selectedNames.substring(
											0,
											selectedNames.length() - 1) + " ?")
							.setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener)
							.show();

				}

			}
		}

		// After any result, the preselection is rebuilt from groupMembers, undoing the pick-only
		// list built above.
		selectedDataTxt = "";
		for (ContactData groupMember : groupMembers) {

			selectedDataTxt += groupMember.getPhoneNmb() + ",";
		}

		// A completed group edit returns to the home page, clearing the activities above it.
		if (data!=null && data.getBooleanExtra("GROUP_EDITED", false)) {

			Intent in = new Intent(GroupAdminEdit.this,
					CropLenseHomePageActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
		}
	}

	@Override
	public void onBackPressed() {

		// Same as the toolbar back button: it reopens the group chat with this screen's extras
		// before finishing.
		Intent in = new Intent(GroupAdminEdit.this,
				GroupChatActivity.class);
		in.putExtras(getIntent());
		startActivity(in);
		finish();
		super.onBackPressed();
	}

}
