package com.renrinex.croplense.groups;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

/**
 * 
 * Model Class of pie chart data: one entry per slice, and ids parallel to the entries (group ids
 * or user ids, whichever the slices stand for)
 * 
 */
public class GroupHierarchyModel {

	ArrayList<PieEntry> entries;
	ArrayList<Integer> ids;

	public GroupHierarchyModel(ArrayList<PieEntry> entries, ArrayList<Integer> ids) {
		super();
		this.entries = entries;
		this.ids = ids;
	}
	public ArrayList<PieEntry> getEntries() {
		return entries;
	}
	public ArrayList<Integer> getIds() {
		return ids;
	}
}
