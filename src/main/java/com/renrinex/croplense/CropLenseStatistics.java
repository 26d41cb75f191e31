/*
 * Walks statistics read from the local database down three levels. The levels are groups, then the
 * members of one group, then one member's day counts, and each level is drawn into one list by
 * StatsAdapter. The level field decides what a tap does: a group tap stores the group and opens
 * its members, and a member tap opens their days. Back goes up one step. objRowIds maps each row
 * position to the group or user id behind it. selectedGroupId and selectedGroupName persist across
 * the member and day levels, so going back from days redraws the same group's members.
 */
package com.renrinex.croplense;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.groups.GroupHierarchyModel;
import com.renrinex.croplense.groups.GroupStatsModel;
import com.renrinex.croplense.utils.MyAxisValueFormatter;

import java.util.ArrayList;

/**
 * Shows the fetched statistics as lists with a bar per row, in three steps: the total count of
 * each chosen group (extra GROUP_IDS, "3,7", or every group with statistics when null), then, for
 * a tapped group, each member's total, then, for a tapped member, the daily counts. Back goes up
 * one step.
 */
public class CropLenseStatistics extends AppCompatActivity {

	/**
	 * Values of level; taps and back handling both branch on them.
	 */
	private static final int LEVEL_GROUPS = 0;
	private static final int LEVEL_MEMBERS = 1;
	private static final int LEVEL_DAYS = 2;

	DataBaseHandler objDB;
	TextView objTitleTV;
	TextView objTotalTV;
	ListView objStatsLV;
	StatsAdapter objAdapter;

	String strGroupIds;
	int level = LEVEL_GROUPS;
	int selectedGroupId;
	String selectedGroupName;
	/**
	 * Ids parallel to the rows shown: group ids on the first step, user ids on the second.
	 */
	ArrayList<Integer> objRowIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_chart);

		objTitleTV = (TextView) findViewById(R.id.tvStatsTitle);
		objTotalTV = (TextView) findViewById(R.id.tvStatsTotal);
		objStatsLV = (ListView) findViewById(R.id.lvStats);
		objStatsLV.setEmptyView(findViewById(R.id.tvEmpty));
		objAdapter = new StatsAdapter();
		objStatsLV.setAdapter(objAdapter);

		objDB = new DataBaseHandler(getApplicationContext());
		strGroupIds = getIntent().getStringExtra("GROUP_IDS");
		// Without an extra, every group with statistics is joined in the same "3,7" form. If there
		// are none the string stays "", and showGroups then queries nothing.
		if (strGroupIds == null) {
			StringBuilder ids = new StringBuilder();
			for (GroupStatsModel group : objDB.getAllGroupsOfStatistics()) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(group.getGroupId());
			}
			strGroupIds = ids.toString();
		}

		objStatsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on labels and objRowIds being filled in the same order by showSlices, so
				// a position picks the matching id and name.
				if (level == LEVEL_GROUPS) {
					selectedGroupId = objRowIds.get(position);
					selectedGroupName = objAdapter.labels.get(position);
					showMembers();
				} else if (level == LEVEL_MEMBERS) {
					showDays(objRowIds.get(position), objAdapter.labels.get(position));
				}
			}
		});

		showGroups();
	}

	private void showGroups() {
		level = LEVEL_GROUPS;
		objTitleTV.setText(R.string.stats_groups_title);
		// An empty id list gives a null model, which showSlices draws as no rows with a total of
		// 0.
		GroupHierarchyModel model = strGroupIds.length() == 0 ? null
				: objDB.getPieChartDataForAllGroups(strGroupIds, null, null);
		showSlices(model);
	}

	private void showMembers() {
		level = LEVEL_MEMBERS;
		objTitleTV.setText(getString(R.string.stats_members_title, selectedGroupName));
		showSlices(objDB.getPieChartDataForEachGroup(null, selectedGroupId));
	}

	private void showSlices(GroupHierarchyModel model) {
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Float> values = new ArrayList<Float>();
		// A fresh list each time, so ids from the previous level can never be matched to this
		// level's rows.
		objRowIds = new ArrayList<Integer>();
		if (model != null) {
			for (int i = 0; i < model.getEntries().size(); i++) {
				PieEntry entry = model.getEntries().get(i);
				// A slice without a label is named with stats_unknown and the id at the same
				// index, so the row is still tappable and recognisable.
				labels.add(entry.getLabel() != null ? entry.getLabel()
						: getString(R.string.stats_unknown, model.getIds().get(i)));
				values.add(entry.getValue());
			}
			// All ids are added at once, which assumes getIds has exactly one id per entry, in
			// entry order.
			objRowIds.addAll(model.getIds());
		}
		objAdapter.setRows(labels, values);
	}

	private void showDays(int userId, String userName) {
		level = LEVEL_DAYS;
		objTitleTV.setText(getString(R.string.stats_days_title, userName, selectedGroupName));
		ArrayList<BarEntry> entries = objDB.getBarEntriesForGroupAndMemeberInGroup(selectedGroupId, userId,
				null, null);
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Float> values = new ArrayList<Float>();
		for (BarEntry entry : entries) {
			// x is the zero-based day of the year.
			labels.add(getString(R.string.stats_day, (int) entry.getX() + 1));
			values.add(entry.getY());
		}
		// Day rows lead nowhere, so no ids are kept for them.
		objRowIds = new ArrayList<Integer>();
		objAdapter.setRows(labels, values);
	}

	@Override
	public void onBackPressed() {
		// Back only leaves the activity from the group level; from the deeper levels it redraws
		// the level above.
		if (level == LEVEL_DAYS) {
			showMembers();
		} else if (level == LEVEL_MEMBERS) {
			showGroups();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * One row per label with its count, and a bar scaled to the largest count shown.
	 */
	private class StatsAdapter extends BaseAdapter {

		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Float> values = new ArrayList<Float>();
		float max = 0;
		/** The value axis' labels, as the charts were to show them. */
		MyAxisValueFormatter formatter = new MyAxisValueFormatter();

		/**
		 * Keeps the given lists themselves, without copying them. In one pass it sums the counts
		 * for the header and finds the largest one for the bars. max is reset first, so a smaller
		 * new set is not scaled against an old maximum. Counts 2, 3 and 5, for example, give a
		 * total of 10 and a max of 5.
		 */
		void setRows(ArrayList<String> labels, ArrayList<Float> values) {
			this.labels = labels;
			this.values = values;
			float total = 0;
			max = 0;
			for (Float value : values) {
				total += value;
				max = Math.max(max, value);
			}
			objTotalTV.setText(getString(R.string.stats_total, Math.round(total)));
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own, so the position serves; the click handler looks ids
			// up in objRowIds instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CropLenseStatistics.this).inflate(R.layout.statistics_row,
						parent, false);
			}
			TextView labelTV = (TextView) convertView.findViewById(R.id.tvLabel);
			TextView valueTV = (TextView) convertView.findViewById(R.id.tvValue);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.pbShare);
			float value = values.get(position);
			labelTV.setText(labels.get(position));
			valueTV.setText(formatter.getFormattedValue(value, null));
			// A scale of 100 makes each bar a percentage of the largest count shown.
			bar.setMax(100);
			// With max 8, a value of 2 gives round(200 / 8) = 25. The max > 0 check avoids
			// dividing by zero when every count is 0.
			bar.setProgress(max > 0 ? Math.round(value * 100 / max) : 0);
			return convertView;
		}
	}
}
