/*
 * Builds a checkbox list of ContactBean entries in which groups come first and contacts follow. A
 * header appears at position 0 and at index groupCount. Checking a row records its id in static
 * collections in ActivityConst, which every adapter instance shares. Entries whose isExpert is
 * false go in by expert id into arrGroupIds, the others by contact number into arrContacts. Both
 * kinds also go into numberAndExpert, which is what restores the checked state when a row is built
 * again.
 */
package com.renrinex.croplense.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.serialization.ContactBean;
import com.renrinex.croplense.utils.ActivityConst;

import java.util.ArrayList;

public class ReportingContactsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<ContactBean> contactholder;
	/**
	 * groupCount is the index of the first contact; with groupCount 3, rows 0 to 2 fall under the
	 * groups header and the contacts header sits at row 3.
	 */
	private int groupCount,contactCount;

	public ReportingContactsAdapter(Activity activity, ArrayList<ContactBean> contact,int groupscount,int contactscount) {
		this.activity = activity;
		this.contactholder = contact;
		this.groupCount = groupscount;
		this.contactCount = contactscount;
	}

	@Override
	public int getCount() {
		return contactholder.size();
	}

	@Override
	public Object getItem(int position) {
		return contactholder.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.contacts_lens_adapter_view,
				null);
		TextView contacname = (TextView) view
				.findViewById(R.id.report_contact_textview);
		TextView number = (TextView) view
				.findViewById(R.id.contact_number_tv_adpetr);
		CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.report_contact_checkbox);
		
		TextView header = (TextView) view
				.findViewById(R.id.Contacts_GroupHeader);
		
		header.setVisibility(View.GONE);
		
		// Position 0 is tested first, so when groupCount is 0 the first row shows the groups
		// header and no contacts header appears.
		if (position == 0) {
			header.setVisibility(View.VISIBLE);
			header.setText(activity.getString(R.string.groups_header));
		} else if(position == groupCount) {
			header.setVisibility(View.VISIBLE);
			header.setText(activity.getString(R.string.contacts_header));
		} else {
			header.setVisibility(View.GONE);
		}
				 

		// The checkbox is checked before its listener is attached, so restoring state here does
		// not fire onCheckedChanged or add the id again.
		if (ActivityConst.numberAndExpert.contains(contactholder.get(position).getContacnumber())
		            || ActivityConst.numberAndExpert.contains(contactholder.get(position).getExpertid())) {
				checkBox.setChecked(true);
			    }
		
		// Entries whose isExpert is false show the expert name with an empty number; the others
		// show the name and the contact number.
		if (!contactholder.get(position).isExpert()) {
			contacname.setText(contactholder.get(position).getExpertname());
			Log.d("AgronomistCheck" , "" +contactholder.get(position).getExpertname());
			number.setText("");
		} else {
			contacname.setText(contactholder.get(position).getName());
			number.setText(contactholder.get(position).getContacnumber());
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Each change is applied to two collections together, the kind-specific one and
				// numberAndExpert, so the checked state shown by rows stays in step with the
				// selections.
				if (isChecked) {
					if (!contactholder.get(position).isExpert()) {
						ActivityConst.arrGroupIds.add(contactholder
								.get(position).getExpertid());
						ActivityConst.numberAndExpert.add(contactholder
								.get(position).getExpertid());
					} else {
						ActivityConst.arrContacts.add(contactholder
								.get(position).getContacnumber());
						ActivityConst.numberAndExpert.add(contactholder
								.get(position).getContacnumber());
					}
				} else {
					if (!contactholder.get(position).isExpert()) {
						ActivityConst.arrGroupIds.remove(contactholder
								.get(position).getExpertid());
						ActivityConst.numberAndExpert.remove(contactholder
								.get(position).getExpertid());
					} else {
						ActivityConst.arrContacts.remove(contactholder
								.get(position).getContacnumber());
						ActivityConst.numberAndExpert.remove(contactholder
								.get(position).getContacnumber());
					}
				}
			}
		});
		return view;
	}
}
