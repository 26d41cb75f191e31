/*
 * Builds one comma-separated string of phone numbers, with one entry per contact that has a phone
 * number, sorted by display name. Each contact's first phone row is reduced to its digits and cut
 * to its last ten. Every entry ends with a comma, even an empty one.
 */
package com.renrinex.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class AllContacts {

	public String getAllContacts(final Context ctx) {

		StringBuffer strBuffer = new StringBuffer();
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String _ID = ContactsContract.Contacts._ID;
		String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
		String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

		Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

		Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		String EmailCONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
		String DATA = ContactsContract.CommonDataKinds.Email.DATA;

		String strPhone = "";
		String strName = "";

		ContentResolver contectResolver = ctx.getContentResolver();
		Cursor cursor = contectResolver.query(uri, new String[] { _ID,
				DISPLAY_NAME }, HAS_PHONE_NUMBER + " = '1'", null,
				DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					// each contact starts without a number
					strPhone = "";
					String contact_id = cursor.getString(cursor
							.getColumnIndex(_ID));
					Cursor emailCursor = contectResolver.query(EmailCONTENT_URI,
							new String[] { DATA }, EmailCONTACT_ID + " = ? ",
							new String[] { contact_id }, null);
					if (emailCursor != null) {
						emailCursor.close();
					}
					Cursor phoneCursor = contectResolver.query(
							PhoneCONTENT_URI, new String[] { NUMBER,
									DISPLAY_NAME }, Phone_CONTACT_ID
									+ " = ?", new String[] { contact_id }, null);
					if (phoneCursor != null) {
						
						// The loop runs at most once: it reads the first phone row and breaks, so
						// any other numbers for the contact are ignored. With no rows, strPhone
						// stays empty.
						while (phoneCursor.moveToFirst()) {
							strPhone = phoneCursor.getString(phoneCursor
									.getColumnIndex(NUMBER));
							break;
						}
						phoneCursor.close();
					}

					
					strName = cursor.getString(cursor
							.getColumnIndex(DISPLAY_NAME));

					String number = strPhone;
					// For example, "+1 (555) 123-4567" becomes "15551234567".
					number = number.replaceAll("[^0-9]+", "");
					// keep only the last 10 digits, dropping the country code
					if(number.length() > 10){
						int digits = 10;
						int country_digits = (number.length() -digits);
						// With 11 digits, country_digits is 1 and substring(1) gives "5551234567".
						// Numbers of ten digits or fewer pass through unchanged.
						number = number.substring(country_digits);
					}
					strBuffer.append(number);
					strBuffer.append(",");
					// Advancing here, before the next isAfterLast check, ends the loop after the
					// last contact.
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		// Returns an empty string when the query gives no cursor or no rows.
		return strBuffer.toString();
	}
}
