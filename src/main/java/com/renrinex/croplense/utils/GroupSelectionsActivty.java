/*
 * Fills a three-group expandable list for choosing recipients. Public holds one fixed entry with
 * id "111", Private holds group types fetched from the server, and MyContacts holds phone contacts
 * that have a number. All three lists are built in prepareListData before the adapter is created.
 * The expand listener keeps at most one group open at a time.
 */
package com.renrinex.croplense.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.croplense.R;
import com.renrinex.croplense.adapters.SendtoAdapter;
import com.renrinex.croplense.serialization.MyGroupModel;
import com.renrinex.croplense.server.SendDataToServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;

public class GroupSelectionsActivty extends Activity {
	private TextView numberofContacts, done;
	private ExpandableListView listView;
	private ArrayList<MyGroupModel> details;
	/**
	 * An int field starts at 0, not -1, so the first expand of group 1 or 2 also calls
	 * collapseGroup(0).
	 */
	int lastExpandedGroupPosition;
	private ArrayList<String> listDataHeader;
	/**
	 * Keyed by the header strings in listDataHeader; the adapter receives both and looks children
	 * up by header.
	 */
	HashMap<String, List<MyGroupModel>> listDataChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_to_group);
		numberofContacts = (TextView) findViewById(R.id.num_berofcontact);
		done = (TextView) findViewById(R.id.done_layout);
		listView = (ExpandableListView) findViewById(R.id.listview_listview_send);

		// Must run before setAdapter, because it creates the header list and child map that the
		// adapter is given.
		prepareListData();
		listView.setAdapter(new SendtoAdapter(getApplicationContext(),
				listDataHeader, listDataChild));

		listView.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Example: with group 1 open, expanding group 2 collapses group 1 and then records
				// 2 as the open group.
				if (lastExpandedGroupPosition != -1
						&& groupPosition != lastExpandedGroupPosition) {
					listView.collapseGroup(lastExpandedGroupPosition);
				}
				lastExpandedGroupPosition = groupPosition;

			}
		});

		listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {

			}
		});

		listView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Returning false leaves the click to the list, which applies its normal expand or
				// collapse.
				return false;
			}

		});

	}

	public void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<MyGroupModel>>();
		// Adding header data
		listDataHeader.add("Public");
		listDataHeader.add("Private");
		listDataHeader.add("MyContacts");

		// Adding child data
		List<MyGroupModel> Public = new ArrayList<MyGroupModel>();
		MyGroupModel groupModel = new MyGroupModel();
		groupModel.setId("111");
		groupModel.setName("AllContact");
		Public.add(groupModel);
		// Must come before the next line, because getUserGroup replaces the details field, and
		// Private takes that new list by reference.
		getUserGroup();
		List<MyGroupModel> Private = details;
		List<MyGroupModel> MyContacts = fetchContacts();
		listDataChild.put(listDataHeader.get(0), Public);
		listDataChild.put(listDataHeader.get(1), Private);
		listDataChild.put(listDataHeader.get(2), MyContacts);
	}

	/**
	 * To get the usergroup details from the server.
	 */

	private void getUserGroup() {
		// A fresh empty list each call, so if the request or parsing fails, Private shows only the
		// groups added before the failure.
		details = new ArrayList<MyGroupModel>();
		MultipartEntity entity = null;
		String resp = "";
		try {
			MyGroupModel groupModel;
			entity = new MultipartEntity();
			// The request form carries one field, usertype, with the value "sample".
			entity.addPart(ActivityConst.GETSTRING_EXTRAS_USERTYPE,
					new StringBody("sample"));
			final SendDataToServer objSendDataToServer = new SendDataToServer(
					getApplicationContext(), Util.URL_GET_USER_GROUP_TYPE,
					entity);
			// Android refuses network use on the UI thread, so the request runs on its own thread
			// while this one waits for the reply.
			final String[] reply = new String[1];
			Thread request = new Thread(new Runnable() {
				public void run() {
					reply[0] = objSendDataToServer.sendrequestToserver();
				}
			});
			request.start();
			// join blocks the calling thread, which is onCreate's thread here, until the request
			// thread has stored its reply.
			request.join();
			resp = reply[0];
			Log.d("Resp", "" + resp);
			// A reply of "Invalid" skips parsing and leaves details empty; a null reply makes
			// equals throw, and the catch below handles it.
			if (!(resp.equals("Invalid"))) {

				JSONArray jaArray = new JSONArray(resp);

				for (int arrayCount = 0; arrayCount < jaArray.length(); arrayCount++) {

					groupModel = new MyGroupModel();
					// Each element must have GroupTypeID and GroupType1; if either is missing,
					// getString throws a JSONException, which ends the loop in the catch.
					groupModel.setId(jaArray.getJSONObject(arrayCount)
							.getString("GroupTypeID").toString());
					groupModel.setName(jaArray.getJSONObject(arrayCount)
							.getString("GroupType1").toString());
					details.add(groupModel);

				}
			}

		} catch (Exception ex) {

			// On any failure, shows a short toast and records the exception through
			// ExceptionHandler with this activity as context.
			toast("Validating..");
			ExceptionHandler.uncaughtException(GroupSelectionsActivty.this, ex);
		}

	}

	/*
	 * Reads the phone's contacts that have a phone number.
	 */

	public ArrayList<MyGroupModel> fetchContacts() {
		// A local list that shadows the details field, so reading contacts does not disturb the
		// server groups stored for Private.
		ArrayList<MyGroupModel> details = new ArrayList<MyGroupModel>();
		// Run query
		Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
		String _ID = ContactsContract.Contacts._ID;
		String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
		String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

		Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

		StringBuffer output = new StringBuffer();
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null,
				null);

		// Loop for every contact in the phone
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				MyGroupModel contactBean = new MyGroupModel();
				String contact_id = cursor
						.getString(cursor.getColumnIndex(_ID));

				String name = cursor.getString(cursor
						.getColumnIndex(DISPLAY_NAME));

				// HAS_PHONE_NUMBER is read as text and parsed; contacts whose value is 0 are
				// skipped.
				long hasPhoneNumber = Long.parseLong(cursor.getString(cursor
						.getColumnIndex(HAS_PHONE_NUMBER)));

				if (hasPhoneNumber > 0) {

					output.append("\n First Name:" + name);
					contactBean.setName(name);

					// Query and loop for every phone number of the contact
					Cursor phoneCursor = contentResolver.query(
							PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?",
							new String[] { contact_id }, null);

					while (phoneCursor.moveToNext()) {

						String phoneNumber = phoneCursor.getString(phoneCursor
								.getColumnIndex(NUMBER));

						output.append("\n Phone number:" + phoneNumber);
						// Each number overwrites the id, so a contact with several numbers keeps
						// only the last one the phone cursor returns.
						contactBean.setId(phoneNumber);

					}

					phoneCursor.close();

					// One entry is added per contact that has a number, with its display name and
					// its last number as the id.
					details.add(contactBean);
				}

			}

		} else {

			// Reached only when the contacts query returns no rows; the method then returns an
			// empty list.
			Toast.makeText(getApplicationContext(), "No contacts Found",
					Toast.LENGTH_LONG).show();

		}

		return details;

	}

	private void toast(String mesg) {
		Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_LONG).show();
	}
}
