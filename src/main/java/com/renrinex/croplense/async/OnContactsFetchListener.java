package com.renrinex.croplense.async;

import com.renrinex.croplense.serialization.PhoneContactModel;

import java.util.ArrayList;

/**
 * The listener interface for receiving fetched phone contacts.
 */
public interface OnContactsFetchListener {

	/**
	 * On contacts read listener.
	 * 
	 * @param phContacts
	 *            the ph contacts
	 */
	public void onContactsReadListener(ArrayList<PhoneContactModel> phContacts);

}
