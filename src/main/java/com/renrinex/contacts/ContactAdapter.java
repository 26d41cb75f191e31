package com.renrinex.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.croplense.ContactsPickerActivity;
import com.renrinex.croplense.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collection;

public class ContactAdapter extends ArrayAdapter<ContactData> {
	ContactsPickerActivity actv;
	public ArrayList<ContactData> items;
	
	public String filter = "";
	
	public ContactAdapter(ContactsPickerActivity actv, ArrayList<ContactData> items) {
		super(actv, R.layout.contact_row, items);
		this.actv = actv;
		this.items = items;
	}
	public int getCount() {

		return items.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// always inflate a new row
		convertView = actv.getLayoutInflater().inflate(R.layout.contact_row, parent, false);

		// get the selected contact object
		final ContactData contact = getItem(position);


		// check if the contact is visible
		boolean visible = true;
		if(filter.length() > 0) {
			visible = false; // default not visible

			// search within the name of the contact
			if(contact.displayName.toLowerCase().contains(filter.toLowerCase()))
				{ visible = true; }
		}

		// initialize the UI elements inside the row
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvData = (TextView) convertView.findViewById(R.id.tvData);
		CheckBox cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);
		ImageView isCropLenseAccount = (ImageView) convertView.findViewById(R.id.iscropLense);
		View wrapper = convertView.findViewById(R.id.llWrapper);
		View divider = convertView.findViewById(R.id.divider);
		

		// set if the contact is visible or not
		if(visible == false) {
			wrapper.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			wrapper.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}

		if (contact.firstname == null) {
			contact.firstname = "---";
		} 
		// set the details of the contact in the UI elements
		tvName.setText(contact.displayName);
		tvData.setText(contact.phoneNmb+" "+contact.email);
		
		
		cbSelect.setChecked(contact.checked);
		//in app user with tick mark
	    if (contact.isCropLenseAccount()) {
	    	isCropLenseAccount.setVisibility(View.VISIBLE);
	    }
	       
		//////////////////////////////////////////////////////////////////////////
		/// SETTING LISTENERS
		//////////////////////////////////////////////////////////////////////////

		// When the checkbox is checked or unchecked, no matter what was the reason,
		// we update the contact and the selection count
		cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// check for valid number.
				if (!isNumeric(contact.getPhoneNmb().trim())) {
					Crouton.makeText(actv, "Select Valid number only",
							Style.CONFIRM).show();
				} else {
					contact.checked = isChecked; // update the value
					// update the number of selected contacts
					if(contact.checked) { ContactData.contactsSelected ++; }
					else if(ContactData.contactsSelected > 0) { ContactData.contactsSelected --; }
					actv.updateNrSelected();
				}
			}
		});
		//////////////////////////////////////////////////////////////////////////
		/// END SETTING LISTENERS
		//////////////////////////////////////////////////////////////////////////

		return convertView;
	}
	
	@Override
	public void addAll(Collection<? extends ContactData> collection) {
		this.items.addAll(collection);
	}
	@Override
	public void add(ContactData object) {
		this.items.add(object);
	}
	@Override
	public void remove(ContactData object) {
		this.items.remove(object);
		super.remove(object);
	}

	public static boolean isNumeric(String str) {
		boolean result = false;
		try {
			Double.parseDouble(str);
			result = true;
		} catch (NumberFormatException e) {

		}
		return result;
	}
}
