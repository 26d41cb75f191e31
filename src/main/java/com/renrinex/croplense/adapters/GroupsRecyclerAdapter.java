/*
 * Lists GroupModel rows showing each group's name and description, using the data list held by
 * ListRecyclerAdapter. add and remove change that list and send the matching item notification.
 * Tapping a row starts JoinTask with the user id stored in the "croplens" preferences and the
 * group id. The task sends a GET request to Util.JOIN_GROUP and logs the raw response when it
 * finishes.
 */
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
public class GroupsRecyclerAdapter extends ListRecyclerAdapter<GroupModel, GroupsRecyclerAdapter.ViewHolder> {

	/**
	 * Overwritten on each onCreateViewHolder call, so it only refers to the most recently inflated
	 * row.
	 */
	private LinearLayout layout;
	private Activity activity;
	private Context mContext;
	private DataBaseHandler handler;
	private SharedPreferences appSharedPrefs;

	/**
	 * Notifying the single insertion, rather than refreshing the whole list, lets the RecyclerView
	 * shift just the rows after position.
	 */
	public void add(int position, GroupModel item) {
		data.add(position, item);
		notifyItemInserted(position);
	}

	/**
	 * The index is read before removal, so the notification names the slot the item used to
	 * occupy.
	 */
	public void remove(ContactData item) {
		int position = data.indexOf(item);
		data.remove(position);
		notifyItemRemoved(position);
	}

	public GroupsRecyclerAdapter(Activity activity, ArrayList<GroupModel> myDataset, Context ctx) {
		// The dataset goes to the superclass, which holds it as data; mContext is kept apart from
		// activity.
		super(myDataset);
		this.activity = activity;
		mContext = ctx;
		appSharedPrefs = activity.getSharedPreferences("croplens",
				Context.MODE_PRIVATE);
		handler = new DataBaseHandler(this.activity);
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		// Inflating against parent with attachToRoot false gives the row the parent's layout
		// params, while the RecyclerView does the attaching itself.
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.contacts_selected_row, parent, false);
		layout = (LinearLayout) v.findViewById(R.id.mainll);
		
		return new ViewHolder(v);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// - get element from your data        at this position
		// - replace the contents of the view with that element
		try {
			// Any exception while binding is swallowed, which can leave the holder showing values
			// from the row it was last bound to.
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

	private class JoinTask extends AsyncTask<String, Void, String>{

		String response;
		@Override
		protected String doInBackground(String... params) {
			// param1 : GROUPID
			response = WebService.getInstance().sendGetRequest( Util.JOIN_GROUP+"?id="+params[0]+"&no="+params[1]);

			if (response != null ) {
				try {
					// JSON errors are only printed, and the response is returned either way, so
					// onPostExecute sees the same text whatever the status.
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
			// String.valueOf makes a null response log as "null" rather than throw.
			Log.e("RESULT", String.valueOf(result));
			super.onPostExecute(result);
		}
		
	}
	

	
	/**
	 * Provide a reference to the type of views (custom ViewHolder).
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Looked up once per holder, so a rebind only changes the text and the listeners.
		 */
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
