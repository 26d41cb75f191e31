/*
 * Shows one group's lens thread and the actions on the group itself. onCreate reads the extras,
 * checks admin rights once and builds the collapsing header; onResume reloads the thread on every
 * return through loadThread and the LenseThreadAdapter. The menu and the header button lead to
 * openGroupInfo, which finishes this screen. Exit and delete each go confirm → online check →
 * background task → leaveGroupScreen, which writes the prefs the group list reads and then closes
 * this screen.
 */
package com.renrinex.croplense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.croplense.async.DeleteGroupTask;
import com.renrinex.croplense.async.ExitGroupTask;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.groups.MessageModel;
import com.renrinex.croplense.problemreporting.ReportingActivity;
import com.renrinex.croplense.problemview.Lense_View;
import com.renrinex.croplense.serialization.ReportingModel;
import com.renrinex.croplense.utils.MLRoundedImageView;
import com.renrinex.croplense.utils.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * One group's thread: the lenses shared with the group, oldest first, with the group's system
 * messages (tbl_Messages) placed after the lens they followed. Extras: GROUP_ID, GROUP_NAME,
 * GROUP_DESC, GROUP_TYPE (boolean) and GROUP_LOGO. The compose button shares a new lens with the
 * group; the header button and the menu open the group info (GroupAdminEdit), where admins edit
 * and add members. The menu also exits the group or, for an admin, deletes it; both leave
 * GROUPEXIT and RemoveID in the prefs so the group list drops the group.
 */
@SuppressLint("NewApi")
public class GroupChatActivity extends AppCompatActivity {

	/**
	 * Serves the admin check, the member lines in the header and both thread queries.
	 */
	DataBaseHandler objDB;
	SharedPreferences appSharedPrefs;
	/**
	 * Empty when no UserID is stored; it is used for the admin check and is passed to the exit,
	 * delete and compose flows.
	 */
	String strUserId;
	String groupID, groupName, groupDescription, groupLogo;
	/**
	 * Fixed once in onCreate; onCreateOptionsMenu reads it to show the admin-only items.
	 */
	boolean isAdmin;

