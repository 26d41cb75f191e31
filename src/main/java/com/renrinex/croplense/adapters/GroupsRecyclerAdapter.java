package com.renrinex.croplense.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrinex.contacts.ContactData;
import com.renrinex.croplense.R;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An adapter to show list of groups.
 * 
 */
public class GroupsRecyclerAdapter extends RecyclerView.Adapter<GroupsRecyclerAdapter.ViewHolder> {

	/**
	 * This is the caller's list itself, not a copy, so add, remove and animate calls change that
	 * list too.
	 */
	private ArrayList<GroupModel> data;
	private LinearLayout layout;
	private Activity activity;
	private Context mContext;
	private DataBaseHandler handler;
	private SharedPreferences appSharedPrefs;

	/**
	 * Inserting and then notifying at the same index lets RecyclerView animate a single row
	 * instead of rebinding all rows.
	 */
	public void add(int position, GroupModel item) {
		data.add(position, item);
		notifyItemInserted(position);
	}

	public void remove(ContactData item) {
		int position = data.indexOf(item);
		data.remove(position);
		notifyItemRemoved(position);
	}

	public GroupsRecyclerAdapter(Activity activity, ArrayList<GroupModel> myDataset, Context ctx) {
		this.activity = activity;
		mContext = ctx;
		appSharedPrefs = activity.getSharedPreferences("croplens",
				Context.MODE_PRIVATE);
		handler = new DataBaseHandler(this.activity);
		data = myDataset;
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.contacts_selected_row, parent, false);
		layout = (LinearLayout) v.findViewById(R.id.mainll);
		
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// - get element from your data        at this position
		// - replace the contents of the view with that element
		try {
			final GroupModel model = data.get(position);
			
			holder.tvname.setText(model.getGroupName());

			holder.tvNumber.setText(data.get(position).getGroupDescription());

			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Joins the tapped group in the background as this user: the first argument is
					// sent as "id" and the group id as "no".
					new JoinTask().execute(appSharedPrefs.getString("UserID", ""), model.getGroupID());
					
				}
			});
			
		} catch (Exception e) {

		}

	}

	/**
	 * Background GET to the join-group endpoint. The JSON "Status" is parsed, but only the raw
	 * response reaches onPostExecute, where it is logged.
	 */
	private class JoinTask extends AsyncTask<String, Void, String>{

		String response;
		@Override
		protected String doInBackground(String... params) {
			// param1 : GROUPID
			WebService webService = WebService.getInstance(); 	
			response = webService.sendGetRequest( Util.JOIN_GROUP+"?id="+params[0]+"&no="+params[1]);

			if (response != null ) {
				try {
					JSONObject jObj = new JSONObject(response);
					if(jObj.getString("Status").equalsIgnoreCase("Success")){

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}

			}
			
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			Log.e("RESULT", String.valueOf(result));
			super.onPostExecute(result);
		}
		
	}
	

	
	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return data.size();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<GroupModel> myDataset) {
		data.addAll(myDataset);
		notifyDataSetChanged();
	}



	/**
	 * Brings the list in line with models in three passes: removals, then additions, then moves.
	 * Example: current [A,B,C], target [C,A]. Removing B gives [A,C], nothing is added, and moving
	 * A from 0 to 1 gives [C,A].
	 */
	public void animateTo(ArrayList<GroupModel> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedItems(models);
	}

	private void applyAndAnimateRemovals(ArrayList<GroupModel> newModels) {
		// Walks backwards so that removing index i does not shift indices that are still to be
		// visited.
		for (int i = this.data.size() - 1; i >= 0; i--) {
			final GroupModel model = this.data.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(ArrayList<GroupModel> newModels) {
		// Items 0..i-1 of the target are already present, so the insert index i never exceeds the
		// list size.
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final GroupModel model = newModels.get(i);
			if (!data.contains(model)) {
				addItem(i, model);
			}
		}
	}

	private void applyAndAnimateMovedItems(ArrayList<GroupModel> newModels) {
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final GroupModel model = newModels.get(toPosition);
			final int fromPosition = data.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}

	public GroupModel removeItem(int position) {
		final GroupModel model = data.remove(position);
		notifyItemRemoved(position);
		return model;
	}

	public void addItem(int position, GroupModel model) {
		data.add(position, model);
		notifyItemInserted(position);
	}

	/**
	 * Remove-then-insert gives the single-item move that notifyItemMoved reports.
	 */
	public void moveItem(int fromPosition, int toPosition) {
		final GroupModel model = data.remove(fromPosition);
		data.add(toPosition, model);
		notifyItemMoved(fromPosition, toPosition);
	}

	/**
	 * Provide a reference to the type of views (custom ViewHolder).
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvname, tvNumber;
		ImageView delete;

		public ViewHolder(View v) {
			super(v);

			tvname = (TextView) v.findViewById(R.id.tvName);
			tvNumber = (TextView) v.findViewById(R.id.tvNumber);
			delete = (ImageView) v.findViewById(R.id.delete);
			
			
		}

	}
}
