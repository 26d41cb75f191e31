package com.renrinex.contacts.picker;

import com.renrinex.contacts.ContactData;
import com.renrinex.croplense.ContactsPickerActivity;

import java.util.ArrayList;

/**
 * The member picker of the group screens. It offers the app users (tblUserDetails) as picker
 * contacts (not the user's own number) and drops those already chosen (SELECTED_CONTACTS) when
 * DONT_SHOW is set, so only new members can be ticked and returned.
 */
public class ContactManager extends ContactsPickerActivity {

	@Override
	protected ArrayList<ContactData> loadContacts(String checkedNumbers, boolean isShow) {
		String ownNumber = appSharedPrefs.getString("Mobilenumber", "");
		ArrayList<Contact> all = objDB.getAllUserDetailsAsContacts(
				"SELECT UserId, FirstName, UserName, Mobile1 FROM tblUserDetails ORDER BY UserName",
				checkedNumbers, true);
		ArrayList<ContactData> contacts = new ArrayList<ContactData>();
		for (Contact contact : all) {
			if (contact.getContactNumber() == null || contact.getContactNumber().equals(ownNumber)) {
				continue;
			}
			// Not required: chosen before; shown ticked only when isShow.
			if (!contact.isRequired() && !isShow) {
				continue;
			}
			ContactData data = new ContactData();
			data.setDisplayName(contact.getContactName());
			data.setPhoneNmb(contact.getContactNumber());
			data.setCropLenseAccount(contact.isiConceptContact());
			data.setChecked(!contact.isRequired());
			contacts.add(data);
		}
		return contacts;
	}
}