	RecyclerView recyclerView;
	TextView emptyTV;
	LenseThreadAdapter objAdapter;
	FloatingActionButton composeFAB, infoFAB;
	AppBarLayout appBarLayout;
	CollapsingToolbarLayout collapsing_toolbar;
	Toolbar mToolbar;
	MLRoundedImageView group_logo;
	ImageView group_logo2;
	/**
	 * Decides whether the offset listener fades the compact toolbar with View.animate, which needs
	 * API 12, or only toggles its visibility.
	 */
	boolean is_Version_AboveRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat);

		objDB = new DataBaseHandler(getApplicationContext());
		// This is the same prefs file that leaveGroupScreen later writes GROUPEXIT and RemoveID
		// to.
		appSharedPrefs = getSharedPreferences("croplens", Context.MODE_PRIVATE);
		strUserId = appSharedPrefs.getString("UserID", "");

		groupID = getIntent().getStringExtra("GROUP_ID");
		groupName = getIntent().getStringExtra("GROUP_NAME");
		groupDescription = getIntent().getStringExtra("GROUP_DESC");
		groupLogo = getIntent().getStringExtra("GROUP_LOGO");
		// Must come after groupID is read; it is decided before the options menu is built, so the
		// menu never shows admin items the user can't use.
		isAdmin = objDB.isAdminUserForGroup(InflateQuries.checkGroupAdmin(groupID), strUserId);

		// Runs after the extras are read, because the header texts and the logo load use
		// groupName, groupDescription and groupLogo.
		initToolbar();

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		emptyTV = (TextView) findViewById(R.id.tvEmpty);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter starts empty; loadThread fills it in onResume, which always follows
		// onCreate.
		objAdapter = new LenseThreadAdapter(this);
		recyclerView.setAdapter(objAdapter);

		composeFAB = (FloatingActionButton) findViewById(R.id.fab2);
		composeFAB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The compose screen receives the group id and name; a lens shared there appears
				// here because onResume reloads the thread on return.
				Intent in = new Intent(GroupChatActivity.this, ReportingActivity.class);
				in.putExtra("GROUP_SHARE", true);
				in.putExtra("GROUP_ID", groupID);
				in.putExtra("GROUP_NAME", groupName);
				startActivity(in);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lenses shared from the compose screen show up on return.
		loadThread();
	}

	private void loadThread() {
		// Lenses and system messages come from separate queries; the adapter merges and orders
		// them, so the order of both query results doesn't matter.
		ArrayList<ReportingModel> lenses = objDB.getReports(InflateQuries.getLensesOfGroupId(groupID, "1"));
		ArrayList<MessageModel> messages = objDB.getAllMessages(InflateQuries.getMessagesQuery(groupID));
		objAdapter.setThread(lenses, messages);
		// The empty text shows only when there are neither lenses nor messages.
		emptyTV.setVisibility(objAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
		if (objAdapter.getItemCount() > 0) {
			// The list is sorted oldest first, so the last position is the newest row; with 5 rows
			// this scrolls to position 4.
			recyclerView.scrollToPosition(objAdapter.getItemCount() - 1);
		}
	}

	private void initToolbar() {
		appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// A blank title leaves the group name to the title TextViews in the header and the
		// toolbar.
		setTitle("");

		collapsing_toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		infoFAB = (FloatingActionButton) collapsing_toolbar.findViewById(R.id.fab);
		group_logo = (MLRoundedImageView) collapsing_toolbar.findViewById(R.id.group_logo1);
		TextView groupNameTV = (TextView) collapsing_toolbar.findViewById(R.id.title);
		TextView group_adminTV = (TextView) collapsing_toolbar.findViewById(R.id.groupAdmin);
		TextView group_descTV = (TextView) collapsing_toolbar.findViewById(R.id.group_desc);
		TextView group_memTV = (TextView) collapsing_toolbar.findViewById(R.id.group_mem);

		groupNameTV.setText(groupName);
		group_descTV.setText(groupDescription);
		// The admin names come from the same getGroupMembers call as the member line, fed by the
		// admins query and prefixed with the group_admin label.
		group_adminTV.setText(getString(R.string.group_admin) + " "
				+ objDB.getGroupMembers(InflateQuries.getGroupMembersAdmins(groupID)));
		group_memTV.setText(objDB.getGroupMembers(InflateQuries.getGroupMembers(groupID)));

		TextView groupName2TV = (TextView) mToolbar.findViewById(R.id.title2);
		group_logo2 = (ImageView) mToolbar.findViewById(R.id.group_logo);
		groupName2TV.setText(groupName);

		// Without a logo URL both logo views keep their layout defaults; a load error inside the
		// call is only printed.
		if (groupLogo != null && groupLogo.length() > 0) {
			try {
				Picasso.with(this).load(groupLogo).into(target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		infoFAB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGroupInfo(false);
			}
		});

		// The compact toolbar shows once the header is nearly collapsed.
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// The header counts as collapsed once its visible height (height plus the negative
				// offset) falls below twice its minimum height. For example, with height 600 and
				// minimum height 112 that happens once the offset is below -376.
				boolean collapsed = (collapsing_toolbar.getHeight() + verticalOffset) < (2 * ViewCompat
						.getMinimumHeight(collapsing_toolbar));
				if (is_Version_AboveRequired) {
					// Fades the compact toolbar in or out over 600 ms each time the offset
					// changes.
					mToolbar.animate().alpha(collapsed ? 1 : 0).setDuration(600);
				} else {
					mToolbar.setVisibility(collapsed ? View.VISIBLE : View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Kept in a field, because Picasso holds targets only weakly.
	 */
	private Target target = new Target() {

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// A single download fills both the round header logo and the compact toolbar logo.
			group_logo.setImageBitmap(bitmap);
			group_logo2.setImageBitmap(bitmap);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}
	};

	/**
	 * GroupAdminEdit comes back here on its own with these extras, so this screen closes.
	 */
	private void openGroupInfo(boolean addMembers) {
		// Every extra of this screen is passed on (GROUP_ID, GROUP_NAME, GROUP_DESC, GROUP_TYPE,
		// GROUP_LOGO). DIRECT is true only from the add-members item; the info button and the info
		// item pass false.
		Intent in = new Intent(this, GroupAdminEdit.class);
		in.putExtras(getIntent());
		in.putExtra("DIRECT", addMembers);
		startActivity(in);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_chat_menu, menu);
		// Exit and info stay visible for every member; only admins see add-members and delete.
		menu.findItem(R.id.menu_add_members).setVisible(isAdmin);
		menu.findItem(R.id.menu_delete_group).setVisible(isAdmin);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_group_info) {
			openGroupInfo(false);
			return true;
		} else if (id == R.id.menu_add_members) {
			openGroupInfo(true);
			return true;
		} else if (id == R.id.menu_exit_group) {
			// Both confirmations share one dialog; the flag alone picks delete over exit.
			confirm(getString(R.string.exit_group_confirm, groupName), false);
			return true;
		} else if (id == R.id.menu_delete_group) {
			confirm(getString(R.string.delete_group_confirm, groupName), true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void confirm(String message, final boolean delete) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.group_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Connectivity is checked only after Yes is tapped. When offline, only the
						// alert shows and no task starts.
						if (!Util.isOnline(GroupChatActivity.this)) {
							Crouton.makeText(GroupChatActivity.this, R.string.internet_connection,
									Style.ALERT).show();
						} else if (delete) {
							deleteGroup();
						} else {
							exitGroup();
						}
					}
				}).setNegativeButton(R.string.group_no, null).show();
	}

	private void exitGroup() {
		Util.showProgressDialog(this);
		// ExitGroupTask removes the local rows itself on success.
		new ExitGroupTask(new OnCompleteListener() {
			@Override
			public void onComplete(String result) {
				// The test ignores case, and a null result also fails it; on failure the screen
				// stays open and shows the alert.
				if ("Success".equalsIgnoreCase(result)) {
					leaveGroupScreen();
				} else {
					Crouton.makeText(GroupChatActivity.this, R.string.group_request_failed,
							Style.ALERT).show();
				}
			}
		}, groupID, getApplicationContext()).execute(strUserId, groupID);
	}

	/**
	 * DeleteGroupTask reports only a successful reply, on the UI thread; the local rows go and the
	 * screen closes.
	 */
	private void deleteGroup() {
		new DeleteGroupTask(new OnCompleteListener() {
			@Override
			public void onComplete(String result) {
				try {
					// Removes the group row and its member rows for this id. An exception is only
					// printed, the database is closed in finally, and the screen closes either
					// way.
					SQLiteDatabase db = DataBaseHandler.openDataBase();
					db.delete("tblGroups", "GroupID = ?", new String[] { groupID });
					db.delete("tblGroupMembers", "GroupID = ?", new String[] { groupID });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					DataBaseHandler.closedatabase();
				}
				// runOnUiThread runs the runnable at once when already on the UI thread and posts
				// it otherwise.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						leaveGroupScreen();
					}
				});
			}
		}).execute(groupID, strUserId);
	}

	/**
	 * HomePageFragment.onResume reads these two prefs and drops the group from its list.
	 */
	private void leaveGroupScreen() {
		// commit writes synchronously, so both values are stored before finish returns control to
		// the list screen.
		appSharedPrefs.edit().putBoolean("GROUPEXIT", true).putString("RemoveID", groupID).commit();
		finish();
	}

	/**
	 * Rows of a lens thread: lenses (ReportingModel) and system messages (MessageModel) in time
	 * order. A lens opens its detail screen when tapped.
	 */
	static class LenseThreadAdapter extends RecyclerView.Adapter<LenseThreadAdapter.ViewHolder> {

		/**
		 * These two constants are also the view types that pick the row layout in
		 * onCreateViewHolder.
		 */
		private static final int TYPE_LENSE = 0;
		private static final int TYPE_MESSAGE = 1;

		private final Activity activity;
		/**
		 * Holds only ReportingModel and MessageModel objects; key, getItemViewType and
		 * onBindViewHolder cast on that assumption.
		 */
		private final ArrayList<Object> items = new ArrayList<Object>();

		LenseThreadAdapter(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Lenses go oldest first by report id; a message comes right after the lens whose id it
		 * holds as after_reportId ("0" puts it before every lens).
		 */
		void setThread(ArrayList<ReportingModel> lenses, ArrayList<MessageModel> messages) {
			// Each call replaces the whole list; the caller's lists are copied in, not kept.
			items.clear();
			items.addAll(lenses);
			items.addAll(messages);
			Collections.sort(items, new Comparator<Object>() {
				@Override
				public int compare(Object a, Object b) {
					// Rows are ordered by numeric key, and a lens goes before a message with the
					// same key. For example, lenses 5 and 9 and a message with after_reportId 5
					// give lens 5, the message, then lens 9. Collections.sort is stable, so
					// messages with equal keys keep their query order.
					long ka = key(a), kb = key(b);
					if (ka != kb) {
						return ka < kb ? -1 : 1;
					}
					return (a instanceof ReportingModel ? 0 : 1) - (b instanceof ReportingModel ? 0 : 1);
				}
			});
			notifyDataSetChanged();
		}

		private static long key(Object item) {
			String id = item instanceof ReportingModel ? ((ReportingModel) item).getProblemid()
					: ((MessageModel) item).getAfter_reportId();
			try {
				// A null or non-numeric id throws and gets key 0, so such rows sort with the
				// messages placed before every lens.
				return Long.parseLong(id.trim());
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position) instanceof ReportingModel ? TYPE_LENSE : TYPE_MESSAGE;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The holder looks up all five view ids in either layout; binding touches only the
			// fields that belong to the row's type.
			View v = LayoutInflater.from(parent.getContext()).inflate(
					viewType == TYPE_LENSE ? R.layout.lense_thread_row : R.layout.lense_thread_message,
					parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			Object item = items.get(position);
			if (item instanceof MessageModel) {
				holder.tvMessage.setText(((MessageModel) item).getMessage());
				// Message rows have no tap action.
				holder.itemView.setOnClickListener(null);
				return;
			}
			final ReportingModel lense = (ReportingModel) item;
			holder.tvUser.setText(lense.getUsername());
			holder.tvDate.setText(lense.getDate());
			holder.tvDesc.setText(lense.getProblemdesc());
			// Only a readunread of "true" (any case) shows the seen label; any other value,
			// including null, shows the new label.
			holder.tvStatus.setText("true".equalsIgnoreCase(lense.getReadunread()) ? R.string.lense_seen
					: R.string.lense_new);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(activity, Lense_View.class);
					// The detail screen gets the same problem id that was used as the sort key.
					in.putExtra("ProbId", lense.getProblemid());
					activity.startActivity(in);
				}
			});
		}

		static class ViewHolder extends RecyclerView.ViewHolder {
			TextView tvUser, tvDate, tvDesc, tvStatus, tvMessage;

			ViewHolder(View v) {
				super(v);
				tvUser = (TextView) v.findViewById(R.id.tvUser);
				tvDate = (TextView) v.findViewById(R.id.tvDate);
				tvDesc = (TextView) v.findViewById(R.id.tvDesc);
				tvStatus = (TextView) v.findViewById(R.id.tvStatus);
				tvMessage = (TextView) v.findViewById(R.id.tvMessage);
			}
		}
	}
}
