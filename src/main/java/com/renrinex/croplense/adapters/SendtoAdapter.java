/*
 * Feeds an ExpandableListView from a list of header strings and a map from header text to its
 * entries. The headers list fixes the group order and supplies the map keys, so the text of each
 * header must match its key exactly. Every child lookup goes through childrenOf, so counts, items
 * and views agree. Ids are plain positions, and rows reuse the recycled view handed in.
 */
package com.renrinex.croplense.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.serialization.MyGroupModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expandable "send to" list: one header per recipient kind, its entries (groups or contacts)
 * shown by name under it. A header with no entry in the map has no children.
 */
public class SendtoAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> headers;
	private HashMap<String, List<MyGroupModel>> children;
	private LayoutInflater inflater;

	public SendtoAdapter(Context context, ArrayList<String> headers,
			HashMap<String, List<MyGroupModel>> children) {
		this.headers = headers;
		this.children = children;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Looks up the header text at this position; a missing key gives a new empty list, so the
	 * count is 0 rather than a null failure.
	 */
	private List<MyGroupModel> childrenOf(int groupPosition) {
		List<MyGroupModel> list = children.get(headers.get(groupPosition));
		return list == null ? new ArrayList<MyGroupModel>() : list;
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenOf(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenOf(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, so they shift whenever headers or entries change; hasStableIds
		// reports false for that reason.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups: the first entry of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; a layout is inflated only when there is none.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.send_to_list_group, parent, false);
		}
		TextView header = (TextView) convertView.findViewById(R.id.send_to_group_header);
		header.setText(headers.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.send_to_list_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.send_to_item_name);
		name.setText(childrenOf(groupPosition).get(childPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every entry reports itself selectable, so child clicks reach the list's click listener.
		return true;
	}
}
