/*
 * Reads the device's phone contacts on a background thread behind Util's progress dialog and gives
 * the list to an OnContactsFetchListener on the UI thread. doInBackground uses readContacts, which
 * walks every phone-number row, skips repeated raw numbers, formats each number with
 * Util.formatMobileNumber and sorts by name, ignoring case. readContactsWithFirstNumber is a
 * public alternative that walks contacts instead and keeps one entry per contact.
 */
package com.renrinex.croplense.async;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.renrinex.croplense.serialization.PhoneContactModel;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Async Handler class that reads the phone contacts in the background
 * and hands the sorted list to the listener.
 */
public class CreateContactAsyncHandler extends
		AsyncTask<Void, Void, ArrayList<PhoneContactModel>> {
	private OnContactsFetchListener oncompletelistener;
	private Activity activity;
	private boolean isRequired = true;
	private ListView list;
	
	
	public CreateContactAsyncHandler(Activity activity,
			OnContactsFetchListener oncompletelistener, ListView list) {
		this.activity = activity;
		this.oncompletelistener = oncompletelistener;
		this.list = list;

	}

	@Override
	protected void onPreExecute() {
		if (isRequired)
			Util.showProgressDialog(activity);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<PhoneContactModel> doInBackground(Void... params) 
	{
		   ArrayList<PhoneContactModel> contacts  = readContacts();
		 return contacts;
	}

	@Override
	protected void onPostExecute(final ArrayList<PhoneContactModel> result) {
		if (isRequired)
			Util.dismissProgressDialog();
		oncompletelistener.onContactsReadListener(result);
		super.onPostExecute(result);
	}
	
	
	/**
	 * Queries every contact; for one whose HAS_PHONE_NUMBER is above zero, a second query fetches
	 * its phone rows by _ID. A contact without a number is still added, with "" passed to
	 * formatMobileNumber. A contact with numbers A and B gives one entry holding A.
	 */
	public ArrayList<PhoneContactModel> readContactsWithFirstNumber()
	{	
		 ArrayList<PhoneContactModel> contactlist = new ArrayList<PhoneContactModel>();
		 ContentResolver cr = activity.getContentResolver();
	        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
	                null, null, null, null);
	 
	        while (cursor.moveToNext()) 
	        {
	        	String phoneNumber = "";
	        	PhoneContactModel model = new PhoneContactModel();
	            String displayName = cursor.getString(cursor.getColumnIndex(
	                    ContactsContract.Contacts.DISPLAY_NAME));
	            
	            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	            
	            if (Integer.parseInt(cursor.getString( cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER ) ) ) > 0 ) 
	            {
	                Cursor pCur = cr.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[]{id}, 	null);
	                // only the first number of the contact is used
	                while (pCur.moveToNext()) {

	                    phoneNumber = pCur.getString(pCur.getColumnIndex(
	                            ContactsContract.CommonDataKinds.Phone.NUMBER));
	                    break;

	                }
	                
	                // Each per-contact cursor is closed inside the loop, so only one phone cursor
	                // stays open at a time.
	                pCur.close();
	            }
	            
	            model.setName(displayName);
	            model.setNumber(Util.formatMobileNumber(phoneNumber, activity));
	            contactlist.add(model);
	   }
	        cursor.close();
	 
	      return contactlist;
	
	}
	
	public ArrayList<PhoneContactModel> readContacts()
	{
		   Cursor phones = null;
		   ArrayList<PhoneContactModel> contactlist = new ArrayList<PhoneContactModel>();
		   ArrayList<String> index = new ArrayList<String>();
		   
	try {
		ContentResolver contentResolver = activity.getContentResolver();
		
		phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	                                               null, 
	                                               null, 
	                                               null, 
	                                               null);
		
		 // Each row is one phone number, so a contact with two numbers yields two entries under
		 // the same name.
		 while(phones.moveToNext())
	        {
			 PhoneContactModel model = new PhoneContactModel();
			    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			    
			    // skip numbers that were already added
			    if(!index.contains(phoneNumber))
			    {
			    // Matching uses the raw number before formatting, by a linear search of index. Two
			    // rows with "12345" keep only the first row's name, but "123 45" and "12345" both
			    // stay even if formatting makes them alike.
			    index.add(phoneNumber);
			    model.setName(name);
	            model.setNumber(Util.formatMobileNumber(phoneNumber, activity));
	            contactlist.add(model);
			    }
	        }
		 // Sorting runs after filtering, so which name a repeated number keeps depends on the
		 // provider's row order, not the final alphabetical order.
		 Collections.sort(contactlist, new Comparator<PhoneContactModel>() {
			    	 
				    public int compare(PhoneContactModel lhs, PhoneContactModel rhs) {
				        return lhs.getName().compareToIgnoreCase(rhs.getName());
				    }
				});
		 return contactlist;
	}finally{
	        // Closes the cursor even when reading or sorting throws, after the return value has
	        // been computed.
	        phones.close();
	}
	
	}

}
