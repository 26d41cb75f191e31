/*
 * Lets the user choose who receives a problem report from the stored contacts, and add new
 * contacts to that store. The chosen group ids and contacts are kept in the shared ActivityConst
 * lists, which onCreate replaces with empty ones. The next button returns the selection to the
 * caller with RESULT_OK under the "Contacts" extra, as a two-element array of comma-joined
 * strings. New contacts are entered in a dialog and saved through DataBaseHandler, and the list is
 * then rebuilt by addcontactsToList.
 */
package com.renrinex.croplense.problemreporting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renrinex.croplense.R;
import com.renrinex.croplense.adapters.ReportingContactsAdapter;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.serialization.ContactBean;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;

/**
 * ReportingContactsActivity is responsible to add contact to whom farmer want
 * to report particular problem.
 */
public class ReportingContactsActivity extends Activity {

	private ListView contactsListview;
	private RelativeLayout layout;
	private Button doneBut;
	/**
	 * Rows from the most recent database load, read by addcontactsToList.
	 */
	private ArrayList<ContactBean> holder;
	private ArrayList<ContactBean> holderAdapter = new ArrayList<ContactBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reporting_contact_layout);
		contactsListview = (ListView) findViewById(R.id.contact_sample_adapter);
		layout = (RelativeLayout) findViewById(R.id.addcontacts_relt_layout);
		// Fresh lists on each launch mean that selections from an earlier visit are dropped.
		ActivityConst.arrContacts = new ArrayList<String>();
		ActivityConst.arrGroupIds = new ArrayList<String>();
		ActivityConst.numberAndExpert = new ArrayList<String>();

		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addNewContact();
			}

		});
		findViewById(R.id.tvnext1_cobntac).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When nothing is selected in either list, the screen stays open with a toast.
				if (ActivityConst.arrGroupIds.size() <= 0
						&& ActivityConst.arrContacts.size() <= 0) {
					Util.toast(
									ReportingContactsActivity.this,
									ReportingContactsActivity.this
											.getResources()
											.getString(
													R.string.please_select_to_whom));

				} else {
					String[] det = getreturned();
					Intent in = new Intent();
					// Index 0 holds the group ids and index 1 holds the contacts; for example,
					// group ids "4" and "9" with no contacts give { "4,9,", "" }.
					in.putExtra("Contacts", new String[] { det[0], det[1] });
					setResult(RESULT_OK, in);
					finish();
				}

			}
		});

		// Finishes without setResult, so the caller receives the default RESULT_CANCELED.
		findViewById(R.id.bac_contacts_list).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addcontactsToList();
	}

	private void addNewContact() {
		final Dialog alert = new Dialog(ReportingContactsActivity.this);
		alert.setTitle(getResources().getString(R.string.add_new_contact));
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View promptView = inflater.inflate(R.layout.add_new_contact, null);

		final EditText number = (EditText) promptView
				.findViewById(R.id.addnew_contact_number);
		final EditText name = (EditText) promptView.findViewById(R.id.add_new_name);
		Button ok = (Button) promptView.findViewById(R.id.add_new_contact_ok);
		Button cancel = (Button) promptView.findViewById(R.id.add_new_contact_cancel);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setContentView(promptView);

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ContactBean bean = new ContactBean();

				// A name is required; the number is formatted by Util.formatMobileNumber before it
				// is stored.
				if (name.getText().toString().trim().length() > 0) {
					bean.setName(name.getText().toString().trim());
					bean.setContacnumber(Util.formatMobileNumber(number.getText().toString()
							.trim(),ReportingContactsActivity.this));

					DataBaseHandler handler = new DataBaseHandler(
							ReportingContactsActivity.this);
					Long count = 0l;
					try {
						// The duplicate count query is built from the trimmed number as typed, not
						// from the formatted number kept in the bean.
						count = handler.getCount(InflateQuries
								.getContactCOUNT(number.getText().toString().trim()));

					} catch (Exception e) {
						// A failed count query is treated as zero, so the insert is still
						// attempted.
						count = 0l;
					}
					if (count > 0) {
						Util.toast(
										ReportingContactsActivity.this,
										getResources()
												.getString(
														R.string.contact_already_added));
					} else {

						// A positive result from addnewContact counts as success: the dialog
						// closes and the list reloads. Otherwise the dialog stays open for another
						// try.
						long d = handler.addnewContact(bean);
						if (d > 0) {
							Util.toast(
											ReportingContactsActivity.this,
											getResources()
													.getString(
															R.string.contact_added_succesfully));
							alert.dismiss();
							addcontactsToList();

						} else {
							Util.toast(
											ReportingContactsActivity.this,
											getResources()
													.getString(
															R.string.some_problem_while_storing));
						}
					}
				} else {
					Util.toast(
									ReportingContactsActivity.this,
									getResources()
											.getString(
													R.string.please_enter_contact_details));
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog without saving anything.
				alert.dismiss();
			}
		});
		
		alert.show();
	}

	/**
	 * Loads the contacts into the list, agronomists first, then own contacts.
	 */
	private void addcontactsToList() {
		DataBaseHandler handler = new DataBaseHandler(ReportingContactsActivity.this);
		holder = handler.getSendoToContacts();
		ArrayList<ContactBean> holderSorted = new ArrayList<ContactBean>();
		ArrayList<ContactBean> holderContactsSorted = new ArrayList<ContactBean>();
		ArrayList<ContactBean> holderFinalSorted = new ArrayList<ContactBean>();
		// The language id from preferences, "1" when none is stored, selects the language of the
		// expert names looked up below.
		SharedPreferences pre = getSharedPreferences("croplens", MODE_PRIVATE);
		for (int i = 0; i < holder.size(); i++) {
			// Entries whose isExpert() is false get an expert name resolved from their expert id
			// and go into the first group. The others go into the second group.
			if (!holder.get(i).isExpert()) {
				holder.get(i).setExpertname(
						handler.getExpertFromId(holder.get(i).getExpertid(),
								pre.getString("LANG_ID", "1")).trim());

				// Inserting at index 0 reverses the database order within each group; for example,
				// rows A, B, C come out as C, B, A.
				holderSorted.add(0, holder.get(i));
				Log.d("Details Of Agronamist",
						"" + holder.get(i).getExpertname().trim());
				Log.d("Details Of Agronamist",
						"" + holder.get(i).getContacnumber());
				Log.d("Details Of Agronamist",
						"" + holder.get(i).getExpertid());
			} else {
				holderContactsSorted.add(0, holder.get(i));
			}
		}
		holderFinalSorted.addAll(holderSorted);
		holderFinalSorted.addAll(holderContactsSorted);
		// The adapter receives the merged list together with the size of each group, which marks
		// where the first group ends.
		contactsListview.setAdapter(new ReportingContactsAdapter(
				ReportingContactsActivity.this, holderFinalSorted, holderSorted
						.size(), holderContactsSorted.size()));

	}

	/**
	 * Getting values on done button click.
	 * 
	 * @return String.
	 */
	private String[] getreturned() {
		// Each id and contact is followed by a comma, including the last one; an empty list leaves
		// its slot as "".
		String[] exp = { "", "" };

		for (int i = 0; i < ActivityConst.arrGroupIds.size(); i++) {
			exp[0] = exp[0] + ActivityConst.arrGroupIds.get(i) + ",";
		}

		for (int i = 0; i < ActivityConst.arrContacts.size(); i++) {
			exp[1] = exp[1] + ActivityConst.arrContacts.get(i) + ",";
		}

		return exp;
	}

}
