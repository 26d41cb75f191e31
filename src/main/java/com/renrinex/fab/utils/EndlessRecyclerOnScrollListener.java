package com.renrinex.fab.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore(page) once the list is scrolled to within VISIBLE_THRESHOLD items of its
 * end. The next call waits until the adapter has grown, so one page is asked for at a time.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener
{
	private static final int VISIBLE_THRESHOLD = 5;

	private int previousTotal = 0;
	private boolean loading = true;
	private int current_page = 1;

	private LinearLayoutManager mLinearLayoutManager;

	public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager)
	{
		this.mLinearLayoutManager = linearLayoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
		super.onScrolled(recyclerView, dx, dy);

		int visibleItemCount = recyclerView.getChildCount();
		int totalItemCount = mLinearLayoutManager.getItemCount();
		int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

		// A smaller total means the list was replaced (a new search): paging starts over.
		if (totalItemCount < previousTotal)
		{
			previousTotal = totalItemCount;
			current_page = 1;
			loading = false;
		}
		if (loading && totalItemCount > previousTotal)
		{
			loading = false;
			previousTotal = totalItemCount;
		}
		if (!loading && dy > 0
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD))
		{
			current_page++;
			onLoadMore(current_page);
			loading = true;
		}
	}

	public abstract void onLoadMore(int current_page);
}
