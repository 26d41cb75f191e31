package com.renrinex.croplense.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.contacts.ContactData;
import com.renrinex.croplense.R;

import java.util.ArrayList;

/**
 * A list of app users: the contacts tab of the home page and the member list of a group. A row
 * shows the name and number and, for contacts, the latest lens shared with them and the count of
 * unseen ones (ContactData.getLenseInfo). In admin mode (group members) the row marks the group's
 * admins instead. Taps are handled by the caller through RecyclerItemClickListener, which indexes
 * data by position.
 */
public class RecyclerContactsAdapter extends ListRecyclerAdapter<ContactData, RecyclerContactsAdapter.ViewHolder> {

	private Activity activity;
	private Context mContext;
	private boolean isAdminContacts = false;

	public RecyclerContactsAdapter(Activity activity, ArrayList<ContactData> myDataset, Context ctx) {
		super(myDataset);
		this.activity = activity;
		this.mContext = ctx;
	}

	/**
	 * true when the rows are a group's members: admins get a mark, lens info is not shown.
	 */
	public void setAdminContacts(boolean isAdminContacts) {
		this.isAdminContacts = isAdminContacts;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_contacts_row, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final ContactData model = data.get(position);

		holder.tvName.setText(model.getDisplayName());
		holder.tvNumber.setText(model.getPhoneNmb());
		holder.tvUnseen.setVisibility(View.GONE);
		holder.tvName.setTypeface(null, Typeface.NORMAL);

		if (isAdminContacts) {
			holder.tvInfo.setVisibility(View.GONE);
			holder.tvAdmin.setVisibility(model.isGroupAdmin() ? View.VISIBLE : View.GONE);
			return;
		}
		holder.tvAdmin.setVisibility(View.GONE);
		holder.tvInfo.setVisibility(View.VISIBLE);
		// "total,seen,unseen,maxDate,reportedBy,comments", or null when nothing was shared.
		String[] info = model.getLenseInfo() == null ? null : model.getLenseInfo().split(",", -1);
		int total = info == null ? 0 : toInt(info[0]);
		if (total == 0) {
			holder.tvInfo.setText(activity.getString(R.string.home_no_lenses));
		} else {
			holder.tvInfo.setText(activity.getString(R.string.home_last_lense, info[4], info[3]));
			int unseen = toInt(info[2]);
			if (unseen > 0) {
				holder.tvUnseen.setText(String.valueOf(unseen));
				holder.tvUnseen.setVisibility(View.VISIBLE);
				holder.tvName.setTypeface(null, Typeface.BOLD);
			}
		}
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}




	public void remove(ContactData item) {
		int position = data.indexOf(item);
		if (position >= 0)
			removeItem(position);
	}


	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvName, tvNumber, tvInfo, tvUnseen, tvAdmin;

		public ViewHolder(View v) {
			super(v);
			tvName = (TextView) v.findViewById(R.id.contact_row_name);
			tvNumber = (TextView) v.findViewById(R.id.contact_row_number);
			tvInfo = (TextView) v.findViewById(R.id.contact_row_info);
			tvUnseen = (TextView) v.findViewById(R.id.contact_row_unseen);
			tvAdmin = (TextView) v.findViewById(R.id.contact_row_admin);
		}
	}
}
