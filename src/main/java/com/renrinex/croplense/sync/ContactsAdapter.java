/*
 * Lists phone contacts, each with a name, a number and a checkbox, and keeps the shared selection
 * list Util.contactSyncDetails in step with the checkboxes. Each row reads its checked state from
 * that list when it is drawn, and adds or removes its contact when toggled. The activity can
 * therefore reset the list and call notifyDataSetChanged to redraw every box.
 */
package com.renrinex.croplense.sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.serialization.PhoneContactModel;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {

	private Context context;
	ArrayList<PhoneContactModel> contacts;

	public ContactsAdapter(Context context,
			ArrayList<PhoneContactModel> contacts) {
		super();
		this.context = context;
		this.contacts = contacts;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup viewGroup) {
		View v = convertView;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is not reused, so no row carries a
		// listener from an earlier position.
		v = layoutInflater.inflate(R.layout.adapter_contact_item, null);

		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		TextView tvPhone = (TextView) v.findViewById(R.id.tvPhone);

		CheckBox checkBox = (CheckBox) v
				.findViewById(R.id.chek_box_contact_select);

		tvName.setText(contacts.get(position).getName());
		tvPhone.setText(contacts.get(position).getNumber());

		// The box is set before the listener is attached below, so this initial state does not add
		// anything to the shared list or remove anything from it.
		if (Util.contactSyncDetails.contains(contacts.get(position))) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					Util.contactSyncDetails.add(contacts.get(position));
				}

				if (!isChecked) {
					Util.contactSyncDetails.remove(contacts.get(position));
				}
			}
		});

		return v;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

}
