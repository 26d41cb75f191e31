package com.renrinex.croplense.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The list handling the home screen's RecyclerView adapters share: they show the caller's list
 * itself, not a copy, so adding, removing and animating change that list too.
 */
public abstract class ListRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	/**
	 * The caller's list itself; callers read the tapped row from it.
	 */
	public ArrayList<T> data;

	protected ListRecyclerAdapter(ArrayList<T> myDataset) {
		data = myDataset;
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<T> models) {
		data.addAll(models);
		notifyDataSetChanged();
	}

	/**
	 * Brings the list in line with models: removals, then additions, then moves.
	 */
	public void animateTo(ArrayList<T> models) {
		for (int i = data.size() - 1; i >= 0; i--) {
			if (!models.contains(data.get(i)))
				removeItem(i);
		}
		for (int i = 0, count = models.size(); i < count; i++) {
			final T model = models.get(i);
			if (!data.contains(model))
				addItem(i, model);
		}
		for (int toPosition = models.size() - 1; toPosition >= 0; toPosition--) {
			final int fromPosition = data.indexOf(models.get(toPosition));
			if (fromPosition >= 0 && fromPosition != toPosition)
				moveItem(fromPosition, toPosition);
		}
	}

	protected T removeItem(int position) {
		final T model = data.remove(position);
		notifyItemRemoved(position);
		return model;
	}

	private void addItem(int position, T model) {
		data.add(position, model);
		notifyItemInserted(position);
	}

	private void moveItem(int fromPosition, int toPosition) {
		final T model = data.remove(fromPosition);
		data.add(toPosition, model);
		notifyItemMoved(fromPosition, toPosition);
	}
}
