/*
 * Binds the caller's list of GroupModel to ListView rows, reusing recycled row views. Each row
 * parses the group's comma-joined info string to fill or hide the last-lens line and the unseen
 * badge. A tap starts GroupChatActivity with the extras that screen reads in onCreate.
 */
package com.renrinex.croplense.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrinex.croplense.GroupChatActivity;
import com.renrinex.croplense.R;
import com.renrinex.croplense.groups.GroupModel;

import java.util.ArrayList;

/**
 * The stored groups as ListView rows: name, description, and the group's last lens ("By " or
 * "Me " as reportBy, then who shared it and its text) with the count of unseen lenses. A row
 * opens the group's thread.
 */
public class MyGroupsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<GroupModel> data;
	private LayoutInflater inflater;
	private String reportBy;

	public MyGroupsAdapter(Activity activity, ArrayList<GroupModel> data, Context ctx, String reportBy) {
		this.activity = activity;
		this.data = data;
		// The prefix is placed directly before the reporter name, so it must include its own
		// trailing space.
		this.reportBy = reportBy;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_groups_row, parent, false);
		}
		final GroupModel model = data.get(position);
		TextView nameTV = (TextView) convertView.findViewById(R.id.tvGroupName);
		TextView descTV = (TextView) convertView.findViewById(R.id.tvGroupDesc);
		TextView infoTV = (TextView) convertView.findViewById(R.id.tvGroupInfo);
		TextView unseenTV = (TextView) convertView.findViewById(R.id.tvUnseen);

		nameTV.setText(model.getGroupName());
		descTV.setText(model.getGroupDescription());

		// "total,seen,unseen,maxDate,reportedBy,comments", or null when nothing was shared.
		String info = model.getGroupInfo();
		// The limit of 6 keeps commas inside the comment text within parts[5]. For example,
		// "4,1,3,<date>,<name>,looks, dry" gives parts[5] = "looks, dry".
		String[] parts = info == null ? new String[0] : info.split(",", 6);
		// The info line shows only when all six parts are present and the total is not the string
		// "0"; otherwise the info line and the badge are both hidden.
		if (parts.length == 6 && !"0".equals(parts[0])) {
			infoTV.setText(reportBy + parts[4] + ": " + parts[5]);
			infoTV.setVisibility(View.VISIBLE);
			unseenTV.setText(parts[2]);
			// The badge hides only when the unseen count is exactly "0".
			unseenTV.setVisibility("0".equals(parts[2]) ? View.GONE : View.VISIBLE);
		} else {
			infoTV.setVisibility(View.GONE);
			unseenTV.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(activity, GroupChatActivity.class);
				// GROUP_TYPE is sent as a boolean from isPublic; the other extras are strings.
				in.putExtra("GROUP_ID", model.getGroupID());
				in.putExtra("GROUP_NAME", model.getGroupName());
				in.putExtra("GROUP_DESC", model.getGroupDescription());
				in.putExtra("GROUP_TYPE", model.isPublic());
				in.putExtra("GROUP_LOGO", model.getGroupLogo());
				activity.startActivity(in);
			}
		});
		return convertView;
	}
}
