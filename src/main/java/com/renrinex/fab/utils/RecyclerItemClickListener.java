/*
 * The gesture detector decides which touches are taps. onInterceptTouchEvent reports a tap on a
 * row and consumes it. Long presses arrive later through the detector's own callback, which looks
 * up the row again under the press point, using the RecyclerView remembered from the last
 * intercepted event.
 */
package com.renrinex.fab.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into onItemClick / onItemLongPress with
 * the row's adapter position. The tap's MotionEvent is passed on, so callers can tell where in
 * the row it landed.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
{
	public interface OnItemClickListener
	{
		void onItemClick(View childView, int position, MotionEvent event);

		void onItemLongPress(View childView, int position);
	}

	private OnItemClickListener mListener;
	private GestureDetector mGestureDetector;
	private RecyclerView mRecyclerView;

	public RecyclerItemClickListener(Context context, OnItemClickListener listener)
	{
		mListener = listener;
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// Returning true makes the detector's onTouchEvent return true for the finger-up
				// of a tap, the one event that triggers onItemClick.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				if (mRecyclerView == null || mListener == null)
					return;
				// The press point may no longer be over a row if the list moved.
				View childView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
				if (childView != null)
				{
					int position = mRecyclerView.getChildAdapterPosition(childView);
					if (position != RecyclerView.NO_POSITION)
						mListener.onItemLongPress(childView, position);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e)
	{
		mRecyclerView = view;
		View childView = view.findChildViewUnder(e.getX(), e.getY());
		// The detector is fed only while a row lies under the finger and a listener is set.
		if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e))
		{
			int position = view.getChildAdapterPosition(childView);
			// A row being removed or not yet bound has NO_POSITION; it is not reported, but the
			// tap is still consumed.
			if (position != RecyclerView.NO_POSITION)
				mListener.onItemClick(childView, position, e);
			return true;
		}
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent motionEvent)
	{
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
	{
	}
}
