package com.renrinex.croplense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.contacts.ContactAdapter;
import com.renrinex.contacts.ContactData;
import com.renrinex.contacts.picker.Contact;
import com.renrinex.croplense.datahelper.DataBaseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user tick app users among the contacts (tblUserDetails). Extras: SELECTED_CONTACTS,
 * the numbers already chosen ("p1,p2,"), and DONT_SHOW, which hides those numbers instead of
 * showing them ticked. Done returns RESULT_OK with the newly ticked contacts as the
 * ParcelableArrayList "SELECTED_CONTACTS", or RESULT_CANCELED when none was ticked.
 */
public class ContactsPickerActivity extends Activity {

	ListView objContactsList;
	TextView objSelectedTV;
	EditText objFilterET;
	Button objDoneBtn;
	ContactAdapter objAdapter;
	protected DataBaseHandler objDB;
	protected SharedPreferences appSharedPrefs;
	String strUserId;
	/**
	 * Numbers chosen before the picker opened; they are never returned again.
	 */
	List<String> objPreselected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_picker);

		objContactsList = (ListView) findViewById(R.id.lvContacts);
		objSelectedTV = (TextView) findViewById(R.id.tvSelected);
		objFilterET = (EditText) findViewById(R.id.etFilter);
		objDoneBtn = (Button) findViewById(R.id.btnDone);

		objDB = new DataBaseHandler(getApplicationContext());
		appSharedPrefs = getSharedPreferences("croplens", Context.MODE_PRIVATE);
		strUserId = appSharedPrefs.getString("UserID", "");

		String selected = getIntent().getStringExtra("SELECTED_CONTACTS");
		if (selected == null) {
			selected = "";
		}
		objPreselected = new ArrayList<String>();
		for (String number : Arrays.asList(selected.split(","))) {
			if (number.trim().length() > 0) {
				objPreselected.add(number.trim());
			}
		}
		boolean dontShow = getIntent().getBooleanExtra("DONT_SHOW", false);

		ArrayList<ContactData> contacts = loadContacts(selected, !dontShow);
		ContactData.contactsSelected = 0;
		for (ContactData contact : contacts) {
			if (contact.checked) {
				ContactData.contactsSelected++;
			}
		}

		objAdapter = new ContactAdapter(this, contacts);
		objContactsList.setAdapter(objAdapter);
		objContactsList.setEmptyView(findViewById(R.id.tvNoContacts));
		updateNrSelected();

		objFilterET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				objAdapter.filter = s.toString().trim();
				objAdapter.notifyDataSetChanged();
			}
		});

		objDoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnSelection();
			}
		});
	}

	/**
	 * The app users other than the current user; numbers in checkedNumbers come ticked, and are
	 * left out unless isShow.
	 */
	protected ArrayList<ContactData> loadContacts(String checkedNumbers, boolean isShow) {
		ArrayList<ContactData> all = objDB.getAllUserDetails(
				"SELECT UserId, FirstName, UserName, Mobile1 FROM tblUserDetails ORDER BY UserName",
				strUserId, checkedNumbers, isShow);
		ArrayList<ContactData> contacts = new ArrayList<ContactData>();
		for (ContactData contact : all) {
			if (!strUserId.equals(contact.getId())) {
				contacts.add(contact);
			}
		}
		return contacts;
	}

	/**
	 * Shows how many contacts are ticked; the Done button is usable only when some are.
	 */
	public void updateNrSelected() {
		objSelectedTV.setText(getResources().getQuantityString(R.plurals.contacts_selected,
				ContactData.contactsSelected, ContactData.contactsSelected));
		objDoneBtn.setEnabled(ContactData.contactsSelected > 0);
	}

	private void returnSelection() {
		ArrayList<Contact> picked = new ArrayList<Contact>();
		for (ContactData contact : objAdapter.items) {
			if (contact.checked && !objPreselected.contains(contact.getPhoneNmb().trim())) {
				Contact result = new Contact();
				result.setContactName(contact.getDisplayName());
				result.setContactNumber(contact.getPhoneNmb());
				result.setiConceptContact(contact.isCropLenseAccount());
				picked.add(result);
			}
		}
		if (picked.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putParcelableArrayListExtra("SELECTED_CONTACTS", picked);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
