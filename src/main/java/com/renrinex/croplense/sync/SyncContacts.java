/*
 * Screen that lets the user pick phone contacts and share them with the server. onCreate wires the
 * views and starts a background load of the contacts, and contactsListener builds the adapter once
 * they arrive. The selection lives in Util.contactSyncDetails, which ContactsAdapter also uses,
 * and the select-all controls replace that list as a whole. Sharing turns the selection into a
 * JSON array and posts it. A non-null reply, like the back button, stores contactSynctime in the
 * "croplens" preferences and closes the screen.
 */
package com.renrinex.croplense.sync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.async.CreateAsyncHandler;
import com.renrinex.croplense.async.CreateContactAsyncHandler;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.async.OnContactsFetchListener;
import com.renrinex.croplense.serialization.PhoneContactModel;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class SyncContacts extends Activity {
	private ListView lvContacts;
	private TextView back, shareApp, selectAllTV;
	private CheckBox selectAll;
	private LinearLayout layout;
	private ContactsAdapter adapterContacts;
	private ArrayList<PhoneContactModel> models;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refer_contact_sync);
		lvContacts = (ListView) findViewById(R.id.lvContacts);
		back = (TextView) findViewById(R.id.sync_not_now_id);
		shareApp = (TextView) findViewById(R.id.share_app_contac_sync);
		layout = (LinearLayout) findViewById(R.id.select_all_share);
		selectAllTV = (TextView) findViewById(R.id.select_all_lable);
		// Tapping the label does not toggle the checkbox; it reapplies the box's current state,
		// which discards any single ticks made since.
		selectAllTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				chnageDataSet();
			}
		});
		selectAll = (CheckBox) findViewById(R.id.selectall_chekbox);

		selectAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						chnageDataSet();

					}
				});

		// Like the label, this reapplies the select-all box's current state without toggling it.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				chnageDataSet();

			}
		});

		// The same "croplens" file is read here and written by back and by shareListener.
		preferences = getApplicationContext().getSharedPreferences(
				"croplens", Context.MODE_PRIVATE);

		shareApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Only the selection is read, not the full list, so with nothing ticked an
					// empty array "[]" is posted.
					Log.d("Count is crzy", Util.contactSyncDetails.size() + "");
					JSONObject object;
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < Util.contactSyncDetails.size(); i++) {
						object = new JSONObject();
						// The user id comes from the "UserID" preference, or "" when it is unset,
						// and the same value is sent as CreatedBy and UpdatedBy.
						object.put("UserId",
								preferences.getString("UserID", ""));
						object.put("MobileNumber",
								Util.contactSyncDetails.get(i).getNumber()
										.toString());
						object.put("ContactName",
								Util.contactSyncDetails.get(i).getName()
										.toString());
						// These five fields are sent as the literal text "null", not as JSON null.
						object.put("EmailId", "null");
						object.put("ContactImage", "null");
						object.put("PhoneNumber", "null");
						object.put("PhoneNumber1", "null");
						object.put("PhoneNumber2", "null");
						object.put("CreatedBy",
								preferences.getString("UserID", ""));
						// Timestamps are epoch milliseconds sent as strings and read once per
						// contact, so two entries can differ slightly.
						object.put("CreatedDate",
								System.currentTimeMillis() + "");
						object.put("UpdatedBy",
								preferences.getString("UserID", "") + "");
						object.put("UpdatedDate",
								System.currentTimeMillis() + "");
						jsonArray.put(object);
					}
					Log.d("Json Content data", jsonArray.toString());

					MultipartEntity entity = new MultipartEntity();
					// The whole array travels as one text part named "ContactsList"; two ticked
					// contacts, for example, give a two-element array.
					entity.addPart("ContactsList",
							new StringBody(jsonArray.toString()));
					CreateAsyncHandler handler = new CreateAsyncHandler(
							SyncContacts.this, shareListener, entity,
							Util.URL_CONTAC_SYNC, true);
					handler.execute();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences preferens = getApplicationContext()
						.getSharedPreferences("croplens", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferens.edit();
				// Leaving through back stores the same key as a successful share, so both ways out
				// update the sync time.
				editor.putLong("contactSynctime", System.currentTimeMillis());
				editor.commit();
				finish();

			}

		});
		// Contacts load asynchronously, so models and adapterContacts stay null until contactsListener
		// runs.
		CreateContactAsyncHandler handler = new CreateContactAsyncHandler(
				this, contactsListener, lvContacts);
		handler.execute();

	}

	/**
	 * Expects the contacts to have loaded, since models and adapterContacts are set only in
	 * contactsListener. Resets the selection to all contacts or none, then redraws so the row checkboxes
	 * follow.
	 */
	protected void chnageDataSet() {
		if (selectAll.isChecked()) {
			Util.isSelect = true;

			// Copy so that unchecking a contact does not remove it from the list itself
			Util.contactSyncDetails = new ArrayList<PhoneContactModel>(models);
			adapterContacts.notifyDataSetChanged();
		} else {

			// Unchecking empties the whole selection, including contacts that were ticked one by
			// one.
			Util.contactSyncDetails = new ArrayList<PhoneContactModel>();
			Util.isSelect = false;
			adapterContacts.notifyDataSetChanged();

		}

	}

	OnContactsFetchListener contactsListener = new OnContactsFetchListener() {

		@Override
		public void onContactsReadListener(ArrayList<PhoneContactModel> result) {
			// models keeps the loaded list so that select-all can copy it later.
			models = result;

			adapterContacts = new ContactsAdapter(SyncContacts.this, result);
			lvContacts.setAdapter(adapterContacts);

		}
	};

	OnCompleteListener shareListener = new OnCompleteListener() {

		@Override
		public void onComplete(String Response) {
			Log.d("Response", Response + "");
			// A null response leaves the screen open, shows no message and leaves the stored sync
			// time unchanged.
			if (Response != null) {

				SharedPreferences preferens = getApplicationContext()
						.getSharedPreferences("croplens", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferens.edit();
				editor.putLong("contactSynctime", System.currentTimeMillis());
				editor.commit();
				finish();

				// The toast is shown after finish(), which only schedules the close, so the
				// activity is still a usable context here.
				Util.toast(
						SyncContacts.this,
						getResources().getString(
								R.string.contacts_shared_successfully));

			}

		}
	};
}
