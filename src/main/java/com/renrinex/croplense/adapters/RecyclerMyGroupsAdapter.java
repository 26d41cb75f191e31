/*
 * Extends ListRecyclerAdapter, so rows come from the caller's list and remove(groupId) edits that
 * list through removeItem. onBindViewHolder picks a logo, then fills the info line according to
 * the isAllGroups mode, and sets a tap that either opens GroupChatActivity or starts JoinTask.
 * JoinTask sends the join request off the UI thread and reports the outcome as a toast; it doesn't
 * change the list.
 */
package com.renrinex.croplense.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.croplense.GroupChatActivity;
import com.renrinex.croplense.R;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.MLRoundedImageView;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The groups list of the home page. A row shows the group's logo, name, description and, for the
 * user's own groups, the latest lens and the count of unseen ones (GroupModel.getGroupInfo).
 * A tap opens the group's lens thread; in all-groups mode (group search results) a tap asks the
 * server to join the user to the group instead.
 */
public class RecyclerMyGroupsAdapter extends ListRecyclerAdapter<GroupModel, RecyclerMyGroupsAdapter.ViewHolder> {

	private Activity activity;
	private Context mContext;
	private String userId;
	/**
	 * Starts in own-groups mode; setAllGroups switches the mode and rebinds every visible row.
	 */
	private boolean isAllGroups = false;

	public RecyclerMyGroupsAdapter(Activity activity, ArrayList<GroupModel> myDataset, Context ctx, String userId) {
		super(myDataset);
		this.activity = activity;
		this.mContext = ctx;
		this.userId = userId;
	}

	/**
	 * true for search results (groups the user may join), false for the user's own groups.
	 */
	public void setAllGroups(boolean isAllGroups) {
		this.isAllGroups = isAllGroups;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_my_groups_row, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final GroupModel model = data.get(position);

		holder.tvName.setText(model.getGroupName());
		holder.tvDescription.setText(model.getGroupDescription());

		// The logo falls back from the thumbnail to the full logo, and then to the default group
		// drawable.
		String logo = model.getLogoThumb();
		if (isEmpty(logo))
			logo = model.getGroupLogo();
		if (isEmpty(logo))
			holder.ivLogo.setImageResource(R.drawable.group_dark);
		else
			Util.loadNetworkGroupThumNail(activity, holder.ivLogo, logo);

		// Bound holders are recycled, so the badge and bold style are reset here; otherwise a
		// reused row could keep another group's unseen count.
		holder.tvUnseen.setVisibility(View.GONE);
		holder.tvName.setTypeface(null, Typeface.NORMAL);
		if (isAllGroups) {
			holder.tvInfo.setText(activity.getString(R.string.home_group_tap_to_join));
		} else {
			// "total,seen,unseen,maxDate,reportedBy,comments", or null when the group has no lenses.
			String[] info = model.getGroupInfo() == null ? null : model.getGroupInfo().split(",", -1);
			// An unparseable total counts as 0, so the row shows the no-lenses text.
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

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAllGroups) {
					// An offline tap only shows a toast; the join request is sent only when the
					// device is online.
					if (Util.isOnline(activity))
						new JoinTask().execute(userId, model.getGroupID());
					else
						Util.toast(activity, activity.getString(R.string.internet_connection));
				} else {
					Intent in = new Intent(activity, GroupChatActivity.class);
					in.putExtra("GROUP_ID", model.getGroupID());
					in.putExtra("GROUP_NAME", model.getGroupName());
					in.putExtra("GROUP_DESC", model.getGroupDescription());
					in.putExtra("GROUP_TYPE", model.isPublic());
					in.putExtra("GROUP_LOGO", model.getGroupLogo());
					activity.startActivity(in);
				}
			}
		});
	}

	private static boolean isEmpty(String value) {
		// The literal text "null" counts as empty, as do null and blank strings.
		return value == null || value.trim().length() == 0 || value.equalsIgnoreCase("null");
	}

	/**
	 * Trims the value first; any parse failure, null included, yields 0.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * GET JOIN_GROUP?id=<userId>&no=<groupId>; a "Success" status joins the user to the group.
	 */
	private class JoinTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the user id and params[1] the group id, in the order onBindViewHolder
			// passes them to execute.
			String response = WebService.getInstance().sendGetRequest(
					Util.JOIN_GROUP + "?id=" + params[0] + "&no=" + params[1]);
			// A null response, unparseable JSON or a missing Status key all end as null, which
			// onPostExecute reports as a server problem.
			if (response != null) {
				try {
					JSONObject jObj = new JSONObject(response);
					return jObj.getString("Status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			// String.valueOf keeps the log call working when the status is null.
			Log.e("JOIN", String.valueOf(status));
			// Only a Success status (any case) shows the joined toast; the list itself is left
			// unchanged.
			if (status != null && status.equalsIgnoreCase("Success"))
				Util.toast(activity, activity.getString(R.string.home_group_joined));
			else
				Util.toast(activity, activity.getString(R.string.server_problem));
		}
	}




	/**
	 * Removes the group with this id (after the user left it).
	 */
	public void remove(String groupId) {
		// Walking backwards means each removal shifts only rows already checked, so every row with
		// a matching id is removed.
		for (int i = data.size() - 1; i >= 0; i--) {
			// Rows with a null group id are skipped.
			if (data.get(i).getGroupID() != null && data.get(i).getGroupID().equals(groupId))
				removeItem(i);
		}
	}


	public class ViewHolder extends RecyclerView.ViewHolder {

		MLRoundedImageView ivLogo;
		TextView tvName, tvDescription, tvInfo, tvUnseen;

		public ViewHolder(View v) {
			super(v);
			ivLogo = (MLRoundedImageView) v.findViewById(R.id.my_group_logo);
			tvName = (TextView) v.findViewById(R.id.my_group_name);
			tvDescription = (TextView) v.findViewById(R.id.my_group_description);
			tvInfo = (TextView) v.findViewById(R.id.my_group_info);
			tvUnseen = (TextView) v.findViewById(R.id.my_group_unseen);
		}
	}
}
